/*
 * Keeps BurnerWorkers in a Hashtable by id and forwards each call to the worker stored for that
 * id.
 */
package com.gt.jigiy.core.mediaburning;

import com.gt.jigiy.core.mediaburning.events.MediaBurnerListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

public class MediaBurnerImpl implements MediaBurner {

    private Hashtable<String, BurnerWorker> burnerWorkers;

    public MediaBurnerImpl() {
        burnerWorkers = new Hashtable<String, BurnerWorker>();
    }

    public void registerMediaBurnerListener(String BurnerWorkerID, MediaBurnerListener aListener) {
        // The id must have been used with createNewProject first; otherwise get returns null and
        // the call throws NullPointerException.
        BurnerWorker bw = burnerWorkers.get(BurnerWorkerID);
        bw.registerMediaBurnerListener(aListener);
    }

    public void addFileToBurningProject(String BurnerWorkerID, String fileNameAndPath) {
        BurnerWorker bw = burnerWorkers.get(BurnerWorkerID);
        bw.addFileToBurningProject(fileNameAndPath);
    }

    public void removeFileToBurningProject(String BurnerWorkerID, String fileNameAndPath) {
        BurnerWorker bw = burnerWorkers.get(BurnerWorkerID);
        bw.removeFileToBurningProject(fileNameAndPath);
    }

    public void createNewProject(String BurnerWorkerID, int type, String name) {
        // A new worker is built on every call, so reusing an id replaces the old worker and its
        // listeners in the map.
        BurnerWorker bw = new BurnerWorker();
        bw.createNewProject(type, name);
        burnerWorkers.put(BurnerWorkerID, bw);
    }

    public void burnVideoDVD(String BurnerWorkerID, String opticalDriveLetter, int region) throws NullPointerException, FileNotFoundException, IOException {
        BurnerWorker b = burnerWorkers.get(BurnerWorkerID);
        b.setOpticalDriveLetter(opticalDriveLetter);
        b.setRegionFormat(region);
        // Each call starts a new thread running the worker and returns at once, so burn errors
        // arrive through listeners rather than as exceptions here.
        Thread t = new Thread(b);
        t.start();
    }

    public void cancelBurning(String BurnerWorkerID, String projectName) {
        burnerWorkers.get(BurnerWorkerID).cancelBurning(projectName);
    }
}
