/*
 * Scrapes a video watch page's HTML with plain string searches to build a PageModel holding the
 * main video, related sub videos and, when the page links one, a list of series videos, and
 * reports the outcome to registered listeners. parsePage crops the URL and starts a text download
 * on a new thread. The text comes back through onTextResponseReceived, which parses the main and
 * sub videos and starts a second download for the series list. That second response is routed to
 * parseAllSeriesVideos. The fields pm, pageText and seriesVideoParsed carry state between these
 * callbacks, so resetParser is needed before a different page is parsed.
 */
package com.gt.jigiy.core.pageparsing;

import com.gt.jigiy.core.downloadmanagement.Downloader;
import com.gt.jigiy.core.downloadmanagement.events.DownloaderEventListener;
import com.gt.jigiy.core.pageparsing.events.PageParserListener;
import com.gt.jigiy.core.pageparsing.model.MainVideo;
import com.gt.jigiy.core.pageparsing.model.PageModel;
import com.gt.jigiy.core.pageparsing.model.SubVideo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

public class PageParserImpl implements PageParser, DownloaderEventListener{
	/**
	 * Model filled by the parse steps, replaced by resetParser and handed to listeners on success.
	 */
	private PageModel pm;
	private String pageUrl;
	/**
	 * Null until the first text response arrives; whether it is null decides if a response is
	 * treated as a watch page or as the series list.
	 */
	private String pageText;
	/**
	 * Starts with capacity 1 and grows by 1 per extra listener.
	 */
	private Vector<PageParserListener> pageParserListeners;
	/**
	 * Set once a series list is parsed, so the next text response is treated as a new watch page
	 * again.
	 */
	private boolean seriesVideoParsed=false;
	
    public PageParserImpl() {
        pm = new PageModel();
        pageParserListeners=new Vector<PageParserListener>(1,1);


    }

    /**
     * The result arrives later through onTextResponseReceived and failures through
     * onDownloadError, because this parser registers itself as the download listener.
     */
    private void DownloadPage(String pageURLtoDownload)
    {
        Downloader dloader=new Downloader();
        dloader.setDownloadType(Downloader.DownloadType.TEXT);
        dloader.setDownloadUrl(pageURLtoDownload);
        dloader.addDownloaderListener(this);
        new Thread(dloader).start();
    }

    /**
     * Runs on the already stored pageText; parseTparameter runs twice, once directly and once
     * inside generateDirectDownloadUrl, and getDirectVideoLink blocks on a network request before
     * the video is added.
     */
    private void parseMainVideo()
    {
        MainVideo mainV=new MainVideo();
        mainV.tTokenValue=parseTparameter();
        mainV.imageThumnailUrl=parseThumbnailImageUrl();
        mainV.uploadedBy = parseUploaderName();
       mainV.videoDescription=parseVideoDescription();
       // parseTitle has no catch, so a page lacking <title> or </title> throws here and no main
       // video is added. Quotes are stripped before &amp; is decoded, and &quot; is removed after
       // it. Example: "Rock" &amp; Roll {live}* becomes Rock & Roll live}.
       mainV.videoName=parseTitle().replace("\"","").replace("&amp;", "&").replace("&quot;", "")
               .replace("[", "").replace("{", "").replace("*", "");
       mainV.videoUploadDate=parseVideoUploadDate();
        mainV.videoUrl=generateDirectDownloadUrl();
        mainV.directVideoLink=getDirectVideoLink(mainV.videoUrl,0);
        pm.addMainVideoToPageModel(mainV);
        System.out.println("parsed");




    }
    private void parseSubVideos()
    {
    	System.out.println("Sub Video Parse Called");
        int endMarker=0;

        // The ++ moves the search one past the current item's start, so the next indexOf finds the
        // following item; the loop actually ends through the return below.
        for(int currentIndex=0;currentIndex!=-1;currentIndex++)
        {
            currentIndex=pageText.indexOf("<li class=\"video-list-item ",currentIndex);

            if(currentIndex==-1)
            {
                return;
            }

            endMarker=pageText.indexOf("<span class=\"video-time\">",currentIndex);
            // An item with no video-time span after it runs to the end of the page.
            if(endMarker==-1)
            {
                endMarker=pageText.length();
            }
            String rawVideoString=pageText.substring(currentIndex,endMarker);
            String currentSubVideoId=parseSubVideoId(rawVideoString);


            SubVideo svid = new SubVideo();
            // Same character cleanup as the main video title.
            svid.videoName=parseSubVideoName(rawVideoString).replace("\"","").replace("&amp;", "&").replace("&quot;", "")
                    .replace("[", "").replace("{", "").replace("*", "");
            svid.videoThumbnail=composeSubVideoThumbnailURL(currentSubVideoId);
            svid.videoURL=composeSubvideoMainPageURL(currentSubVideoId);
            pm.AddSubVideoToPageModel(svid);

        }


    }

