/*
 * Stand-in for the outside disc-burning library's image events.
 */
package com.gt.jgloss.jmediaburner.imagemanagement.events;

import java.io.File;

public interface ImageManagementListener {

    public void onImageCreationStarted(String imageName);

    public void onImageCreationError(String ImageName, String Error);

    public void onImageCreationProgress(String Name, String Progress);

    public void onImageCreationFinished(String ImageName);

    public void onFileAddedToCurrentImage(File aFile);

    public void onFileRemovedFromCurrentImage(String fileName);
}
