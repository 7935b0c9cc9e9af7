/*
 * Maps an implementation index to a library manager; only index 0 exists and any other value
 * throws UnsupportedOperationException.
 */
package com.gt.jigiy.core;

public class JigiyLibraryManagerFactory {

	public static JigiyLibraryManager getInstance(int ImplementationIndex){
		if(ImplementationIndex == 0)
		{
			return new JigiyLibraryManagerImpl();
		}else
			throw new UnsupportedOperationException("Specified implementation does not exist.");
		
	}

}
