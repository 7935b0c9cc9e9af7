/*
 * Exercises page parsing and downloads through library manager instance 0 against a local video
 * site. A Recorder proxy is registered as both library and download-manager listener and is also
 * passed as the per-call listener, so every callback lands in one list. The site serves three
 * short clips and a large sparse file. The tests cover parse success and failure, main and
 * sub-video downloads, duplicates and removal, stopping a running download, reinitializing, parser
 * removal, a raw socket download, and a page served by an in-process HttpServer. Saved files go to
 * the Media Files folder under user.home, named by the caller with ".mp4" whatever the source
 * extension.
 */
package com.gt.jigiy.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gt.jigiy.core.cevents.JigiyLibraryListener;
import com.gt.jigiy.core.downloadmanagement.Downloader;
import com.gt.jigiy.core.downloadmanagement.DownloaderManagerSingletonFactory;
import com.gt.jigiy.core.downloadmanagement.events.DownloaderEventListener;
import com.gt.jigiy.core.downloadmanagement.events.DownloaderManagementEventListener;
import com.gt.jigiy.core.pageparsing.events.PageParserListener;
import com.gt.jigiy.core.pageparsing.model.MainVideo;
import com.gt.jigiy.core.pageparsing.model.PageModel;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Page parsing and downloads through the library manager, against the video-site stand-in.
 */
public class PageParsingAndDownloadTest {

    /**
     * Host prefix used to build every page and video URL in these tests.
     */
    private static final String SITE = "http://www.youtube.com";
    private static VideoSite site;
    private JigiyLibraryManager manager;
    private final Recorder events = new Recorder();
    private final String mediaFiles = System.getProperty("user.home") + "/Jigiy Downloads/Media Files/";

    @BeforeAll
    public static void startSite() throws Exception {
        // VideoSite makes these 1, 2 and 3 seconds long by position.
        site = new VideoSite("Aaa.mp4", "Bbb.flv", "Ccc.mp4");
        // a long download, to stop while it runs; sparse, so it costs no disk
        RandomAccessFile big = new RandomAccessFile(new File(site.folder, "Big.mp4"), "rw");
        // setLength reserves 400,000,000 bytes without writing them, which gives a download large
        // enough to stop partway.
        big.setLength(400000000L);
        big.close();
    }

    @AfterAll
    public static void stopSite() throws Exception {
        site.stop();
    }

    @BeforeEach
    public void initialize() throws Exception {
        manager = JigiyLibraryManagerFactory.getInstance(0);
        manager.initialize();
        manager.registerTubeRobberLibraryListener(events.as(JigiyLibraryListener.class));
        manager.registerDownloaderManagerListener(events.as(DownloaderManagementEventListener.class));
    }

    private void assertDownloaded(String id, String extension, String name) throws Exception {
        // The awaited prefix includes the full saved path, so only this file's completion ends the
        // wait. The served clip's own extension is compared against the .mp4 on disk, so Bbb.flv
        // is expected as subBbb.mp4.
        events.await("onBinaryDownloadCompleted[" + mediaFiles + name + ".mp4");
        assertArrayEquals(site.served(id + extension), Files.readAllBytes(new File(mediaFiles + name + ".mp4").toPath()));
    }

