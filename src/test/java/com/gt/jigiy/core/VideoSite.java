/*
 * Starts a Python HTTP site process on a fresh folder under target/, fills the folder with test
 * clips made by ffmpeg, and blocks until local port 80 accepts connections. Clip lengths grow with
 * their position in the argument list. served returns a clip's bytes from disk for comparison with
 * downloads, and stop ends the process. makeClip is also used on its own to make conversion
 * sources.
 */
package com.gt.jigiy.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Starts the video-site stand-in, stubs/videosite.py, on a folder of clips that ffmpeg makes. It
 * binds port 80, so one runs at a time.
 */
public class VideoSite {

    public final File folder;
    private final Process process;

    public VideoSite(String... clipNames) throws Exception {
        // nanoTime keeps each site's folder separate from earlier runs.
        folder = new File("target/site-" + System.nanoTime()).getAbsoluteFile();
        folder.mkdirs();
        for (int i = 0; i < clipNames.length; i++) {
            // The i-th name gets i+1 seconds: ("Aaa.mp4", "Bbb.flv", "Ccc.mp4") become 1, 2 and 3
            // seconds long. The extension decides the container ffmpeg writes.
            makeClip(new File(folder, clipNames[i]), "320x240", i + 1);
        }
        // Output and errors go to site.log inside the folder.
        process = new ProcessBuilder("python3", "stubs/videosite.py", folder.getPath())
                .redirectErrorStream(true).redirectOutput(new File(folder, "site.log")).start();
        Recorder.waitUntil(() -> {
            // Any accepted connection means the site is listening; try-with-resources closes the
            // probe socket at once.
            try (Socket s = new Socket("127.0.0.1", 80)) {
                return true;
            } catch (IOException ex) {
                return false;
            }
        }, "the video site");
    }

    /**
     * The bytes of a clip the site serves.
     */
    public byte[] served(String clipName) throws IOException {
        return Files.readAllBytes(new File(folder, clipName).toPath());
    }

    public static void makeClip(File clip, String size, int seconds) throws Exception {
        // A lavfi test pattern and sine tone of the given length, trimmed to the shorter stream,
        // with -y overwriting an existing file; inheritIO shows ffmpeg's errors on the test
        // console.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", clip.getPath()).inheritIO().start();
        // A failed encode stops the test here.
        assertEquals(0, ffmpeg.waitFor());
    }

    public void stop() throws InterruptedException {
        // Waiting for the process to exit frees the port before the next site starts.
        process.destroy();
        process.waitFor();
    }
}
