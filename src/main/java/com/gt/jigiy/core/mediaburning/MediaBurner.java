/*
 * Runs several burning projects side by side, each held by a worker chosen by an id string.
 * createNewProject sets up the worker for an id, and every other method acts on the worker already
 * stored under that id.
 */
package com.gt.jigiy.core.mediaburning;

import com.gt.jigiy.core.mediaburning.events.MediaBurnerListener;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface MediaBurner {

    public void registerMediaBurnerListener(String burnerWorkerId, MediaBurnerListener aListener);

    public void addFileToBurningProject(String burnerWorkerId, String fileNameAndPath);

    public void removeFileToBurningProject(String burnerWorkerId, String fileNameAndPath);

    public void createNewProject(String burnerWorkerId, int type, String name);

    public void burnVideoDVD(String burnerWorkerId, String opticalDriveLetter, int region) throws NullPointerException, FileNotFoundException, IOException;

    public void cancelBurning(String burnerWorkerId, String projectName);
}
