/*
 * Callbacks for a single download's life: text response, byte progress, start with file size,
 * completion, error and cancellation. StartDownload attaches one of these to each Downloader.
 */
package com.gt.jigiy.core.downloadmanagement.events;

public interface DownloaderEventListener {

    void onTextResponseReceived(String responseText, String url);

    void onProgressUpdateReceived(String downloadName, long bytesDownloaded);

    void onBinaryDownloadStarted(String downloadName, int fileSize);

    void onBinaryDownloadCompleted(String downloadName, long downloadSize);

    void onDownloadError(String errorMessage);

    void onDownloadCancelled(String downloadName);
}
