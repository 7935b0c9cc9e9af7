/*
 * Console harness that exercises the download manager and the media burner by hand. main builds
 * one instance, runs the DVD burn test on the calling thread, then hands the same instance to a
 * new thread whose run() reads commands from standard input. In that loop 'init' fetches the
 * shared download manager into dm and 'download' starts a fixed download, so dm is the one piece
 * of state the commands share. The instance is also the listener for every downloader,
 * download-manager and burner callback, and most of those simply print the event to standard
 * output.
 */
package belrotra;

import com.gt.jgloss.jmediaburner.ProjectType;
import com.gt.jigiy.core.downloadmanagement.DownloaderManager;
import com.gt.jigiy.core.downloadmanagement.DownloaderManagerSingletonFactory;
import com.gt.jigiy.core.downloadmanagement.events.DownloaderEventListener;
import com.gt.jigiy.core.downloadmanagement.events.DownloaderManagementEventListener;
import com.gt.jigiy.core.mediaburning.MediaBurnerImpl;
import com.gt.jigiy.core.mediaburning.events.MediaBurnerListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementing Runnable and all three listener interfaces lets the one object created in main both
 * issue requests and receive every callback they produce.
 */
public class ApplicationTestInterface implements DownloaderEventListener, DownloaderManagementEventListener, Runnable, MediaBurnerListener
{

    /**
     * Stays null until doDownloaderInitialization assigns it; doDownload and cancelDownload
     * dereference it directly, so they need init to have run first.
     */
    DownloaderManager dm;

    public void doDownloaderInitialization()
    {
        // getInstance returns the shared manager, and the listener is registered before
        // initialize() so this object is already attached while initialization runs.
        dm = DownloaderManagerSingletonFactory.getInstance();
        dm.registerDownloaderManagerListener(this);
        dm.initialize();
    }

    public void doDownload()
    {
        String url = "http://v7.lscache7.c.youtube.com/videoplayback?ip=149.0.0.0&sparams=id%2Cexpire%2Cip%2Cipbits%2Citag%2Calgorithm%2Cburst%2Cfactor&fexp=902916&algorithm=throttle-factor&itag=5&ipbits=8&burst=40&sver=3&expire=1269036000&key=yt1&signature=8BDD74BF52274985060D5FDDFA717F248E7A515F.13E5C1933542522FC1F414847C70C2DFEDECFE3E&factor=1.25&id=c8b77a9bb8073283";

        // The source URL and the Windows output path are both fixed; passing this supplies the
        // DownloaderEventListener whose onProgress, onBinary and error methods below print this
        // download's events.
        dm.StartDownload(url,"C:\\The_New_Pornographers_Challengers.flv", this);        
    }
    
    public void cancelDownload(String downloadURL)
    {
        // The download to stop is named by its URL, the same string that was passed to
        // StartDownload.
        dm.StopDownload(downloadURL);
    }

