/*
 * Runs named binary downloads on a shared thread pool and tracks them in a map keyed by download
 * name. initialize must run before StartDownload, because the pool is created there. StartDownload
 * turns away a name already in the map, builds a Downloader for the URL and hands it to the pool.
 * StopDownload finds downloads by URL, while removeDownload matches names by suffix and also drops
 * them from the map. Management listeners hear about duplicate names and removals, and each
 * Downloader carries its own per-download listener.
 */
package com.gt.jigiy.core.downloadmanagement;

import com.gt.jigiy.core.downloadmanagement.events.DownloaderEventListener;
import com.gt.jigiy.core.downloadmanagement.events.DownloaderManagementEventListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloaderManagerImpl implements DownloaderManager {

    private ExecutorService executorThreadPool;
    private boolean serviceInitialized = false;
    /**
     * In this class only removeDownload takes entries out, so a finished download's name still
     * counts as a duplicate until it is removed.
     */
    private Hashtable<String, Downloader> downloadMap = new Hashtable<String, Downloader>();

    public DownloaderManagerImpl() {
    }
    private Vector<DownloaderManagementEventListener> DownloaderManagementListeners = new Vector<DownloaderManagementEventListener>();

    /**
     * Calling this again does nothing while serviceInitialized is true. unInitialize clears the
     * flag, so the pool is rebuilt after it.
     */
    public void initialize() {
        if (!serviceInitialized) {
            executorThreadPool = Executors.newCachedThreadPool();
            serviceInitialized = true;
        }
    }

    public void StartDownload(String downloadURL, String DownloadName, DownloaderEventListener dem) {

        if (downloadMap.containsKey(DownloadName)) {
            fireDuplicateDownloadAttemptedEvent(DownloadName);
            return;
        }

        System.out.println("DownloadManager starting download");
        Downloader d = new Downloader();
        d.setDownloadType(Downloader.DownloadType.BINARY);
        d.setBinaryGetUrl(downloadURL);
        d.setDownloadUrl(downloadURL);
        d.setBinaryDownloadName(DownloadName);
        d.addDownloaderListener(dem);

        // The entry is stored before execute, so a second call with the same name is turned away
        // even while the first is still queued.
        downloadMap.put(DownloadName, d);
        executorThreadPool.execute(d);
    }

    /**
     * Lookup is by the URL given to StartDownload. An unknown URL is ignored, and the entry stays
     * in the map after cancelling.
     */
    public void StopDownload(String downloadUrlToCancel) {

        Enumeration<Downloader> ee = downloadMap.elements();
        while (ee.hasMoreElements()) {
            Downloader selectedDownloader = ee.nextElement();
            if (downloadUrlToCancel.equals(selectedDownloader.getDownloadUrl())) {
                selectedDownloader.cancelBinaryDownload();
            }
        }
    }

    /**
     * The number of downloads running now.
     */
    public int getRemainingThreadCount() {
        // The cast holds because initialize builds the pool with Executors.newCachedThreadPool,
        // which returns a ThreadPoolExecutor, and getActiveCount counts the threads busy with
        // tasks.
        return ((ThreadPoolExecutor) executorThreadPool).getActiveCount();
    }

    /**
     * Example: for the name clip, the keys clip.mp4 and videos/myclip.flv both match but clip.avi
     * does not, and each match fires its own removed event carrying the bare name clip.
     */
    public void removeDownload(String downloadNameToRemove) {
        String currentKey = null;
        Enumeration<String> ee = downloadMap.keys();
        while (ee.hasMoreElements()) {
            currentKey = ee.nextElement();
            // Cancel and drop every download whose key ends with the name plus a .mp4 or .flv extension
            if (currentKey.endsWith(downloadNameToRemove+".mp4") || currentKey.endsWith(downloadNameToRemove+".flv")) {
                Downloader removedDownload = downloadMap.remove(currentKey);
                removedDownload.cancelBinaryDownload();
                fireDownloadRemoved(downloadNameToRemove);
            }
        }
    }

    public void registerDownloaderManagerListener(DownloaderManagementEventListener dmel) {
        DownloaderManagementListeners.add(dmel);
    }

    public void fireDuplicateDownloadAttemptedEvent(String downloadName) {
        // Listeners are called in registration order on the caller's thread, and a listener
        // registered twice is called twice.
        for (int i = 0; i < DownloaderManagementListeners.size(); i++) {
            DownloaderManagementEventListener current = DownloaderManagementListeners.get(i);
            current.onDuplicateDownloadAttempted(downloadName);
        }
    }

    public void fireDownloadRemoved(String downloadName) {
        for (int i = 0; i < DownloaderManagementListeners.size(); i++) {
            DownloaderManagementEventListener current = DownloaderManagementListeners.get(i);
            current.onDownloadRemoved(downloadName);
        }
    }

    public void unInitialize() {
        // shutdownNow interrupts running downloads and drops the queued ones, but downloadMap is
        // kept, so their names still count as duplicates after a restart.
        executorThreadPool.shutdownNow();
        serviceInitialized = false;
    }
}
