/*
 * Maps an implementation index to a MediaConverter: only index 0 is supported, and any other index
 * throws UnsupportedOperationException.
 */
package com.gt.jigiy.core.mediaconversion;

public class MediaConverterFactory {
   public static MediaConverter newMediaConverterInstance(int ImplementationIndex){
       if( ImplementationIndex == 0){
            return new MediaConverterImpl();
       }else{
           throw new UnsupportedOperationException();
       }
       
   }

}
