/*
 * DownloaderManagerImpl calls these when a download name is reused or removed.
 */
package com.gt.jigiy.core.downloadmanagement.events;

public interface DownloaderManagementEventListener {
    
    void onDuplicateDownloadAttempted(String downloadName);

    void onDownloadRemoved(String downLoadName);
    
}
