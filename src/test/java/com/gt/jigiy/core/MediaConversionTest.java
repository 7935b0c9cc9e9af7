/*
 * Converts clips made by ffmpeg and inspects the outputs with ffprobe, going through library
 * manager instance 0 with a Recorder proxy as the converter listener. The two source clips are
 * made once for the class in a static temporary folder, and each test initializes the manager
 * again. Events are awaited by cumulative count because an mpg conversion first runs a size probe
 * that raises its own start and finish events. The tests also cover metadata parsing, a refused
 * output type, and cancelling both a running conversion and one still in its probe.
 */
package com.gt.jigiy.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gt.jigiy.core.mediaconversion.UnsupportedFormatException;
import com.gt.jigiy.core.mediaconversion.events.MediaConverterListener;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Conversion and metadata through the library manager, with this machine's ffmpeg.
 */
public class MediaConversionTest {

    @TempDir
    static File folder;
    private static File mp4;
    private static File flv;
    private JigiyLibraryManager manager;
    private final Recorder events = new Recorder();
    /**
     * A fresh proxy over this test's Recorder, made in initialize.
     */
    private MediaConverterListener listener;

    @BeforeAll
    public static void makeClips() throws Exception {
        mp4 = new File(folder, "source clip.mp4");
        VideoSite.makeClip(mp4, "176x144", 1);
        flv = new File(folder, "source clip.flv");
        VideoSite.makeClip(flv, "160x120", 1);
    }

    @BeforeEach
    public void initialize() throws Exception {
        manager = JigiyLibraryManagerFactory.getInstance(0);
        manager.initialize();
        listener = events.as(MediaConverterListener.class);
    }

    /**
     * The streams of a file, one line each: type,width,height or type.
     */
    private String streams(File file) throws Exception {
        // With csv=p=0 no section names are printed; the output is read to the end before waitFor,
        // so a full pipe cannot block ffprobe.
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height",
                "-of", "csv=p=0", file.getPath()).start();
        String out = new String(ffprobe.getInputStream().readAllBytes()).trim();
        // A non-zero exit means ffprobe could not read the output file.
        assertEquals(0, ffprobe.waitFor());
        return out;
    }

    @Test
    public void mpgKeepsTheSourceSize() throws Exception {
        File out = new File(folder, "full.mpg");
        manager.executeMediaConversion(mp4.getPath(), out.getPath(), listener);
        // the first finish is the size probe's, the second the conversion's
        assertEquals("onConversionFinished[\"" + mp4.getPath() + "\"]", events.await("onConversionFinished", 2));
        // The 176x144 source must come out the same size, followed by its audio stream.
        assertEquals("video,176,144\naudio", streams(out));

        // ffmpeg ends an flv's size with a comma
        File fromFlv = new File(folder, "fromflv.mpg");
        manager.executeMediaConversion(flv.getPath(), fromFlv.getPath(), listener);
        // Counts carry over within the test: two finishes from the first file plus the probe's and
        // conversion's for this one make four.
        events.await("onConversionFinished", 4);
        assertEquals("video,160,120\naudio", streams(fromFlv));
    }

    @Test
    public void flvToMp4GivesTheMobileSize() throws Exception {
        File out = new File(folder, "mobile.mp4");
        manager.executeMediaConversion(flv.getPath(), out.getPath(), listener);
        events.await("onConversionFinished");
        // A 160x120 flv comes out as 320x240.
        assertEquals("video,320,240\naudio", streams(out));
    }

    @Test
    public void mp4ToMp3GivesAudio() throws Exception {
        File out = new File(folder, "sound.mp3");
        manager.executeMediaConversion(mp4.getPath(), out.getPath(), listener);
        events.await("onConversionFinished");
        // Only an audio stream remains.
        assertEquals("audio", streams(out));
    }

    @Test
    public void metaDataHoldsTheVideoAndAudioLines() throws Exception {
        manager.fetchMetaData(flv.getPath(), listener);
        String meta = events.await("onFileMetaParseComplete");
        // The event text doubles as the assertion message, so a failure shows the whole parsed
        // metadata.
        assertTrue(meta.startsWith("onFileMetaParseComplete[" + flv.getPath() + ", Video: flv1, yuv420p, 160x120, "), meta);
        assertTrue(meta.contains("\nAudio: mp3, "), meta);
    }

    @Test
    public void unsupportedOutputIsRefused() {
        // Refused synchronously by the call itself, with no events needed.
        assertThrows(UnsupportedFormatException.class,
                () -> manager.executeMediaConversion(mp4.getPath(), new File(folder, "out.avi").getPath(), listener));
    }

    @Test
    public void cancelARunningConversion() throws Exception {
        File longClip = new File(folder, "long.flv");
        // 300 seconds at 640x480, long enough that the conversion is still running when the cancel
        // arrives.
        VideoSite.makeClip(longClip, "640x480", 300);
        manager.executeMediaConversion(longClip.getPath(), new File(folder, "long.mp4").getPath(), listener);
        // Waiting for progress makes the cancel hit a conversion already under way.
        events.await("onMediaConverterProgress");
        manager.cancelConversion(longClip.getPath());
        assertEquals("onConversionCancelled[\"" + longClip.getPath() + "\"]", events.await("onConversionCancelled"));
        assertEquals(0, events.count("onConversionFinished"));

        // cancelled while the size probe runs: the conversion never starts
        File early = new File(folder, "early.mpg");
        manager.executeMediaConversion(mp4.getPath(), early.getPath(), listener);
        // Cancelled at once, while the size probe for the mpg is still running.
        manager.cancelConversion(mp4.getPath());
        assertEquals("onConversionCancelled[\"" + mp4.getPath() + "\"]", events.await("onConversionCancelled", 2));
        // The probe still reports its metadata before the outcome is checked.
        events.await("onFileMetaParseComplete");
        // Gives a wrongly started conversion a second to show itself in the events.
        Thread.sleep(1000);
        // Two starts in all: the long clip's conversion and the mpg's probe; a third would mean
        // the cancelled conversion began.
        assertEquals(2, events.count("onConversionStarted"));
        // No output file is written.
        assertFalse(early.exists());
    }
}
