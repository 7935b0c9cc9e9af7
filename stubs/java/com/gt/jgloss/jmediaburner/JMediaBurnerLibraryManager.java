/*
 * Stand-in for the outside disc-burning library, which drives a disc writer and can't be had here.
 * It keeps the project and its files and reports each stage of a burn to the listeners, but
 * transcodes, authors, images and burns nothing.
 */
package com.gt.jgloss.jmediaburner;

import com.gt.jgloss.jmediaburner.authoringmanagement.events.AuthoringManagementListener;
import com.gt.jgloss.jmediaburner.burningmanagement.events.BurningManagementListener;
import com.gt.jgloss.jmediaburner.events.JMediaBurnerLibraryListener;
import com.gt.jgloss.jmediaburner.imagemanagement.events.ImageManagementListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

public class JMediaBurnerLibraryManager {

    private Vector<JMediaBurnerLibraryListener> libraryListeners = new Vector<JMediaBurnerLibraryListener>();
    private Vector<AuthoringManagementListener> authoringListeners = new Vector<AuthoringManagementListener>();
    private Vector<ImageManagementListener> imageListeners = new Vector<ImageManagementListener>();
    private Vector<BurningManagementListener> burningListeners = new Vector<BurningManagementListener>();
    /**
     * Null until createNewProject is called.
     */
    private String projectName = null;
    private Vector<String> projectFiles = new Vector<String>();

    public void registerJMediaBurnerLibraryListener(JMediaBurnerLibraryListener listener) {
        libraryListeners.add(listener);
    }

    public void registerAuthoringManagementListener(AuthoringManagementListener listener) {
        authoringListeners.add(listener);
    }

    public void registerImageManagementListener(ImageManagementListener listener) {
        imageListeners.add(listener);
    }

    public void registerBurningManagementListener(BurningManagementListener listener) {
        burningListeners.add(listener);
    }

    public void createNewProject(int type, String name) {
        projectName = name;
        projectFiles.clear();
        for (int i = 0; i < libraryListeners.size(); i++) {
            libraryListeners.get(i).onProjectCreated(type, name);
        }
    }

    public void addFileToBurningProject(String fileNameAndPath) {
        if (new File(fileNameAndPath).exists()) {
            projectFiles.add(fileNameAndPath);
            for (int i = 0; i < libraryListeners.size(); i++) {
                libraryListeners.get(i).onFileAddedToProject(fileNameAndPath);
            }
        } else {
            for (int i = 0; i < libraryListeners.size(); i++) {
                libraryListeners.get(i).onAddFileError(fileNameAndPath, "The file does not exist.");
            }
        }
    }

    public void removeFileToBurningProject(String fileNameAndPath) {
        projectFiles.remove(fileNameAndPath);
        for (int i = 0; i < libraryListeners.size(); i++) {
            libraryListeners.get(i).onFileRemovedFromProject(fileNameAndPath);
        }
    }

    public void burnVideoDVD(String opticalDriveLetter, int region) throws NullPointerException, FileNotFoundException, IOException {
        if (projectName == null) {
            throw new NullPointerException("No burning project has been created.");
        }
        for (int f = 0; f < projectFiles.size(); f++) {
            if (!new File(projectFiles.get(f)).exists()) {
                throw new FileNotFoundException(projectFiles.get(f));
            }
        }
        if (projectFiles.isEmpty()) {
            for (int i = 0; i < burningListeners.size(); i++) {
                burningListeners.get(i).onBurningError(projectName, "The project holds no files.");
            }
            return;
        }
        for (int i = 0; i < libraryListeners.size(); i++) {
            libraryListeners.get(i).onCompleteProjectStarted(projectName);
        }
        fireStageChange("transcoding");
        for (int f = 0; f < projectFiles.size(); f++) {
            for (int i = 0; i < authoringListeners.size(); i++) {
                authoringListeners.get(i).onFileTranscodingStarted(projectFiles.get(f));
                authoringListeners.get(i).onFileTranscodingFinished(projectFiles.get(f));
            }
        }
        fireStageChange("authoring");
        for (int i = 0; i < authoringListeners.size(); i++) {
            authoringListeners.get(i).onProjectStarted(projectName);
            for (int f = 0; f < projectFiles.size(); f++) {
                authoringListeners.get(i).onAuthoingStarted(projectFiles.get(f));
                authoringListeners.get(i).onAuthoringFinished(projectFiles.get(f));
            }
            authoringListeners.get(i).onProjectFinished(projectName);
        }
        fireStageChange("image creation");
        for (int i = 0; i < imageListeners.size(); i++) {
            imageListeners.get(i).onImageCreationStarted(projectName);
            imageListeners.get(i).onImageCreationFinished(projectName);
        }
        fireStageChange("burning");
        for (int i = 0; i < burningListeners.size(); i++) {
            burningListeners.get(i).onBurningStarted(projectName);
            burningListeners.get(i).onBurningProgress(projectName, "drive " + opticalDriveLetter + ", region " + region);
            burningListeners.get(i).onBurningFinished(projectName);
        }
        for (int i = 0; i < libraryListeners.size(); i++) {
            libraryListeners.get(i).onCompleteProjectFinished(projectName);
        }
    }

    public void cancelBurning(String name) {
        for (int i = 0; i < burningListeners.size(); i++) {
            burningListeners.get(i).onBurningCancelled(name);
        }
        for (int i = 0; i < libraryListeners.size(); i++) {
            libraryListeners.get(i).onCompleteProjectCancelled(name);
        }
    }

    private void fireStageChange(String stage) {
        for (int i = 0; i < libraryListeners.size(); i++) {
            libraryListeners.get(i).onProjectStageChange(stage);
        }
    }
}
