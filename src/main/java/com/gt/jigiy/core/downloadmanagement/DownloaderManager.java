/*
 * Declares the download service the library manager delegates to: it calls initialize only after a
 * valid registration check and unInitialize from its own unInitialize, starts downloads with a
 * target path and listener, and stops or removes them by URL or name.
 */
package com.gt.jigiy.core.downloadmanagement;

import com.gt.jigiy.core.downloadmanagement.events.DownloaderEventListener;
import com.gt.jigiy.core.downloadmanagement.events.DownloaderManagementEventListener;

public interface DownloaderManager {

    public void initialize();

    public void StartDownload(String url, String fileNameAndPath, DownloaderEventListener dl);

    public void StopDownload(String downloadUrlToCancel);

    public int getRemainingThreadCount();

    public void removeDownload(String downloadName);

    public void registerDownloaderManagerListener(DownloaderManagementEventListener dmel);
    
    public void unInitialize();

} //end interface