	/**
	 * Reads the value of the data-watch-next-list-ajax attribute: the text up to the next '>' is
	 * taken, indexOf("=")+2 skips the = and opening quote, and the last character (the closing
	 * quote) is dropped. Example: data-watch-next-list-ajax="/abc"> gives /abc. The series page is
	 * then fetched on its own thread; because pageText is already set, its response goes to
	 * parseAllSeriesVideos.
	 */
	public void parseSeriesVideosLinkAndFetchSeriesPage()
	{
		if(pageText.contains("data-watch-next-list-ajax=")==false)
		{
			return;
		}
		else
		{
			int rawStringIndex=pageText.indexOf("data-watch-next-list-ajax=");
			String rawSubString=pageText.substring(rawStringIndex,pageText.indexOf(">",rawStringIndex));
			String justUrl=rawSubString.substring(rawSubString.indexOf("=")+2,rawSubString.length() - 1);
			System.out.println("Series Video Url = http://www.youtube.com"+justUrl);
			Downloader sdl=new Downloader();
			sdl.setDownloadType(Downloader.DownloadType.TEXT);
			sdl.addDownloaderListener(this);
			sdl.setDownloadUrl("http://www.youtube.com" + justUrl);
			new Thread(sdl).start();
		
		}
		
	}
    private String parseSubVideoId(String rawVideoEntryText)
    {
    	String videoID=null;
    	String parsedvidID=null;
    	try
    	{
           int indexOfVideoId=rawVideoEntryText.indexOf("/watch?v");
           videoID=rawVideoEntryText.substring(indexOfVideoId,rawVideoEntryText.indexOf("&amp;",indexOfVideoId));
           // 9 is the length of /watch?v=, so /watch?v=abc&amp;x=1 gives abc. On failure, "NotSet"
           // is fed into the composed URLs unchanged.
           parsedvidID=videoID.substring(9);
           return parsedvidID;
        }
    	catch(Exception ex)
    	{
    		return "NotSet";
    	}
    }

    /**
     * The id may be NotSet, in which case the URL carries that text.
     */
    private String composeSubVideoThumbnailURL(String videoId)
    {
        return "http://i1.ytimg.com/vi/"+videoId+"/default.jpg";
    }

    private String composeSubvideoMainPageURL(String videoId)
    {
        return "http://www.youtube.com/watch?v="+videoId;
    }
     private String parseSubVideoName(String rawVideoEntryText)
     {
         String videoName=null;
         try {
             // 7 is the length of title=". If it is absent, the name is NotSet. The closing quote
             // stays in the result and is stripped by the caller.
             if(rawVideoEntryText.contains("title=\"")==false)
             {
                 return "NotSet";
             }
             int indexOfVideoName = rawVideoEntryText.indexOf("title=\"") + 7;
             int endIndex = rawVideoEntryText.indexOf(">", indexOfVideoName);
             videoName = rawVideoEntryText.substring(indexOfVideoName, endIndex);
         }
         catch (Exception e)
         {
             return "NotSet";
         }
         return videoName.replace("&amp;","&");
     }
    /**
     * Takes the text from two characters after the first t=v (skipping t=) up to the next '&'.
     * Example: t=vabc&x=1 gives vabc. If that value contains vevo, the next t=v occurrence is used
     * instead. Failures return NotSet.
     */
    private String parseTparameter()
    {
        try {
            if (pageText.contains("t=v") == false)
            {
                return "NotSet";
            }
            int tValueIndex = pageText.indexOf("t=v");
            String parsedTvalue = pageText.substring(tValueIndex + 2, pageText.indexOf("&", tValueIndex));



            if (isVevoVideo(parsedTvalue)) {
                int nextTValueIndex = pageText.indexOf("t=v", tValueIndex + 1);
                parsedTvalue = pageText.substring(nextTValueIndex + 2, pageText.indexOf("&", nextTValueIndex));
            }
            return parsedTvalue;
        }
        catch(Exception ex)
        {
            return "NotSet";
        }
    }

