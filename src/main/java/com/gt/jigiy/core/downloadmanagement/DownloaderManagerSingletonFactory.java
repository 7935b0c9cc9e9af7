/*
 * Lazily creates one DownloaderManagerImpl on the first getInstance call and returns that same
 * object afterwards.
 */
package com.gt.jigiy.core.downloadmanagement;

public class DownloaderManagerSingletonFactory {

    private static DownloaderManager dm = null;

    public DownloaderManagerSingletonFactory() {
    }

    public static DownloaderManager getInstance() {
        if (dm == null) {
            dm = new DownloaderManagerImpl();
        }
        return dm;
    }
}
