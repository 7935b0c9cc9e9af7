package com.gt.jigiy.core.downloadmanagement.events;

/**
 * Callbacks a Downloader delivers to listeners added through addDownloaderListener.
 */
public interface DownloaderEventListener {

    void onTextResponseReceived(String downLoadName, String responseString);

    void onProgressUpdateReceived(String downLoadName, long percentComplete);

    void onBinaryDownloadStarted(String downloadName, int fileSize);

    void onBinaryDownloadCompleted(String downloadName, long milisecondsTaken);

    void onDownloadError(String downloadName);

    void onDownloadCancelled(String downloadName);
}
