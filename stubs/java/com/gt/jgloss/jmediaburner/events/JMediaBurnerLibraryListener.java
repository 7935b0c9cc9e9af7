/*
 * Stand-in for the outside disc-burning library's project and file events.
 */
package com.gt.jgloss.jmediaburner.events;

public interface JMediaBurnerLibraryListener {

    public void onProjectCreated(int type, String name);

    public void onFileAddedToProject(String fileAndPath);

    public void onFileRemovedFromProject(String FileAndPath);

    public void onCompleteProjectStarted(String projectMame);

    public void onProjectStageChange(String state);

    public void onCompleteProjectFinished(String projectName);

    public void onCompleteProjectCancelled(String projectName);

    public void onAddFileError(String fileNameAndPath, String Error);
}
