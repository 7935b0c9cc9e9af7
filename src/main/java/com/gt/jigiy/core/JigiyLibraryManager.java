/*
 * Declares the single entry point a client uses for the whole library: registration and trial
 * checks, page fetching and parsing, video downloads, media conversion and the burning module. In
 * the shown implementation, downloads and conversion are initialized only when initialize passes
 * its registration check, and fetchAndParsePage repeats that check on each call. Listeners
 * registered here receive page-parser removal and sub-video errors, while download and conversion
 * progress goes to the listeners passed with each call.
 */
package com.gt.jigiy.core;

import com.gt.genericcomponents.registrationmanagement.exceptions.RegistrationException;
import com.gt.genericcomponents.registrationmanagement.tokenmonitoring.TokenFile;
import com.gt.jigiy.core.cevents.JigiyLibraryListener;
import com.gt.jigiy.core.downloadmanagement.events.DownloaderEventListener;
import com.gt.jigiy.core.downloadmanagement.events.DownloaderManagementEventListener;
import com.gt.jigiy.core.mediaburning.MediaBurner;
import com.gt.jigiy.core.mediaconversion.UnsupportedFormatException;
import com.gt.jigiy.core.mediaconversion.events.MediaConverterListener;
import com.gt.jigiy.core.pageparsing.events.PageParserListener;

public interface JigiyLibraryManager {

    public void initialize() throws RegistrationException;
	
	public void unInitialize();
   
    public void registerTubeRobberLibraryListener(JigiyLibraryListener trll);
   
    public void fetchAndParsePage(String pageUrl, PageParserListener ppl) throws RegistrationException;
    
    public void removePageParser(PageParserListener ppl);

    /**
     * The shown implementation appends .mp4 and places the file under the user's Jigiy
     * Downloads/Media Files folder, so the name should carry no extension.
     */
    public void downloadMainVideo(String directVideoUrl, String toBeDownloadedFileName, DownloaderEventListener dl);

    /**
     * Unlike downloadMainVideo, videoURL is a page that is parsed first; the main video found on
     * it is then downloaded under the given name.
     */
    public void downloadSubVideo(String videoURL, String toBeDownloadedFileName, DownloaderEventListener dl);

    public void StopDownload(String downloadUrlToCancel);

    public void removeDownload(String downloadName);
  
    public void registerDownloaderManagerListener(DownloaderManagementEventListener dmel);

    public void executeMediaConversion(String inputfileNameAndPath, String outputFileNameAndPath, MediaConverterListener mcln) throws UnsupportedFormatException;

    public void fetchMetaData(String fileName, MediaConverterListener mcln) throws UnsupportedFormatException;

    public void cancelConversion(String fileName);

    public int getRemainingTrialDays() throws RegistrationException;

    public boolean isLibraryRegistered() throws RegistrationException;

    public void launchLibraryRegistrationUrl(String firstname, String Surname) throws RegistrationException;

    public void RegisterLibrary(String firstname, String surname, String key) throws RegistrationException;

    public TokenFile getLibraryRegistraionDetails() throws RegistrationException;
    
    public MediaBurner getMediaBurningExtentionModule();
    
} //end interface
