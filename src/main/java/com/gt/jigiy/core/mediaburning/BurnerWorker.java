/*
 * Drives one burning project through a library manager and relays every library callback to its
 * MediaBurnerListeners. The constructor registers the worker as the library's general, authoring,
 * image and burning listener, so all four event streams pass through these methods. Callers create
 * the project, add files and set the drive and region, then run the worker on a thread. run makes
 * the burn call and reports I/O failures itself. Each relay loops over the listener vector by
 * index, so listeners are called in registration order on the thread that delivers the event.
 */
package com.gt.jigiy.core.mediaburning;

import com.gt.jgloss.jmediaburner.JMediaBurnerLibraryManager;
import com.gt.jgloss.jmediaburner.JMediaBurnerLibraryManagerFactory;
import com.gt.jgloss.jmediaburner.authoringmanagement.events.AuthoringManagementListener;
import com.gt.jgloss.jmediaburner.burningmanagement.events.BurningManagementListener;
import com.gt.jgloss.jmediaburner.events.JMediaBurnerLibraryListener;
import com.gt.jgloss.jmediaburner.imagemanagement.events.ImageManagementListener;
import com.gt.jigiy.core.mediaburning.events.MediaBurnerListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

public class BurnerWorker implements Runnable,
        JMediaBurnerLibraryListener,
        AuthoringManagementListener,
        ImageManagementListener,
        BurningManagementListener {

    private JMediaBurnerLibraryManager jmb;
    /**
     * Starts with room for one listener and grows by one for each listener added after that.
     */
    private Vector<MediaBurnerListener> mbListeners;
    /**
     * These defaults reach the library unchanged if the setters are never called: the drive string
     * notset and region 0.
     */
    private String opticalDriveLetter = "notset";
    private int regionFormat = 0;
    /**
     * The name given to createNewProject, for the error that run reports.
     */
    private String projectName = null;

    /**
     * The worker is registered on all four listener interfaces before any project call can be
     * made, so events from createNewProject onward reach the relay methods.
     */
    public BurnerWorker() {
        jmb = JMediaBurnerLibraryManagerFactory.getNewInstance();
        jmb.registerJMediaBurnerLibraryListener(this);
        jmb.registerAuthoringManagementListener(this);
        jmb.registerImageManagementListener(this);
        jmb.registerBurningManagementListener(this);
        mbListeners = new Vector<MediaBurnerListener>(1, 1);

    }

    public void registerMediaBurnerListener(MediaBurnerListener aListener) {
        mbListeners.add(aListener);
    }

    /**
     * A change applies only to a run that starts afterwards, because run reads these fields once,
     * when it calls burnVideoDVD.
     */
    public void setOpticalDriveLetter(String driveLetter) {
        opticalDriveLetter = driveLetter;
    }

    public void setRegionFormat(int regionFormat) {
        this.regionFormat = regionFormat;
    }

    /**
     * The path goes to the library unchanged, and this worker adds no checks of its own.
     */
    public void addFileToBurningProject(String fileNameAndPath) {
        jmb.addFileToBurningProject(fileNameAndPath);
    }

    public void removeFileToBurningProject(String fileNameAndPath) {
        jmb.removeFileToBurningProject(fileNameAndPath);
    }

    public void createNewProject(int type, String name) {
        projectName = name;
        jmb.createNewProject(type, name);
    }

    /**
     * The name goes straight to the library and need not equal the projectName field.
     */
    public void cancelBurning(String projectName) {
        jmb.cancelBurning(projectName);
    }

    /**
     * Private, so burning starts only through run, and the declared exceptions are the ones run
     * catches.
     */
    private void burnVideoDVD(String opticalDriveLetter, int region) throws NullPointerException, FileNotFoundException, IOException {

        jmb.burnVideoDVD(opticalDriveLetter, region);
    }

    /**
     * Exceptions are printed here. An I/O error, such as a project file that is gone, also reaches
     * the MediaBurnerListeners as onBurningError.
     */
    public void run() {
        try {
            burnVideoDVD(opticalDriveLetter, regionFormat);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            // Calls this worker's own relay, so listeners get the same callback the library uses,
            // with projectName, which is null if createNewProject never ran.
            onBurningError(projectName, "An error occured whilst burning the project, the error details are as follows:\n" + ex);
        } catch (IOException ex) {
            ex.printStackTrace();
            onBurningError(projectName, "An error occured whilst burning the project, the error details are as follows:\n" + ex);
        }
    }

    /**
     * Project and file callbacks from the library; each one passes its arguments unchanged to
     * every registered MediaBurnerListener.
     */
    public void onProjectCreated(int type, String name) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onProjectCreated(type, name);
        }
    }

    public void onFileAddedToProject(String fileAndPath) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onFileAddedToProject(fileAndPath);
        }
    }

    public void onFileRemovedFromProject(String FileAndPath) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onFileRemovedFromProject(FileAndPath);
        }
    }

    /**
     * Forwarded as onCompleteProjectStarted, while onProjectStarted is forwarded separately as
     * onProjectStarted.
     */
    public void onCompleteProjectStarted(String projectName) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onCompleteProjectStarted(projectName);
        }
    }

    /**
     * The stage text comes from the library and is passed on as it is.
     */
    public void onProjectStageChange(String state) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onProjectStageChange(state);
        }
    }

    public void onCompleteProjectFinished(String projectName) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onCompleteProjectFinished(projectName);
        }
    }

    /**
     * Forwarded as onCompleteProjectCancelled, while onProjectCancelled is forwarded separately as
     * onProjectCancelled.
     */
    public void onCompleteProjectCancelled(String projectName) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onCompleteProjectCancelled(projectName);
        }
    }

    /**
     * The path and the library's error text are passed on without change.
     */
    public void onAddFileError(String fileNameAndPath, String Error) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onAddFileError(fileNameAndPath, Error);
        }
    }

    public void onProjectStarted(String name) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onProjectStarted(name);
        }
    }

    public void onProjectCancelled(String name) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onProjectCancelled(name);
        }

    }

    public void onProjectFinished(String name) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onProjectFinished(name);
        }
    }

    /**
     * Transcoding callbacks, keyed by file name and relayed one to one to the listener method of
     * the same name.
     */
    public void onFileTranscodingStarted(String fileName) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onFileTranscodingStarted(fileName);
        }
    }

    /**
     * Progress arrives as library text rather than a number and is forwarded unchanged.
     */
    public void onFileTranscodingProgress(String fileName, String progressMessage) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onFileTranscodingProgress(fileName, progressMessage);
        }
    }

    public void onFileTranscodingError(String filename, String error) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onFileTranscodingError(filename, error);
        }
    }

    public void onFileTranscodingCancelled(String fileName) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onFileTranscodingCancelled(fileName);
        }
    }

    public void onFileTranscodingFinished(String fileName) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onFileTranscodingFinished(fileName);
        }
    }

    /**
     * Authoring callbacks, each calling the MediaBurnerListener method with exactly the same name.
     */
    public void onAuthoingStarted(String fileName) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onAuthoingStarted(fileName);
        }
    }

    public void onAuthoringProgress(String fileName, String progressString) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onAuthoringProgress(fileName, progressString);
        }
    }

    public void onAuthroingError(String fileName, String error) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onAuthroingError(fileName, error);
        }
    }

    public void onAuthoringFinished(String fileName) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onAuthoringFinished(fileName);
        }
    }

    public void onAuthoringCancelled(String name) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onAuthoringCancelled(name);
        }
    }

    /**
     * Image-creation callbacks, relayed one to one.
     */
    public void onImageCreationStarted(String imageName) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onImageCreationStarted(imageName);
        }
    }

    public void onImageCreationError(String ImageName, String Error) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onImageCreationError(ImageName, Error);
        }
    }

    public void onImageCreationProgress(String Name, String Progress) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onImageCreationProgress(Name, Progress);
        }
    }

    public void onImageCreationFinished(String ImageName) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onImageCreationFinished(ImageName);
        }
    }

    /**
     * Passes the File object itself rather than a path, unlike the other file events.
     */
    public void onFileAddedToCurrentImage(File aFile) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onFileAddedToCurrentImage(aFile);
        }
    }

    public void onFileRemovedFromCurrentImage(String fileName) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onFileRemovedFromCurrentImage(fileName);
        }
    }

    /**
     * Burning callbacks from the library, relayed one to one.
     */
    public void onBurningStarted(String name) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onBurningStarted(name);
        }
    }

    /**
     * run also calls this directly when the burn call throws an I/O error, so listeners cannot
     * tell from the method alone which side reported the failure.
     */
    public void onBurningError(String name, String error) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onBurningError(name, error);
        }
    }

    public void onBurningProgress(String name, String progress) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onBurningProgress(name, progress);
        }
    }

    public void onBurningFinished(String name) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onBurningFinished(name);
        }
    }

    public void onBurningCancelled(String name) {
        for (int i = 0; i < mbListeners.size(); i++) {
            MediaBurnerListener current = mbListeners.get(i);
            current.onBurningCancelled(name);
        }
    }
}