    /**
     * The match is case-sensitive.
     */
    public boolean isVevoVideo(String parsedValue)
    {
        if(parsedValue.contains("vevo")==true)

        {
            return true;
        }
         return false;
    }
    /**
     * Returns the raw HTML between the marker's '>' and the next </p>; inner tags are kept.
     */
    private String parseVideoDescription()
    {
        try {
            if (pageText.contains("<p id=\"eow-description-short\" >") == false)
            {
                return "NotSet";
            }
            int rawStartingIndex = pageText.indexOf("<p id=\"eow-description-short\" >");
            int descStartingIndex = pageText.indexOf(">", rawStartingIndex) + 1;
            int endIndex = pageText.indexOf("</p>", descStartingIndex);
            return pageText.substring(descStartingIndex, endIndex);
        }
        catch(Exception ex)
        {
            return "NotSet";
        }

    }

    /**
     * First form: 'VIDEO_USERNAME': "bob", is cut at the comma, the text two characters past the
     * colon is "bob", and the outer quotes are dropped, giving bob. Otherwise the first /user/
     * link is used. With neither marker it returns UnKnown, and on an exception Unknown.
     */
    private String parseUploaderName(){
       try{
           if(pageText.contains("'VIDEO_USERNAME': ")==true){
               int UploaderIndex = pageText.indexOf("'VIDEO_USERNAME': ");
            String rawUploaderName=pageText.substring(UploaderIndex,pageText.indexOf(",",UploaderIndex));
        String uploadersName=rawUploaderName.substring(rawUploaderName.indexOf(":")+2);
        String parsedUploadersName= uploadersName.substring(1,uploadersName.length()-1);
        return parsedUploadersName;}
           else if(pageText.contains("<a href=\"/user/")==true){


               int nameIndex=pageText.indexOf("<a href=\"/user/");
               // 9 skips <a href=" so the cut is at the closing quote. Example: <a href="/user/bob">
               // gives bob.
               String rawUserName=pageText.substring(nameIndex,pageText.indexOf("\"",nameIndex+9));
               // 15 is the length of <a href="/user/.
               String parsedUserName=rawUserName.substring(15,rawUserName.length());
               return parsedUserName;
           }
           else
           {
               return "UnKnown";
           }
       }catch(Exception ex){
           return "Unknown";
       }
    }

    private String parseTitle()
    {
        int titleIndex = pageText.indexOf("<title>");
        // rawTitle starts at <title> and stops just before </title>.
        String rawTitle = pageText.substring(titleIndex, pageText.indexOf("</title>",titleIndex));
        // Keeps the text two characters past the first '-'. Example: <title>YouTube - My Clip
        // gives My Clip. With no '-', the text after <title> is kept.
        String parsedTitle = rawTitle.contains("-") ? rawTitle.substring(rawTitle.indexOf("-")+2) : rawTitle.substring(7);

        return parsedTitle;
    }

    private String parseThumbnailImageUrl()
    {

        String thumbnailURL = "http://i1.ytimg.com/vi/"+parseVideoId()+"/default.jpg";
        return thumbnailURL;
    }

    private String parseVideoId()
    {
        return pageUrl.substring(pageUrl.indexOf("=")+1);
    }

