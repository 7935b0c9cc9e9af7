/*
 * Fetches one resource over HTTP on its own thread, either as text returned whole or as a binary
 * file streamed byte by byte to disk. Callers set the URL, download type and binary name and
 * targets, add listeners, then run it. Binary downloads set downloadStarted, after which a timer
 * thread reports byte counts until the flag clears, and cancelBinaryDownload stops the read loop
 * through allowDownload. Outcomes reach listeners through the fire methods rather than through
 * exceptions.
 */
package com.gt.jigiy.core.downloadmanagement;

import com.gt.jigiy.core.downloadmanagement.events.DownloaderEventListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class Downloader implements Runnable {

    private String downloadURL = null;
    private HttpURLConnection hConnection = null;
    private BufferedReader br = null;
    private Vector<DownloaderEventListener> DownloaderEventListeners = null;
    private String unparsedResponse = null;
    private byte downloadType = -1;
    private volatile boolean downloadStarted = false; //checks if binary download is currently taking place
    private Socket socket;
    private OutputStream os;
    private boolean autoflush = true;
    private PrintWriter out;
    private BufferedInputStream in;
    /**
     * Counted by the binary read loops and read by the progress timer thread.
     */
    private long bytesDownloaded = 0;
    private String binaryDownloadName = null;
    private String binaryDownloadUrl = null; //for example www.instructables.com
    private String binaryGetUrl = null; //for example: should return the path and filename of file to download for example: /storage/mice.txt
    /**
     * Cleared by cancelBinaryDownload from another thread; volatile so the read loops see the
     * change.
     */
    private volatile boolean allowDownload = true;
    private Timer timer;

    public Downloader(String downloadurl) {
        downloadURL = downloadurl;
        unparsedResponse = "notSet";
        // Initial capacity one, growing by one per added listener.
        DownloaderEventListeners = new Vector<DownloaderEventListener>(1, 1);
    }

    public Downloader() {
        unparsedResponse = "notSet";
        DownloaderEventListeners = new Vector<DownloaderEventListener>(1, 1);
    }

    public void setDownloadUrl(String aDownloadUrl) {
        this.downloadURL = aDownloadUrl;
    }

    public String getDownloadUrl() {
        return this.downloadURL;
    }

    public void setDownloadType(byte type) {
        downloadType = type;
    }

    public void initiateConnection() {
        try {
            URL serverAddress = new URL(downloadURL);
            hConnection = (HttpURLConnection) serverAddress.openConnection();
            hConnection.setRequestMethod("GET");
            hConnection.setDoOutput(true);
            // A read that stalls for 10 seconds fails with an exception, which is reported through
            // fireDownloadError.
            hConnection.setReadTimeout(10000);
            hConnection.connect();
        } catch (Exception ex) {
            // Errors are reported to listeners instead of thrown; run still goes on to
            // extractHtmlResponseText, which fires its own error when no connection object was
            // created.
            fireDownloadError("An internet connection error occured.\nplease check your connection and try again\nThe error details are:" + ex);
        }

    }

    /**
     * Plain socket on port 80. binaryDownloadUrl is the host and binaryGetUrl the path. The
     * response body after the headers is written to the file as received from the socket.
     */
    public void initiateBinaryConnection() {

        System.out.println("Binary Download Called In Downloader");
        if (binaryDownloadUrl == null || binaryGetUrl == null) {
            System.err.println("Unable to initiate binary connection Set Binary Download url first, also make sure the get url value is set.");
            fireDownloadError("Unable to initiate binary connection Set Binary Download url first, also make sure the get url value is set");
            return;
        }

        try {

            // Connects to port 80 of the host in binaryDownloadUrl; listeners get -1 as content
            // length because no length is known before the headers are read.
            socket = new Socket(binaryDownloadUrl, 80);
            os = socket.getOutputStream();
            out = new PrintWriter(socket.getOutputStream(), autoflush);
            in = new BufferedInputStream(socket.getInputStream());
            downloadStarted = true;
            fireBinaryDownloadStarted(binaryDownloadName, -1);//notify listeners download has started

            //call separate thread to relay progress updates from socket stream
            startProgressMonitorTimer();

            // HTTP/1.0 with Connection: Close makes the server end the stream after the body, so
            // the read loop below can stop at end of stream.
            out.println("GET " + binaryGetUrl + " HTTP/1.0");
            out.println("Host: " + binaryDownloadUrl);
            out.println("Connection: Close");
            out.println();

            BufferedOutputStream bout = null;
            try {
                bout = new BufferedOutputStream(new FileOutputStream(binaryDownloadName));
            } catch (IOException e) {
                System.err.println("Error opening file.");
                downloadStarted = false;
                socket.close();
                fireDownloadError("An error occured whilst attempting to write the file to disk, the error details are as follows:\n" + e);
                return;
            }
            int fileByte = 0;
            // The response headers end with an empty line; only the body after it is saved.
            String responseHeaders = "";
            // endsWith is tested before each read, so the loop stops right after the blank line
            // and the next read returns the first body byte. Example: for a status line, one CRLF
            // and then a second CRLF, reading stops after that second CRLF pair.
            while (!responseHeaders.endsWith("\r\n\r\n") && (fileByte = in.read()) != -1) {
                responseHeaders += (char) fileByte;
            }
            // allowDownload is checked after each read, so after a cancel one more byte may be
            // read but not written; the file is then closed and completion is still fired with the
            // bytes written so far.
            while ((fileByte = in.read()) != -1 && allowDownload) {
                bout.write(fileByte);
                this.bytesDownloaded++;
            }
            //CLOSING STREAMS
            socket.close();
            os.close();
            in.close();
            out.close();
            bout.close();
            downloadStarted = false;
            this.fireBinaryDownloadCompleted(binaryDownloadName, bytesDownloaded);


        } catch (UnknownHostException ex) {
            ex.printStackTrace();
            downloadStarted = false;
            fireDownloadError("An error occured whilst attempting to connect to: " + binaryDownloadUrl + " The error is:" + ex.getMessage());
        } catch (IOException ex) {
            ex.printStackTrace();
            downloadStarted = false;
            fireDownloadError("An error occured whilst attempting to download: " + binaryDownloadName + " The error is:" + ex.getMessage());
        }

    }

    public void initiateBinaryConnection2() {

        System.out.println("Binary Download Called In Downloader");
        int downloadContentLength = -1;
        if (binaryGetUrl == null) {
            System.err.println("Unable to initiate binary connection make sure the get url value is set.");
            fireDownloadError("Unable to initiate binary connection Set Binary Download url first, also make sure the get url value is set");
            return;
        }

        try {

            // Here binaryGetUrl is a full URL, not the path used by initiateBinaryConnection, and
            // binaryDownloadUrl appears only in the error message.
            URL serverAddress = new URL(binaryGetUrl);
            hConnection = (HttpURLConnection) serverAddress.openConnection();
            hConnection.setRequestMethod("GET");
            hConnection.setDoOutput(true);
            hConnection.setReadTimeout(10000);
            hConnection.connect();

            // getContentLength returns -1 when the server sends no length, and that value is
            // passed on to listeners as is.
            downloadContentLength = hConnection.getContentLength();
            in = new BufferedInputStream(hConnection.getInputStream());
            downloadStarted = true;
            fireBinaryDownloadStarted(binaryDownloadName, downloadContentLength);//notify listeners download has started
            startProgressMonitorTimer();

            BufferedOutputStream bout = null;
            try {
                bout = new BufferedOutputStream(new FileOutputStream(binaryDownloadName));
            } catch (IOException e) {
                System.err.println("Error opening file.");
                downloadStarted = false;
                in.close();
                hConnection.disconnect();
                fireDownloadError("An error occured whilst attempting to write the file to disk, the error details are as follows:\n" + e);
                return;
            }
            int fileByte = 0;
            while ((fileByte = in.read()) != -1 && allowDownload) {
                bout.write(fileByte);
                this.bytesDownloaded++;
            }
            //CLOSING STREAMS
            hConnection.disconnect();
            in.close();
            bout.close();
            downloadStarted = false;
            // A last progress event with the final count is sent because the timer may not have
            // reported since the last bytes arrived.
            fireProgressUpdateReceived(binaryDownloadName, bytesDownloaded);//informing 100% completed
            this.fireBinaryDownloadCompleted(binaryDownloadName, bytesDownloaded);


        } catch (IOException ex) {
            ex.printStackTrace();
            downloadStarted = false;
            fireDownloadError("An error occured whilst attempting to connect to: " + binaryDownloadUrl + " The error is:" + ex.getMessage());
        }

    }

    public String extractHtmlResponseText() {
        // A null connection means initiateConnection failed before opening one; the error is fired
        // and notConnected returned.
        if (this.hConnection != null) {
            StringBuilder sb = new StringBuilder();
            String line = "";
            try {
                br = new BufferedReader(new InputStreamReader(hConnection.getInputStream()));
                // Each line is stored with a newline appended, so the text ends with one even if
                // the response did not; on a read error the lines read so far are still fired and
                // returned.
                while ((line = br.readLine()) != null) {
                    sb.append(line + '\n');
                }

            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                hConnection.disconnect();
                br = null;
            }
            this.fireTextResponseReceived(sb.toString(), downloadURL);
            return sb.toString();
        } else {
            fireDownloadError("Connection To remote resource failed!!");
        }
        return "notConnected";
    }

    private void startProgressMonitorTimer() {
        timer = new Timer();
        // First report after 2 seconds, then every 3 seconds. Example: for a 7-second download,
        // updates come at 2 and 5 seconds, and the tick at 8 seconds sees downloadStarted false
        // and cancels the timer.
        timer.schedule(new ProgressMonitorTask(), 2000, 3000);

    }

    public void setBinaryDownloadName(String binaryDownloadName) {
        this.binaryDownloadName = binaryDownloadName;
    }

    public void setBinaryDownloadUrl(String binaryDownloadUrl) {
        this.binaryDownloadUrl = binaryDownloadUrl;
    }

    public void setBinaryGetUrl(String binaryGetUrl) {
        this.binaryGetUrl = binaryGetUrl;
    }

    @Override
    public void run() {

        // Only TEXT takes the text path; BINARY and the unset value -1 both use
        // initiateBinaryConnection2, so initiateBinaryConnection is not reached from run.
        if (downloadType == DownloadType.TEXT) {
            this.initiateConnection();
            extractHtmlResponseText();
        } else {
            this.initiateBinaryConnection2();
        }

    }

    public void addDownloaderListener(DownloaderEventListener dl) {
        this.DownloaderEventListeners.add(dl);
    }

    public void fireTextResponseReceived(String responseText, String url) {
        for (int i = 0; i < this.DownloaderEventListeners.size(); i++) {
            this.DownloaderEventListeners.get(i).onTextResponseReceived(responseText, url);
        }
    }

    public void fireProgressUpdateReceived(String name, long bytesDownloaded) {
        for (int i = 0; i < this.DownloaderEventListeners.size(); i++) {
            this.DownloaderEventListeners.get(i).onProgressUpdateReceived(name, bytesDownloaded);
        }
    }

    public void fireBinaryDownloadStarted(String fileNameUrl, int contentLength) {
        for (int i = 0; i < this.DownloaderEventListeners.size(); i++) {
            this.DownloaderEventListeners.get(i).onBinaryDownloadStarted(fileNameUrl, contentLength);
        }
    }

    public void fireBinaryDownloadCompleted(String fileNameUrl, long downloadSize) {
        for (int i = 0; i < this.DownloaderEventListeners.size(); i++) {
            this.DownloaderEventListeners.get(i).onBinaryDownloadCompleted(fileNameUrl, downloadSize);
        }
    }

    public void fireDownloadCancelled(String fileNameUrl) {
        for (int i = 0; i < this.DownloaderEventListeners.size(); i++) {
            this.DownloaderEventListeners.get(i).onDownloadCancelled(fileNameUrl);
        }
    }

    public void fireDownloadError(String errorMessages) {
        for (int i = 0; i < this.DownloaderEventListeners.size(); i++) {
            this.DownloaderEventListeners.get(i).onDownloadError(errorMessages);
        }
    }

    public void cancelBinaryDownload() {
        // Cancellation fires its event at once on the caller's thread; the read loop ends on its
        // own thread after its next read, and clearing downloadStarted lets the timer stop at its
        // next tick.
        allowDownload = false;
        downloadStarted = false;
        fireDownloadCancelled(binaryDownloadName);
    }

    public static void main(String args[]) {
        // Runs a text fetch of a fixed page on a new thread; with no listeners added, the result
        // is not reported anywhere.
        Downloader dl = new Downloader();
        dl.setDownloadUrl("http://www.youtube.com/watch?v=ODReXfrsmfU");
        dl.setDownloadType(DownloadType.TEXT);
        Thread downL = new Thread(dl);
        downL.start();
    }

    /**
     * Byte codes for setDownloadType.
     */
    public static class DownloadType {

        public static final byte TEXT = 0;
        public static final byte BINARY = 1;
    }

    /**
     * Runs on the Timer's thread and shares downloadStarted, bytesDownloaded and
     * binaryDownloadName with the download thread.
     */
    class ProgressMonitorTask extends TimerTask {

        public void run() {
            if (downloadStarted == false) {
                timer.cancel(); //Terminate the timer thread
                System.out.println("progress  timer cancelled download finished");
            } else {
            	fireProgressUpdateReceived(binaryDownloadName, bytesDownloaded);  
            }
        }
    }
}
