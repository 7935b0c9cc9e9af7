/*
 * Checked exception for an input or output file ending that is not accepted.
 */
package com.gt.jigiy.core.mediaconversion;

public class UnsupportedFormatException extends Exception {
    public UnsupportedFormatException(String exceptionInfo){
        super(exceptionInfo);
    }
}