    /**
     * Two spellings of the date marker are tried, with and without a space before '>'. The text up
     * to the next </span> is returned.
     */
    private String parseVideoUploadDate()
    {
        try
        {
            if(pageText.contains("<span id=\"eow-date-short\" class=\"watch-video-date\" >")==true) {
                int rawStartIndex = pageText.indexOf("<span id=\"eow-date-short\" class=\"watch-video-date\" >");
                int DateStartIndex = pageText.indexOf(">", rawStartIndex) + 1;
                int EndIndex = pageText.indexOf("</span>", DateStartIndex);
                return pageText.substring(DateStartIndex, EndIndex);
            }
            else if(pageText.contains("<span id=\"eow-date-short\" class=\"watch-video-date\">")==true)
            {
                int rawStartIndex = pageText.indexOf("<span id=\"eow-date-short\" class=\"watch-video-date\">");
                int DateStartIndex = pageText.indexOf(">", rawStartIndex) + 1;
                int EndIndex = pageText.indexOf("</span>", DateStartIndex);
                return pageText.substring(DateStartIndex, EndIndex);
            }
            else
            {
                return "NotSet";
            }
        }
        catch(Exception ex)
        {
            return "NotSet";
        }

    }

    private String generateDirectDownloadUrl()
    {
        return "http://www.youtube.com/get_video?video_id="+parseVideoId() +"&t="+parseTparameter()+"&fmt=18&asv=";
    }

    /**
     * Keeps the text before the first '&'. Example: watch?v=abc&feature=x gives watch?v=abc, so
     * parseVideoId returns only the id.
     */
    private String cropUrl(String url)
    {
        if(url.contains("&")==true)
        {
            int endIndex=url.indexOf("&");
            return url.substring(0,endIndex);
        }
        else
        {
            return url;
        }

    }

