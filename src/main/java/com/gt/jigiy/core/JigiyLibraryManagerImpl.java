/*
 * Implements the library facade by delegating to a shared download manager, one media converter, a
 * registration manager and a burning module, all obtained in the constructor. Page fetches for
 * clients get one parser per client listener, kept in a table and reset before reuse. Sub-video
 * downloads use a separate internal parser whose listener is this object: downloadSubVideo stores
 * the wanted file name and download listener, and the parse callbacks either start the main-video
 * download with them or report errors to the library listeners. Registration checks gate
 * initialize and each page fetch.
 */
package com.gt.jigiy.core;

import com.gt.genericcomponents.registrationmanagement.RegistrationManager;
import com.gt.genericcomponents.registrationmanagement.RegistrationManagerFactory;
import com.gt.genericcomponents.registrationmanagement.exceptions.RegistrationException;
import com.gt.genericcomponents.registrationmanagement.tokenmonitoring.TokenFile;
import com.gt.jigiy.core.cevents.JigiyLibraryListener;
import com.gt.jigiy.core.downloadmanagement.DownloaderManager;
import com.gt.jigiy.core.downloadmanagement.DownloaderManagerSingletonFactory;
import com.gt.jigiy.core.downloadmanagement.events.DownloaderEventListener;
import com.gt.jigiy.core.downloadmanagement.events.DownloaderManagementEventListener;
import com.gt.jigiy.core.mediaburning.MediaBurner;
import com.gt.jigiy.core.mediaburning.MediaBurnerFactory;
import com.gt.jigiy.core.mediaconversion.MediaConverter;
import com.gt.jigiy.core.mediaconversion.MediaConverterFactory;
import com.gt.jigiy.core.mediaconversion.UnsupportedFormatException;
import com.gt.jigiy.core.mediaconversion.events.MediaConverterListener;
import com.gt.jigiy.core.pageparsing.PageParser;
import com.gt.jigiy.core.pageparsing.PageParserFactory;
import com.gt.jigiy.core.pageparsing.events.PageParserListener;
import com.gt.jigiy.core.pageparsing.model.PageModel;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class JigiyLibraryManagerImpl implements JigiyLibraryManager, PageParserListener {

    private DownloaderManager dm;
    private MediaConverter mc;
    /**
     * One parser per client listener; the listener is both the key and the listener added to that
     * parser.
     */
    private Hashtable<PageParserListener, PageParser> pageparsers;
    private Vector<JigiyLibraryListener> TubeRobberLibraryListeners;
    /**
     * Internal parser for sub-video lookups; this object is registered as its listener in the
     * constructor, so its results arrive in the callbacks below.
     */
    private PageParser pageParse;
    /**
     * File name and listener of the latest downloadSubVideo request, read back by the parse
     * callbacks; a newer request replaces them.
     */
    private String tempDownloadName;
    private DownloaderEventListener tempDownloadListener;
    private RegistrationManager regMAN;
    private MediaBurner mb;

    public JigiyLibraryManagerImpl() {
        dm = DownloaderManagerSingletonFactory.getInstance();
        mc = MediaConverterFactory.newMediaConverterInstance(0);
        pageparsers = new Hashtable<PageParserListener, PageParser>();
        TubeRobberLibraryListeners = new Vector<JigiyLibraryListener>();
        regMAN = RegistrationManagerFactory.getInstance();
        pageParse = PageParserFactory.createInstance(0);
        pageParse.addPageParserListener(this);
        // Folders are ensured here before any download can be requested, since downloadMainVideo
        // builds its paths inside Media Files.
        createMediaFoldersIfNecessary();
        mb = MediaBurnerFactory.getNewInstance();
        
    }

    private void createMediaFoldersIfNecessary() {
        //checking if all necessary media folders are created
        if (!(new File(System.getProperty("user.home") + "/Jigiy Downloads/").exists())) {
            File mediaFiles = new File(System.getProperty("user.home") + "/Jigiy Downloads/Media Files/");
            mediaFiles.mkdirs();
            new File(System.getProperty("user.home") + "/Jigiy Downloads/Audio Conversions/").mkdirs();
            new File(System.getProperty("user.home") + "/Jigiy Downloads/Video Conversions/").mkdirs();
            new File(System.getProperty("user.home") + "/Jigiy Downloads/Mobile Video Conversions/").mkdirs();
        }
    }

    @Override
    public void initialize() throws RegistrationException {
        //set token expiry date
        regMAN.setTokenExpiryDate(10);//days before expiring token
        regMAN.setWorkingTokenName("ji");
        // Both settings above are applied first so the check runs against them; on an invalid or
        // expired token the exception leaves the download and conversion managers uninitialized.
        if (regMAN.checkTokenValidity() == false) {
            throw new RegistrationException("Registration is Invalid or Expired!.");
        } else {
            dm.initialize();
            mc.Initialize();
        }
    }
    
    @Override
    public void unInitialize() {
    	dm.unInitialize();
    	mc.unIntialize();
    }

    @Override
    public void registerTubeRobberLibraryListener(JigiyLibraryListener trll) {
        this.TubeRobberLibraryListeners.add(trll);
    }

    @Override
    public void fetchAndParsePage(String pageUrl, PageParserListener ppl) throws RegistrationException {
        if (regMAN.checkTokenValidity() == false) {
            throw new RegistrationException("Registration is Invalid or Expired!.");
        }

        //chceking if we already have this listener registered as a pageparse
        //if we do then we use it to service this request

        System.out.println("Message From TR Library Manager: Performing Page Fetch...");

        // A listener seen before reuses its parser after a reset, while a new listener gets a
        // fresh parser stored under it. Example: two fetches by listener A create one parser, and
        // a later fetch by listener B creates a second.
        if (this.pageparsers.containsKey(ppl)) {
            PageParser pp = pageparsers.get(ppl);
            pp.resetParser();
            System.out.println("JIGIY CORE: reusing existing pageparser object to service request standby...");
            pp.parsePage(pageUrl);
        } else {
            PageParser pagep = PageParserFactory.createInstance(0);
            pagep.addPageParserListener(ppl);
            pageparsers.put(ppl, pagep);
            pagep.parsePage(pageUrl);
        }
    }

    @Override
    public void removePageParser(PageParserListener ppl) {
        // Library listeners are notified only when the listener had a parser; an unknown listener
        // is ignored without any event.
        if (pageparsers.containsKey(ppl)) {
            pageparsers.remove(ppl);
            firePageParserRemoved(ppl);
        }
    }

    @Override
    public void downloadMainVideo(String directVideoUrl, String DownloadName, DownloaderEventListener dl) {
        // Example: DownloadName "clip" gives user.home + "/Jigiy Downloads/Media Files/clip.mp4".
        // The name must not carry its own extension.
        String finalDownloadPathAndFile = System.getProperty("user.home") + "/Jigiy Downloads/Media Files/" + DownloadName + ".mp4";
        dm.StartDownload(directVideoUrl, finalDownloadPathAndFile, dl);
    }

    @Override
    public void downloadSubVideo(String videoURL, String DownloadName, DownloaderEventListener dl) {
        // The name and listener are stored before parsePage so that onPageParseSuccessful,
        // onPageParseError and onPageDownloadError can use them for this request.
        pageParse.resetParser();//ensure parser is in its default neutral state
        this.tempDownloadName = DownloadName;
        this.tempDownloadListener = dl;
         pageParse.parsePage(videoURL);
    }

    @Override
    public void StopDownload(String downloadUrlToCancel) {
    	
        dm.StopDownload(downloadUrlToCancel);
    }

    @Override
    public void removeDownload(String downloadName) {
        dm.removeDownload(downloadName);
    }

    @Override
    public void registerDownloaderManagerListener(DownloaderManagementEventListener dmel) {
        dm.registerDownloaderManagerListener(dmel);
    }

    @Override
    public void executeMediaConversion(String inputfileNameAndPath, String outputFileNameAndPath, MediaConverterListener mcln) throws UnsupportedFormatException {
        mc.doConversionOperation(inputfileNameAndPath, outputFileNameAndPath, mcln);

    }

    @Override
    public void fetchMetaData(String fileName, MediaConverterListener mcln) throws UnsupportedFormatException {
        mc.getFileMetaInformation(fileName, mcln);
    }

    @Override
    public void cancelConversion(String fileName) {
        mc.cancelExistingConversion(fileName);
    }

    public void firePageParserRemoved(PageParserListener ppl) {
        // Library listeners are notified in registration order on the caller's thread.
        for (int i = 0; i < this.TubeRobberLibraryListeners.size(); i++) {
            this.TubeRobberLibraryListeners.get(i).onPageParserRemoved(ppl);
        }
    }

    public void fireErrorParsingSubVideo(String videoName) {
        for (int i = 0; i < this.TubeRobberLibraryListeners.size(); i++) {
            this.TubeRobberLibraryListeners.get(i).onErrorParsingSubVideo(videoName);
        }
    }
     public void fireErrorConnectingToSubVideoUrl(String videoName) {
        for (int i = 0; i < this.TubeRobberLibraryListeners.size(); i++) {
            this.TubeRobberLibraryListeners.get(i).onErrorConnectingToSubVideoUrl(videoName);
        }
    }

    @Override
    public void onPageParseError() {
        // Uses the stored sub-video name, since the parser callback carries no request details.
        fireErrorParsingSubVideo(tempDownloadName);
    }

    @Override
    public void onPageParseSuccessful(PageModel parsedPageModel) {
        // Takes the direct link of the page's main video and downloads it into Media Files as
        // tempDownloadName.mp4 with the stored listener, finishing the chain begun in
        // downloadSubVideo.
        String vidDirectDownloadURL = parsedPageModel.getMainVideo().directVideoLink;
        this.downloadMainVideo(vidDirectDownloadURL, tempDownloadName, tempDownloadListener);
    }

    @Override
    public void onAdditionalContentParsed(int contentAmount) {
    }

    @Override
    public int getRemainingTrialDays() throws RegistrationException {
        return regMAN.getRemainingTrialDays();
    }

    @Override
    public boolean isLibraryRegistered() throws RegistrationException {
        return regMAN.isClientTokenRegistered();
    }

    @Override
    public void launchLibraryRegistrationUrl(String firstName, String surname) throws RegistrationException {
        // Passes the registration page address, with first name, surname and the trimmed computer
        // name appended as query parameters, to the registration manager.
        regMAN.launchWebRegistraton("http://www.registration.example/jwsys/AuthEngine.asp?action=RegLandingPage"
                + "&fn=" + firstName + "&sn=" + surname + "&ddtru=" + "gomehr" + "&cn=" + regMAN.getComputerName().trim() +
                "&ddfibaa=fibaamaan&defuii=micename");
    }

    @Override
    public void onPageDownloadError(String error) {
          // The message joins a fixed prefix, the sub-video name and, after a newline, the
          // parser's error text.
          fireErrorConnectingToSubVideoUrl("Error Occured whilst download sub video: " + tempDownloadName+'\n'+error);
    }

    @Override
    public void RegisterLibrary(String firstname, String surname, String key) throws RegistrationException {
       // A false result from the token upgrade becomes an exception, so returning normally means
       // registration succeeded.
       if(regMAN.upgradeTokenToRegisteredStatus(firstname, surname, key)==false){
           throw new RegistrationException("Invalid Registration Credentials Entered!\nRegistration Failed.");
       }
    }

    @Override
    public TokenFile getLibraryRegistraionDetails() throws RegistrationException {
       return regMAN.getToken();
    }

	@Override
	public MediaBurner getMediaBurningExtentionModule() {
		return mb;
	}

}// end class
