/*
 * Stand-in for the outside disc-burning library's project authoring, transcoding and authoring
 * events.
 */
package com.gt.jgloss.jmediaburner.authoringmanagement.events;

public interface AuthoringManagementListener {

    public void onProjectStarted(String name);

    public void onProjectCancelled(String name);

    public void onProjectFinished(String name);

    public void onFileTranscodingStarted(String fileName);

    public void onFileTranscodingProgress(String fileName, String progressMessage);

    public void onFileTranscodingError(String filename, String error);

    public void onFileTranscodingCancelled(String fileName);

    public void onFileTranscodingFinished(String fileName);

    public void onAuthoingStarted(String fileName);

    public void onAuthoringProgress(String fileName, String progressString);

    public void onAuthroingError(String fileName, String error);

    public void onAuthoringFinished(String fileName);

    public void onAuthoringCancelled(String name);
}