    /**
     * Sends a hand-written HTTP/1.1 GET for videoURL to youtube.com port 80 and reads the whole
     * reply. The Location header value is returned, or NotSet if the reply has no Location header.
     * Connection and I/O errors are reported to listeners as download errors, and NotSet is
     * returned. The main parse still goes on, so listeners can receive both a download error and a
     * parse success.
     */
    private String getDirectVideoLink(String videoURL,int previousAttemptCount)
    {


        String directVideoLink= "NotSet";
        if(videoURL==null||videoURL.equalsIgnoreCase("NotSet"))
        {
            System.out.println("Unable to fetch direct download link as main video url is not set");
            return directVideoLink;
        }
        try {


        Socket socket=new Socket("youtube.com",80);


            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            out.println("GET "+videoURL+" HTTP/1.1");
            out.println("Host: www.youtube.com");
            // Connection: close makes the server end the stream after its reply, so read reaches
            // -1 and the loop below stops.
            out.println("Connection: close");
            out.println("User-Agent: Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
            out.println("Cache-Control: max-age=43200");
            out.println("Referer: "+generateDirectDownloadUrl());
            out.println();

            StringBuffer resBuf;
            int fileByte;
            resBuf = new StringBuffer();
            // Each byte becomes one char, with no charset decoding.
            while ((fileByte = in.read()) != -1) {
                resBuf.append((char) fileByte);
            }
            	String resString=resBuf.toString();
            	System.out.println("JIGIY CORE (PageParser): Response from the direct download server was");
            	System.out.println(resString);
            	// the direct link is taken from the redirect's Location header
            	if(resString.contains("Location: ")==true)
            	{
            		
            		int locationTextIndex=resString.indexOf("Location: ");
            		// The value runs to the end of the header line. substring(10) drops
            		// "Location: ", and trim removes the '\r' that ends the line.
            		String locationString=resString.substring(locationTextIndex,resString.indexOf('\n',locationTextIndex) );
            		String parsedLocationString=locationString.substring(10).trim();
            		directVideoLink=parsedLocationString;
            		
            	}
                
            socket.close();
            in.close();
            out.close();
        }catch (UnknownHostException ex)
        {
        	ex.printStackTrace();
        	System.err.println("An error occured whilst trying to connect the direct link server at "+videoURL+"Please try again.");
        	firePageDownloadError("An error occured whilst trying to connect the direct link server at "+videoURL+"Please try again.");
        }
        catch (IOException ex) {
            ex.printStackTrace();
        	System.err.println("An error occured whilst reading from the direct link server at "+videoURL+"Please try again.");
        	firePageDownloadError("An error occured whilst reading from the direct link server at "+videoURL+"Please try again.");
        } 

        return directVideoLink;
    }


    /**
     * Each entry runs from a video-in-quicklist marker up to, but not including, the next .jpg.
     * Any exception, such as a missing .jpg, ends the loop silently and keeps the entries already
     * added. Listeners are then told the series count. Setting the flag first routes the next text
     * response back to watch-page parsing.
     */
    private void parseAllSeriesVideos(String rawSeriesVideoText)
    {
    	seriesVideoParsed=true;
		int vidDetailsStartIndex=0;
		String currentRawSeriesDetails;
		String title;
		String url;
		String thumb;
		try{
			for(;vidDetailsStartIndex!=-1;vidDetailsStartIndex++)
			{
				
	             	vidDetailsStartIndex=rawSeriesVideoText.indexOf("video-in-quicklist",vidDetailsStartIndex);
	                	
	             	
	                 	if(vidDetailsStartIndex==-1)
	                 	{
	                 		break;
	                 	}
	             	currentRawSeriesDetails=rawSeriesVideoText.substring(vidDetailsStartIndex,rawSeriesVideoText.indexOf(".jpg",vidDetailsStartIndex));
	           
	                title=parseSeriesVideoTitle(currentRawSeriesDetails);
	                url=parseSeriesVideoUrl(currentRawSeriesDetails);
	                thumb=parseSeriesThumbnailUrl(currentRawSeriesDetails);
	                SubVideo ssv=new SubVideo();
	                ssv.videoName=title;
	                ssv.videoURL=url;
	                ssv.videoThumbnail=thumb;
	                pm.addSeriesVideoToPageModel(ssv);
			}
		}catch(Exception ex)
		{
		}
		fireAdditionalContentParsed(pm.seriesVideoCount());
         
    }
    
    /**
     * Takes the text between title=" and the quote before the next '>'. Example: title="Part 2">
     * gives Part 2. It returns notSet if the attribute is missing or cutting fails.
     */
    private String parseSeriesVideoTitle(String videoEntryText)
    {
    	
    	String stitle="notSet";
    	if(videoEntryText.contains("title=\"")==true)
    	{
    		try{
    		int beginingIndex=videoEntryText.indexOf("title=\"");
    		String rawTitleText=videoEntryText.substring(beginingIndex,videoEntryText.indexOf(">",beginingIndex));
    		String justTitle=rawTitleText.substring(7,rawTitleText.length()-1);
    		stitle=justTitle;
    		}catch(Exception ex)
        	{
        		stitle="notSet";
        	}
    	}
    	return stitle;
    	
    	
    }
    private String parseSeriesVideoUrl(String videoEntryText)
    {
    	String svidurl="notSet";
    	if(videoEntryText.contains("href=\"")==true)
    	{
    		try{
    		int sIndx=videoEntryText.indexOf("href=\"");
    		String rawVideoUrl=videoEntryText.substring(sIndx,videoEntryText.indexOf(">",sIndx));
    		String justVideoUrl=rawVideoUrl.substring(6,rawVideoUrl.length()-1);
    		String replacedUrl=null;
    		if(justVideoUrl.contains("#!")==true)
    		{
    			replacedUrl=justVideoUrl.replace("#!", "?");
    			justVideoUrl=replacedUrl;
    		}
    		svidurl="http://www.youtube.com"+justVideoUrl;
    		}catch(Exception ex)
        	{
        		svidurl="notSet";
        	}
    		
    	}
    	return svidurl;
    }
    
    private String parseSeriesThumbnailUrl(String rawVideoText)
    {
    	String videothumb="notSet";
    	if(rawVideoText.contains("'http://")==true)
    	{
    		try
    		{
    			int bInx=rawVideoText.indexOf("'http://");
    			String rawThumbnail=rawVideoText.substring(bInx);
    			videothumb=rawThumbnail.substring(1)+".jpg";
    		}
    		catch(Exception ex)
        	{
        		videothumb="notSet";
        	}
    	}
    	else if(rawVideoText.contains("thumb=")==true)
    	{
    		try
    		{
    			int  thumbIdx=rawVideoText.indexOf("thumb=");
    			String rawThumbUrl=rawVideoText.substring(thumbIdx+7);
    			videothumb=rawThumbUrl+".jpg";
    		}catch(Exception ex)
        	{
        		videothumb="notSet";
        	}
    	}
    	return videothumb;
    }
	
	/**
	 * Only the cropped URL is stored for id parsing, but the full URL is downloaded. The call
	 * returns at once, and results reach listeners later.
	 */
	public void parsePage(String pageUrl) {
		
		this.pageUrl=cropUrl(pageUrl);
		
        DownloadPage(pageUrl);
		
		
	}

	
	/**
	 * Listeners are kept; clearing pageText makes the next response count as a watch page.
	 */
	public void resetParser()
	{
		pm=new PageModel();
		pageText=null;
		seriesVideoParsed=false;
	}
	/**
	 * Only constructs a parser and parses nothing.
	 */
	public static void main(String[] args) {
		
		new PageParserImpl();


    }

	
	public void onTextResponseReceived(String responseText, String url) {
		
		// the first response is the watch page, a later one the series list
		if(pageText==null||seriesVideoParsed==true)
		{
			pageText=responseText;
			// A page that can't be parsed, such as the empty text after a 404, is reported as a
			// parse error.
			try
			{
				parseMainVideo();
				parseSubVideos();
				parseSeriesVideosLinkAndFetchSeriesPage();
			}
			catch(Exception ex)
			{
				// Any exception from the three steps, including a missing title, ends the parse
				// without a success event.
				firePageParseError();
				return;
			}
			// Fired right after the series download thread starts, so series videos are reported
			// separately through onAdditionalContentParsed.
			firePageParseSuccessful();
		}
		else
		{
			System.out.println("Series Video's Ajax Response Received");
			// Also sets seriesVideoParsed, so a later response is parsed as a watch page.
			parseAllSeriesVideos(responseText);
		}
	}

	
	/**
	 * Progress, binary-download and cancel events are ignored, since this parser only requests
	 * text.
	 */
	public void onProgressUpdateReceived(String url, long ammountDownloaded) {
		
	}

	
	public void onBinaryDownloadStarted(String downloadFileName,
			int downloadContentLength) {
		
	}

	
	public void onBinaryDownloadCompleted(String downloadFileName,
			long downloadSize) {
		
	}

	
	/**
	 * Download failures of either the watch page or the series list reach listeners the same way.
	 */
	public void onDownloadError(String errorMessage) {
		firePageDownloadError(errorMessage);
		
	}

	
	public void onDownloadCancelled(String downloadName) {
		
	}


	/**
	 * Duplicates are not checked, so a listener added twice is notified twice.
	 */
	public void addPageParserListener(PageParserListener ppl) {
		pageParserListeners.add(ppl);
	}
	
	/**
	 * Each fire method calls listeners in the order they were added.
	 */
	private void firePageParseError()
	{
		for(int i=0;i<pageParserListeners.size();i++)
		{
			pageParserListeners.get(i).onPageParseError();
			
		}
	}
	
	private void firePageDownloadError(String error)
	{
		for(int i=0;i<pageParserListeners.size();i++)
		{
			pageParserListeners.get(i).onPageDownloadError(error);
			
		}
	}
	
	
	private void firePageParseSuccessful()
	{
		for(int i=0;i<pageParserListeners.size();i++)
		{
			pageParserListeners.get(i).onPageParseSuccessful(pm);
			
		}
	}
	
	private void fireAdditionalContentParsed(int contentAmount)
	{
		for(int i=0;i<pageParserListeners.size();i++)
		{
			pageParserListeners.get(i).onAdditionalContentParsed(contentAmount);
		}
	}

    
}
