/*
 * Manual test driver for the page parser and a standalone binary downloader. main runs only the
 * parsing test: a PageParserImpl gets this object as its listener and is asked to parse a fixed
 * watch-page URL, and the outcome arrives through onPageParseSuccessful, which prints the main
 * video's fields and each related video. testBinaryDownload configures a Downloader in binary mode
 * and runs it on its own thread, reporting through the DownloaderEventListener callbacks; main
 * does not call it.
 */
package belrotra;

import com.gt.jigiy.core.downloadmanagement.Downloader;
import com.gt.jigiy.core.downloadmanagement.events.DownloaderEventListener;
import com.gt.jigiy.core.pageparsing.PageParserImpl;
import com.gt.jigiy.core.pageparsing.events.PageParserListener;
import com.gt.jigiy.core.pageparsing.model.PageModel;
import com.gt.jigiy.core.pageparsing.model.SubVideo;

public class Main implements DownloaderEventListener, PageParserListener
{

    public void testBinaryDownload()
    {
        // Download type, source, output file and listener are all set before the Downloader is
        // handed to a new thread; the method returns at once while the transfer runs there.
        Downloader dl = new Downloader();
        dl.setDownloadType(Downloader.DownloadType.BINARY);
        dl.setBinaryDownloadUrl("myceleb.net");
        dl.setBinaryGetUrl("http://www.myceleb.net/pic/Summer_Glau_0001.jpg");
        dl.setBinaryDownloadName("C:\\summer2.jpg");
        dl.addDownloaderListener(this);

        Thread dthread = new Thread(dl);
        dthread.start();
    }

    public void testCompleteParsingOperation(final String youtubeURL)
    {
        PageParserImpl ppi = new PageParserImpl();
        ppi.addPageParserListener(this);
        // The result comes back through the PageParserListener callbacks, not as a return value.
        ppi.parsePage(youtubeURL);
        
    }

    public static void main(String[] args)
    {
        Main m = new Main();
        m.testCompleteParsingOperation("http://www.youtube.com/watch?v=WpYeekQkAdc");
    }


    public void onTextResponseReceived(String responseText, String url)
    {
        System.out.println("response from url:" + url + " equals:");
        System.out.println(responseText);
    }

    public void onProgressUpdateReceived(String url, long ammountDownloaded)
    {
        // Prints the raw count, where the other clients divide it by 1000.
        System.out.println("File: " + url + " Amount Downloaded: " + ammountDownloaded);
    }

    public void onBinaryDownloadStarted(String downloadFileName, int length)
    {
        System.out.println("Download Started: " + downloadFileName);
    }

    public void onBinaryDownloadCompleted(String downloadFileName, long downloadSize)
    {
        System.out.println("Download Completed: " + downloadFileName + " " + "Download File Size is:" + downloadSize);
    }

    public void onDownloadError(String errorMessage)
    {
        System.out.println("An error has occured: " + errorMessage);
    }

    public void onDownloadCancelled(String downloadName)
    {
        System.out.println("Download canclled: " + downloadName);
    }

    public void onPageParseError()
    {
        System.out.println("An error occured whilst parsing the page");
    }

    public void onPageDownloadError(String error)
    {
        System.out.println(error);
    }

    public void onPageParseSuccessful(final PageModel parsedPageModel)
    {
        // Assumes the model holds a main video; getMainVideo returns null if
        // addMainVideoToPageModel was never called.
        System.out.println(parsedPageModel.getMainVideo().videoName);
        System.out.println(parsedPageModel.getMainVideo().imageThumnailUrl);
        System.out.println(parsedPageModel.getMainVideo().tTokenValue);
        System.out.println(parsedPageModel.getMainVideo().uploadedBy);
        System.out.println(parsedPageModel.getMainVideo().videoDescription);
        System.out.println(parsedPageModel.getMainVideo().videoUploadDate);
        System.out.println(parsedPageModel.getMainVideo().videoUrl);
        System.out.println(parsedPageModel.getMainVideo().directVideoLink);
        System.out.println(parsedPageModel.subVideosAmount());

        // Walks indices 0 to subVideosAmount()-1: with three related videos it prints entries 0, 1
        // and 2, each followed by a blank line. Series videos are not printed here;
        // onAdditionalContentParsed reports only their count.
        for(int i=0; i<parsedPageModel.subVideosAmount(); i++)
        {
            SubVideo subVid = parsedPageModel.SubVideoAtIndex(i);
            System.out.println(subVid.videoName);
            System.out.println(subVid.videoThumbnail);
            System.out.println(subVid.videoURL);
            System.out.println();
        }
    }

    public void onAdditionalContentParsed(int contentAmount)
    {
        System.out.println("SERIES VIDEO COUNT = " + contentAmount);
    }
}
