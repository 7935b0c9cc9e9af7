/*
 * Console client that drives the library manager through commands typed on standard input. main
 * creates the client, which takes a manager from the factory, initializes it, registers the client
 * as library and download-manager listener, queues one sub-video download, then runs the command
 * loop on a separate thread. The loop accepts -f to fetch and parse a page, -d to download a main
 * video, and quit; end of input also ends it, and either way the manager is uninitialized
 * afterwards. Every request passes this same object as its listener, so results come back to the
 * print methods below.
 */
package belrotra;

import com.gt.genericcomponents.registrationmanagement.exceptions.RegistrationException;
import com.gt.jigiy.core.JigiyLibraryManager;
import com.gt.jigiy.core.JigiyLibraryManagerFactory;
import com.gt.jigiy.core.cevents.JigiyLibraryListener;
import com.gt.jigiy.core.downloadmanagement.events.DownloaderEventListener;
import com.gt.jigiy.core.downloadmanagement.events.DownloaderManagementEventListener;
import com.gt.jigiy.core.pageparsing.events.PageParserListener;
import com.gt.jigiy.core.pageparsing.model.PageModel;

import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TubeRobberConsoleClient implements Runnable,JigiyLibraryListener,DownloaderManagementEventListener,PageParserListener, DownloaderEventListener
{
    /**
     * Obtained once in the constructor; every fetch, download and registration goes through it.
     */
    private JigiyLibraryManager trlm;
    public  String clientName = "Binky";
    
    public TubeRobberConsoleClient()
    {
        // The manager exists from construction on, and main calls Initialize on it next, before
        // any request is made.
        trlm = JigiyLibraryManagerFactory.getInstance(0);
    }

    /**
     * A RegistrationException is logged at SEVERE and not rethrown, so the caller cannot tell from
     * the return whether initialization succeeded.
     */
    public void Initialize()
    {
        try
        {
            trlm.initialize();
        }
        catch (RegistrationException ex)
        {
            Logger.getLogger(TubeRobberConsoleClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void registerAsLibraryListener()
    {
        trlm.registerTubeRobberLibraryListener(this);
        trlm.registerDownloaderManagerListener(this);
    }

    /**
     * This object is passed as the PageParserListener for the fetch; a RegistrationException is
     * logged and swallowed as in Initialize.
     */
    public void fetchPage(String url)
    {
         try
         {
             trlm.fetchAndParsePage(url, this);
         }
         catch (RegistrationException ex)
         {
             Logger.getLogger(TubeRobberConsoleClient.class.getName()).log(Level.SEVERE, null, ex);
         }
    }
    
    /**
     * This object is passed as the DownloaderEventListener, so progress and completion for the
     * download reach the methods below.
     */
    public void downloadVideo(String directVideoUrl, String videoName)
    {
        trlm.downloadMainVideo(directVideoUrl, videoName, this);
    }

    public void downloadSubVideo(String url, String name)
    {
        trlm.downloadSubVideo(url, name, this);
    }

    public void onPageParserRemoved(PageParserListener ppl)
    {
        System.out.println("Page parser removed: "+ppl);
    }

    public void onErrorParsingSubVideo(String videoName)
    {
        System.out.println("An error occured whilst parsing the sub video: "+videoName);
    }

    public void onErrorConnectingToSubVideoUrl(String videoName)
    {
        System.out.println("An error occured whilst connecting to the sub video url: "+videoName);
    }

    public void onDuplicateDownloadAttempted(String downloadName)
    {
        System.out.println("Duplicate download attempted: "+downloadName);
    }

    public void onDownloadRemoved(String downloadName)
    {
        System.out.println("Download removed: "+downloadName);
    }

    public void onPageParseError()
    {
         System.out.println("An error occured whilst parsing the requested page");
    }

    public void onPageDownloadError(String error)
    {
        System.out.println("Parse error occured "+error);
    }

    public void onPageParseSuccessful(final PageModel parsedPageModel)
    {
        System.out.println("Page parsed successfully");
        System.out.println("The main video details are: ");
        System.out.println(parsedPageModel.getMainVideo().videoName);
        System.out.println(parsedPageModel.getMainVideo().imageThumnailUrl);
        System.out.println(parsedPageModel.getMainVideo().tTokenValue);
        System.out.println(parsedPageModel.getMainVideo().uploadedBy);
        System.out.println(parsedPageModel.getMainVideo().videoDescription);
        System.out.println(parsedPageModel.getMainVideo().videoUploadDate);
        System.out.println(parsedPageModel.getMainVideo().videoUrl);
        System.out.println(parsedPageModel.getMainVideo().directVideoLink);
        System.out.println(parsedPageModel.subVideosAmount());
    }

    public void onAdditionalContentParsed(int contentAmount)
    {
       System.out.println("Series videos parsed: "+contentAmount);
    }

    /**
     * Text responses are deliberately ignored.
     */
    public void onTextResponseReceived(String responseText, String url)
    {
        
    }

    public void onProgressUpdateReceived(String url, long ammountDownloaded)
    {
        // Integer division by 1000 gives the K amount: 12345 prints 12K.
        System.out.println("Amount Downloaded: "+(ammountDownloaded/1000)+"K");
    }

    public void onBinaryDownloadStarted(String downloadFileName, int downloadContentLength)
    {
        System.out.println("Download: "+downloadFileName+" has started. The File Size is: "+ downloadContentLength);
    }

    public void onBinaryDownloadCompleted(String downloadFileName, long downloadSize)
    {
        System.out.println("Download: "+downloadFileName+" has finished");
    }

    public void onDownloadError(String errorMessage)
    {
        System.out.println("A download error has occured:"+errorMessage);
    }

    public void onDownloadCancelled(String downloadName)
    {
        System.out.println("Download: "+downloadName+" has been cancelled");
    }

    /**
     * Reads commands until 'quit' or end of input, then uninitializes the manager, so the library
     * is shut down on both exits.
     */
    public void start_IO_Processing()
    {
        String command = null;
        Scanner scan = new Scanner(System.in);

        // hasNextLine turns false at end of input, which leaves the loop and still reaches
        // unInitialize.
        while(scan.hasNextLine())
        {
           command = scan.nextLine();
           
           // The switch is matched after trimming and need not be followed by a space: "  -f PAGE"
           // trims to "-f PAGE", substring(2) gives " PAGE", and the final trim leaves "PAGE".
           if(command.trim().startsWith("-f") == true)
           {
                System.out.println("running fetch command..");
                fetchPage(command.trim().substring(2).trim());
           }
           else
           if(command.trim().startsWith("-d") == true)
           {
               // Only the first space splits URL from name, so names may contain spaces: "-d URL
               // My Clip" gives commandNoSwitch "URL My Clip", firstSpace 3, url "URL" and
               // fileName "My Clip".
               String commandNoSwitch = command.trim().substring(2).trim();

               int firstSpace = commandNoSwitch.indexOf(" ");
               // A line with no space after the switch has no name part, so it prints usage and
               // waits for the next line.
               if(firstSpace == -1)
               {
                   System.out.println("usage: -d URL NAME");
                   continue;
               }
               String url = commandNoSwitch.substring(0, firstSpace);
               String fileName = commandNoSwitch.substring(firstSpace+1, commandNoSwitch.length());
               System.out.println("running download command..");
               System.out.println("url: " + url.trim());
               System.out.println("file name: " + fileName.trim());
               
               downloadVideo(url,fileName);
           }
           else
           if(command.trim().equalsIgnoreCase("quit")==true)
           {
               break;
           }
        }
        
        //cleanup and uninitialize the library
        trlm.unInitialize();
    }

    public void run()
    {
        start_IO_Processing();
    }

    /**
     * Initializes, registers and requests one sub-video download, then starts the input loop on
     * its own thread.
     */
    public static void main(String[] args)
    {
        TubeRobberConsoleClient trcc = new TubeRobberConsoleClient();
        trcc.Initialize();
        trcc.registerAsLibraryListener();
        trcc.downloadSubVideo("http://www.youtube.com/watch?v=iQgIxAreK0I","Beyonce - Ego");
        new Thread(trcc).start();
    }

}
