/*
 * Service contract for converting media files and reading their metadata, with progress and
 * results sent to the passed listener; a running conversion is cancelled by its input file name.
 */
package com.gt.jigiy.core.mediaconversion;

import com.gt.jigiy.core.mediaconversion.events.MediaConverterListener;

public interface MediaConverter {

    public void Initialize();
    public void doConversionOperation(String FilePathAndName, String outputFileNameAndPath, MediaConverterListener mcl) throws UnsupportedFormatException;
    public void getFileMetaInformation(String fileName, MediaConverterListener mcl)throws UnsupportedFormatException;
    public void cancelExistingConversion(String fileName);
    public void unIntialize();
}