    @Test
    public void fetchAndParsePageFillsTheModel() throws Exception {
        // Room for the two parses this test starts.
        BlockingQueue<PageModel> parsed = new ArrayBlockingQueue<PageModel>(2);
        PageParserListener listener = new PageParserListener() {
            public void onPageParseError() {
            }
            public void onPageDownloadError(String error) {
            }
            public void onPageParseSuccessful(PageModel parsedPageModel) {
                parsed.add(parsedPageModel);
            }
            public void onAdditionalContentParsed(int contentAmount) {
                // Series counts go into the Recorder's list so that waitUntil below can poll for
                // them.
                events.events.add("series " + contentAmount);
            }
        };
        manager.fetchAndParsePage(SITE + "/watch?v=Bbb&feature=related", listener);
        // poll gives null after 60 seconds, and the next line then fails on it.
        PageModel page = parsed.poll(60, TimeUnit.SECONDS);
        MainVideo main = page.getMainVideo();
        File served = new File(site.folder, "Bbb.flv");
        assertEquals("Bbb", main.videoName);
        // The uploader shown is the site folder's name, such as "site-" followed by digits.
        assertEquals(site.folder.getName(), main.uploadedBy);
        assertEquals("Bbb.flv, " + served.length() + " bytes", main.videoDescription);
        // The upload date is the served file's modification time, with US month abbreviations.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(new Date(served.lastModified())), main.videoUploadDate);
        assertEquals("http://i1.ytimg.com/vi/Bbb/default.jpg", main.imageThumnailUrl);
        // The token is "v" followed by 16 lowercase hex digits.
        assertTrue(main.tTokenValue.matches("v[0-9a-f]{16}"));
        // The token found on the page is embedded in the video URL.
        assertEquals(SITE + "/get_video?video_id=Bbb&t=" + main.tTokenValue + "&fmt=18&asv=", main.videoUrl);
        assertEquals(SITE + "/videoplayback?id=Bbb", main.directVideoLink);
        assertEquals(3, page.subVideosAmount());
        assertEquals("Aaa", page.SubVideoAtIndex(0).videoName);
        assertEquals(SITE + "/watch?v=Aaa", page.SubVideoAtIndex(0).videoURL);
        // The series count arrives through its own callback, possibly after the page model, so the
        // test waits for it before reading series entries.
        Recorder.waitUntil(() -> events.events.contains("series 4"), "the series");
        // Index 3 is the fourth series entry, the last of the four counted.
        assertEquals(SITE + "/watch?v=Ccc", page.seriesVideoAtIndex(3).videoURL);
        assertEquals("http://i1.ytimg.com/vi/Ccc/default.jpg", page.seriesVideoAtIndex(3).videoThumbnail);

        // The second parse reuses the same listener; the queue hands over its model.
        manager.fetchAndParsePage(SITE + "/watch?v=Ccc", listener);
        assertEquals("Ccc", parsed.poll(60, TimeUnit.SECONDS).getMainVideo().videoName);
    }

    @Test
    public void pagesThatFailReachTheListeners() throws Exception {
        // An id the site does not know yields a parse error rather than a download error.
        manager.fetchAndParsePage(SITE + "/watch?v=Unknown", events.as(PageParserListener.class));
        events.await("onPageParseError");
        // downloadSubVideo parses the page first, so the same unknown page fails with the caller's
        // name in the event.
        manager.downloadSubVideo(SITE + "/watch?v=Unknown", "unknownSub", events.as(DownloaderEventListener.class));
        assertEquals("onErrorParsingSubVideo[unknownSub]", events.await("onErrorParsingSubVideo"));
        // The .invalid domain never resolves, so the fetch itself fails.
        manager.fetchAndParsePage("http://unreachable.invalid/watch?v=Aaa", events.as(PageParserListener.class));
        events.await("onPageDownloadError");
        // None of the three attempts parsed.
        assertEquals(0, events.count("onPageParseSuccessful"));
    }

    @Test
    public void downloadMainVideoDuplicateAndRemove() throws Exception {
        DownloaderEventListener listener = events.as(DownloaderEventListener.class);
        manager.downloadMainVideo(SITE + "/videoplayback?id=Aaa", "mainAaa", listener);
        assertDownloaded("Aaa", ".mp4", "mainAaa");

        // A different source under an existing name is refused; the event carries the full path of
        // the existing file.
        manager.downloadMainVideo(SITE + "/videoplayback?id=Ccc", "mainAaa", listener);
        assertEquals("onDuplicateDownloadAttempted[" + mediaFiles + "mainAaa.mp4]", events.await("onDuplicateDownloadAttempted"));
        // Removing the entry lets the same name download again.
        manager.removeDownload("mainAaa");
        assertEquals("onDownloadRemoved[mainAaa]", events.await("onDownloadRemoved"));
        manager.downloadMainVideo(SITE + "/videoplayback?id=Ccc", "mainAaa", listener);
        // The second completion overall, since the first from this test is still recorded.
        events.await("onBinaryDownloadCompleted", 2);
        // The file now holds Ccc's bytes, so the old download was replaced.
        assertArrayEquals(site.served("Ccc.mp4"), Files.readAllBytes(new File(mediaFiles + "mainAaa.mp4").toPath()));
    }

    @Test
    public void downloadSubVideoParsesThenDownloads() throws Exception {
        // A watch page URL: the page is parsed, then the video it names is downloaded.
        manager.downloadSubVideo(SITE + "/watch?v=Bbb", "subBbb", events.as(DownloaderEventListener.class));
        assertDownloaded("Bbb", ".flv", "subBbb");
    }