    public void testMediaBurner()
    {
        // A fresh burner per call; every later call names the project by the id given to
        // createNewProject, so those strings must match exactly.
        MediaBurnerImpl MBI = new MediaBurnerImpl();

        MBI.createNewProject("TestBurnerID",ProjectType.VIDEO_DVD, "mydvd");
        // The listener is registered for this project id after the project exists and before the
        // file is added and the burn starts.
        MBI.registerMediaBurnerListener("TestBurnerID", this);
        MBI.addFileToBurningProject("TestBurnerID", "C:\\Documents and Settings\\Test User\\Jigiy Downloads\\Media Files\\Freeway & Jake One - She Makes Me Feel Alright .mp4");
        try
        {
            // FileNotFoundException, IOException and NullPointerException from the burn are each
            // logged at SEVERE and the method then returns normally, so main goes on to start the
            // input thread either way.
            MBI.burnVideoDVD("TestBurnerID", "D", 0);
        }
        catch (NullPointerException ex)
        {
            Logger.getLogger(ApplicationTestInterface.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (FileNotFoundException ex)
        {
            Logger.getLogger(ApplicationTestInterface.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex)
        {
            Logger.getLogger(ApplicationTestInterface.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs the burner test, then starts the input monitor on its own thread through run().
     */
    public static void main(String[] args)
    {
        ApplicationTestInterface ati = new ApplicationTestInterface();
        ati.testMediaBurner();
        new Thread(ati).start();
    }

    public void onTextResponseReceived(String responseText, String url)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void onProgressUpdateReceived(String url, long ammountDownloaded)
    {
        // Integer division by 1000 drops the remainder: 12345 prints 12, and anything under 1000
        // prints 0.
        System.out.println("Amount Downloaded =" + (ammountDownloaded/1000));
    }

    public void onBinaryDownloadStarted(String downloadFileName, int Length)
    {
        System.out.println("Download Started: " + downloadFileName);
    }

    public void onBinaryDownloadCompleted(String downloadFileName, long downloadSize)
    {
        System.out.println("DOWNLOAD COMPLETED:" + downloadFileName);
    }

    public void onDownloadError(String errorMessage)
    {
        System.out.println("Download error detected: " + errorMessage);
    }

    public void onDownloadCancelled(String downloadName)
    {
        System.out.println("Download Stopped: " + downloadName);
    }

    public void onDuplicateDownloadAttempted(String downloadName)
    {
        System.out.println("Duplicate Download Attempted: " + downloadName);
    }

    public void onDownloadRemoved(String downloadName)
    {
        System.out.println("Download Removed: " + downloadName);
    }

    /**
     * Blocks the calling thread reading standard input line by line until 'quit' or end of input;
     * main runs it on its own thread through run().
     */
    public void startInputMonitor()
    {
        // Starting from the empty string makes the loop condition pass on the first check.
        String CurLine = "";

        //create the InputStreamReader object
        System.out.println("Enter a line of text (type 'quit' to exit): ");
        InputStreamReader inputReader = new InputStreamReader(System.in);
     
        //Create the BufferedReader object
        BufferedReader in = new BufferedReader(inputReader);
     
        //Read commands entered by the user until
        //the user types quit.
        while (!CurLine.equals("quit"))
        {
            try
            {
                // An IOException is logged at SEVERE and the loop carries on rather than ending.
                CurLine = in.readLine();
            }
            catch (IOException ex)
            {
                Logger.getLogger(ApplicationTestInterface.class.getName()).log(Level.SEVERE, null, ex);
            }

            //end of input
            if(CurLine == null)
            {
                break;
            }

            // Commands match exactly and are case-sensitive. 'init' must come before 'download',
            // because dm stays null until doDownloaderInitialization runs; until then 'download'
            // only prints a reminder.
            if(CurLine.equals("init") == true )
            {
                doDownloaderInitialization();
                System.out.println("application initialized");
            }

            // Lines other than 'init', 'download' and 'quit' match no test and are ignored
            // silently; 'quit' itself ends the loop only when the while condition is checked
            // again.
            if(CurLine.equals("download") == true && dm == null)
            {
                System.out.println("type init before download");
            }
            else if(CurLine.equals("download") == true )
            {
                System.out.println("Download Started");
                doDownload();
            }
        }
    }

    /**
     * Runnable entry point, so main can run the input monitor off the main thread.
     */
    public void run()
    {
        startInputMonitor();
    }

    /**
     * projectType is printed as the raw int the burner passes.
     */
    public void onProjectCreated(int projectType, String projectName)
    {
        System.out.println("New project Created: Type= " + projectType + " Name=" + projectName);
    }

    public void onFileAddedToProject(String fileName)
    {
        System.out.println("File added to project: " + fileName);
    }

    public void onFileRemovedFromProject(String fileName)
    {
        System.out.println("File removed fom project: " + fileName);
    }

    public void onCompleteProjectStarted(String projectName)
    {
        System.out.println("Burning project started for: " + projectName);
    }

    public void onProjectStageChange(String stage)
    {
        System.out.println("project state is currently: " + stage);
    }

    public void onCompleteProjectFinished(String projectName)
    {
        System.out.println("project completed: " + projectName);
    }

    public void onCompleteProjectCancelled(String projectName)
    {
        System.out.println("project cancelled: " + projectName);
    }

    public void onAddFileError(String fileName, String errorMessage)
    {
        System.out.println("File add error: " + fileName + " the error was " + errorMessage);
    }

    public void onProjectStarted(String projectName)
    {
        System.out.println("project authoring started: " + projectName);
    }

    public void onProjectCancelled(String projectName)
    {
        System.out.println("project athoring cancelled: " + projectName);
    }

    public void onProjectFinished(String projectName)
    {
        System.out.println("project athoring finished: " + projectName);
    }

    /**
     * Most of the transcoding, authoring, image creation and burning callbacks below just print
     * their stage, with progress passed through as the string the burner supplies.
     */
    public void onFileTranscodingStarted(String fileName)
    {
        System.out.println("Transcoding File Started: " + fileName);
    }

    public void onFileTranscodingProgress(String fileName, String progress)
    {
        System.out.println("Transcoding progress: " + fileName + " Amount" + progress);
    }

    public void onFileTranscodingError(String fileName, String errorMessage)
    {
        System.out.println("File transcoding error: " + fileName + " The error is:" + errorMessage);
    }

    public void onFileTranscodingCancelled(String fileName)
    {
        System.out.println("Transcoding cancelled: " + fileName);
    }

    public void onFileTranscodingFinished(String fileName)
    {
        System.out.println("File transcoding finished: " + fileName);
    }

    public void onAuthoingStarted(String fileName)
    {
        System.out.println("Authoring File: " + fileName);
    }

    public void onAuthoringProgress(String fileName, String progress)
    {
        System.out.println("Authoring File: " + fileName + " Progress: " + progress);
    }

    public void onAuthroingError(String fileName, String errorMessage)
    {
        System.out.println("Authoring File Error: " + fileName + "the error is" + errorMessage);
    }

    public void onAuthoringFinished(String fileName)
    {
        System.out.println("Authoring File Finished: " + fileName);
    }

    public void onAuthoringCancelled(String fileName)
    {
        System.out.println("Authoring File Cancelled: " + fileName);
    }

    public void onImageCreationStarted(String fileName)
    {
        System.out.println("Image Creation Started: " + fileName);
    }

    public void onImageCreationError(String fileName, String errorMessage)
    {
        System.out.println("Image Creation Error: " + fileName + "the error was: " + errorMessage);
    }

    public void onImageCreationProgress(String fileName, String progress)
    {
        System.out.println("Image Creation Progress For: " + fileName + " Progress = " + progress);
    }

    public void onImageCreationFinished(String fileName)
    {
        System.out.println("Image Creation Finished: " + fileName);
    }

    public void onFileAddedToCurrentImage(File file)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void onFileRemovedFromCurrentImage(String fileName)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void onBurningStarted(String projectName)
    {
        System.out.println("Burning Started: " + projectName);
    }

    public void onBurningError(String projectName, String errorMessage)
    {
        System.out.println("Burning Error: " + projectName + " Error was" + errorMessage);
    }

    public void onBurningProgress(String projectName, String progress)
    {
        System.out.println("Burning Progress for: " + projectName + "progress = " + progress);
    }

    public void onBurningFinished(String projectName)
    {
        System.out.println("Burning Finished: " + projectName);
    }

    public void onBurningCancelled(String projectName)
    {
        System.out.println("Burning Cancelled: " + projectName);
    }
}
