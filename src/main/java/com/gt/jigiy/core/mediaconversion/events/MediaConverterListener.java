/*
 * Callbacks through which a conversion or metadata request reports its start, progress lines,
 * finish, warnings, errors, cancellation and the parsed video and audio summary.
 */
package com.gt.jigiy.core.mediaconversion.events;

public interface MediaConverterListener {

    public void onMediaConverterProgress(String FileName, String progress);
    public void onConversionStarted(String Filename);
    public void onConversionFinished(String Filename);
    public void onConversionCancelled(String FileName);
    public void onConversionWarning(String fileName, String warning);
    public void onConversionError(String fileName, String error);
    public void onFileMetaParseComplete(String fileName, String fileInfo);


}
