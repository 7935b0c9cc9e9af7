/*
 * Drives the console client end to end against a video site started once for the class. Before
 * each test, System.in is swapped for a pipe that type() writes commands into, and System.out for
 * a byte buffer that the tests poll; both are restored afterwards. typedCommands runs the client's
 * loop on its own thread, parses a page, downloads a video, checks the saved bytes and the printed
 * size, then repeats the download to provoke the duplicate message. startDownloadsTheSubVideo goes
 * through main and finds its input loop by scanning every thread's stack for the loop method's
 * name.
 */
package belrotra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gt.jigiy.core.Recorder;
import com.gt.jigiy.core.VideoSite;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The console client, typed to through its own input loop, against the video-site stand-in.
 */
public class TubeRobberConsoleClientTest {

    /**
     * Shared by both tests; started in startSite and stopped in stopSite, because the site process
     * binds a fixed port.
     */
    private static VideoSite site;
    /**
     * The folder the client saves downloads into; the assertions read the downloaded files from
     * here.
     */
    private final String mediaFiles = System.getProperty("user.home") + "/Jigiy Downloads/Media Files/";
    /**
     * Collects everything the client prints; the autoflushing PrintStream around it lets polled
     * contents keep up with println calls.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The write end of the pipe that becomes System.in; type() feeds commands through it.
     */
    private final PipedOutputStream typed = new PipedOutputStream();
    /**
     * Captured when the test instance is built, before connectConsole replaces them, so
     * restoreConsole can put the real streams back.
     */
    private final InputStream realIn = System.in;
    private final PrintStream realOut = System.out;

    @BeforeAll
    public static void startSite() throws Exception {
        site = new VideoSite("iQgIxAreK0I.mp4", "Other.mp4");
    }

    @AfterAll
    public static void stopSite() throws Exception {
        site.stop();
    }

    @BeforeEach
    public void connectConsole() throws Exception {
        // Reads block until type() writes; the client's reading runs on another thread, which
        // piped streams expect.
        System.setIn(new PipedInputStream(typed));
        System.setOut(new PrintStream(printed, true));
    }

    @AfterEach
    public void restoreConsole() {
        System.setIn(realIn);
        System.setOut(realOut);
    }

    private void type(String line) throws Exception {
        // The newline ends the command, and the flush wakes a reader blocked on the pipe.
        typed.write((line + "\n").getBytes());
        typed.flush();
    }

    private void awaitPrinted(String text) {
        // On timeout, the failure message carries everything printed so far, which shows what the
        // client did instead.
        Recorder.waitUntil(() -> printed.toString().contains(text), text + " in " + printed);
    }

    @Test
    public void typedCommands() throws Exception {
        TubeRobberConsoleClient client = new TubeRobberConsoleClient();
        // Initialized and registered as listener before the loop thread starts, so events from the
        // first command are already printed by the client.
        client.Initialize();
        client.registerAsLibraryListener();
        Thread loop = new Thread(client);
        loop.start();

        type("-f http://www.youtube.com/watch?v=Other");
        awaitPrinted("Series videos parsed: 2");
        // The series list's thread may print before or between the main video's lines.
        Recorder.waitUntil(() -> printedInOrder("Page parsed successfully", "The main video details are: ", "Other"),
                "the main video's name");

        type("-d http://www.youtube.com/videoplayback?id=Other typedOther");
        awaitPrinted("typedOther.mp4 has finished");
        assertArrayEquals(site.served("Other.mp4"), Files.readAllBytes(new File(mediaFiles + "typedOther.mp4").toPath()));
        // The printed size is integer kilobytes with division by 1000: a served length of
        // 2,345,678 bytes must appear as "Amount Downloaded: 2345K" on its own line.
        assertTrue(printed.toString().contains("Amount Downloaded: " + site.served("Other.mp4").length / 1000 + "K\n"));

        // The same name a second time: typedOther.mp4 already exists, so the client must report a
        // duplicate rather than download again.
        type("-d http://www.youtube.com/videoplayback?id=Other typedOther");
        awaitPrinted("Duplicate download attempted: " + mediaFiles + "typedOther.mp4");
        type("quit");
        // A bounded join keeps a loop that ignores quit from hanging the run.
        loop.join(60000);
    }

    @Test
    public void startDownloadsTheSubVideo() throws Exception {
        // main starts its own input loop and returns no handle, so later steps find the loop
        // through thread stacks.
        TubeRobberConsoleClient.main(new String[0]);
        awaitPrinted("Beyonce - Ego.mp4 has finished");
        assertArrayEquals(site.served("iQgIxAreK0I.mp4"), Files.readAllBytes(new File(mediaFiles + "Beyonce - Ego.mp4").toPath()));
        // Typing quit before the loop exists could leave the command unread, so the test first
        // waits for the loop to appear.
        Recorder.waitUntil(() -> inputLoopRunning(), "the input loop");
        type("quit");
        Recorder.waitUntil(() -> !inputLoopRunning(), "the input loop to end");
    }

    /**
     * True when every given text is a whole printed line, in this order, with other lines allowed
     * between them. Printed "a\nx\nb" with ("a","b"): after "a" the remaining list is [x, b], "b"
     * is found, result true. With ("b","a") the list after "b" is empty, so the result is false.
     */
    private boolean printedInOrder(String... inOrder) {
        List<String> lines = Arrays.asList(printed.toString().split("\n"));
        for (String line : inOrder) {
            if (!lines.contains(line)) {
                return false;
            }
            lines = lines.subList(lines.indexOf(line) + 1, lines.size());
        }
        return true;
    }

    /**
     * Matches any live thread whose stack has a frame named start_IO_Processing, whichever thread
     * started it.
     */
    private static boolean inputLoopRunning() {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getMethodName().equals("start_IO_Processing"));
    }
}