    @Test
    public void stopDownloadByUrl() throws Exception {
        String url = SITE + "/videoplayback?id=Big";
        manager.downloadMainVideo(url, "bigDownload", events.as(DownloaderEventListener.class));
        // The stop must reach a download that has already begun.
        events.await("onBinaryDownloadStarted");
        // At least one worker thread is running the transfer.
        assertTrue(DownloaderManagerSingletonFactory.getInstance().getRemainingThreadCount() >= 1);
        manager.StopDownload(url);
        events.await("onDownloadCancelled");
        String completed = events.await("onBinaryDownloadCompleted");
        // The size is the last argument of the event text: for "...[path, 1234567]" the digits
        // between the last space and the closing bracket give 1234567.
        long size = Long.parseLong(completed.substring(completed.lastIndexOf(' ') + 1, completed.length() - 1));
        // Fewer bytes than the full file proves the transfer stopped early.
        assertTrue(size < 400000000L, completed);
        // The worker ends after the stop, so the thread count returns to zero.
        Recorder.waitUntil(() -> DownloaderManagerSingletonFactory.getInstance().getRemainingThreadCount() == 0, "no running download");
    }

    @Test
    public void downloadAfterReinitialize() throws Exception {
        // The manager must work again after unInitialize followed by initialize.
        manager.unInitialize();
        manager.initialize();
        manager.downloadMainVideo(SITE + "/videoplayback?id=Ccc", "afterRestart", events.as(DownloaderEventListener.class));
        assertDownloaded("Ccc", ".mp4", "afterRestart");
    }

    @Test
    public void removePageParserOnlyForAKnownListener() throws Exception {
        PageParserListener fetched = events.as(PageParserListener.class);
        manager.fetchAndParsePage(SITE + "/watch?v=Aaa", fetched);
        // A listener that never fetched anything removes nothing and raises no event.
        manager.removePageParser(new Recorder().as(PageParserListener.class));
        assertEquals(0, events.count("onPageParserRemoved"));
        manager.removePageParser(fetched);
        // Removing the listener that started the fetch raises exactly one event.
        assertEquals(1, events.count("onPageParserRemoved"));
    }

    @Test
    public void binaryConnectionOverSocket() throws Exception {
        // Saved beside the site folder under target/, with nanoTime keeping the name unique.
        File target = new File(site.folder.getParentFile(), "socket-" + System.nanoTime() + ".flv");
        Downloader downloader = new Downloader();
        // Host and path are set separately; the assertion right after initiateBinaryConnection
        // expects the transfer to be done when the call returns.
        downloader.setBinaryDownloadUrl("www.youtube.com");
        downloader.setBinaryGetUrl("/videoplayback?id=Bbb");
        downloader.setBinaryDownloadName(target.getPath());
        downloader.initiateBinaryConnection();
        assertArrayEquals(site.served("Bbb.flv"), Files.readAllBytes(target.toPath()));

        Downloader noFolder = new Downloader();
        noFolder.addDownloaderListener(events.as(DownloaderEventListener.class));
        noFolder.setBinaryDownloadUrl("www.youtube.com");
        noFolder.setBinaryGetUrl("/videoplayback?id=Bbb");
        // The "missing" folder does not exist, so the file cannot be created.
        noFolder.setBinaryDownloadName(new File(target.getParentFile(), "missing/clip.flv").getPath());
        noFolder.initiateBinaryConnection();
        // The error event's text must mention writing to disk.
        assertTrue(events.await("onDownloadError").contains("write the file to disk"));
    }

    @Test
    public void relatedVideoWithoutATime() throws Exception {
        // A page whose related item has no time element, to check that the parser tolerates it.
        byte[] page = ("<html><head><title>YouTube - Ddd</title></head><body>\n"
                + "<div data-watch-next-list-ajax=\"/watch_next_list\">\n"
                + "<li class=\"video-list-item related\"><a href=\"/watch?v=Aaa&amp;feature=related\" title=\"Aaa\"></a></li>\n"
                + "</body></html>\n").getBytes();
        // Port 0 lets the system pick a free port, which is read back below for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The length is known in advance, so the response is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            manager.fetchAndParsePage("http://127.0.0.1:" + server.getAddress().getPort() + "/watch?v=Ddd", events.as(PageParserListener.class));
            // The series callback is awaited before the server stops, so parsing is not cut short.
            events.await("onAdditionalContentParsed");
        } finally {
            server.stop(0);
        }
        // A missing time must not count as a parse error.
        assertEquals(0, events.count("onPageParseError"));
        assertEquals(1, events.count("onPageParseSuccessful"));
    }
}
