/*
 * Burns projects through the MediaBurner from library manager instance 0, recording every listener
 * call as text through a Recorder proxy. Each project is named by the string passed first to every
 * call, and its listener is registered right after the project is created. One test adds two empty
 * files from a temporary folder and burns, then checks event positions and counts. The other adds
 * a missing file and cancels, then adds a file that is deleted before burning and expects a
 * burning error.
 */
package com.gt.jigiy.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gt.jgloss.jmediaburner.ProjectType;
import com.gt.jigiy.core.mediaburning.MediaBurner;
import com.gt.jigiy.core.mediaburning.events.MediaBurnerListener;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Burning through the MediaBurner that the library manager hands out.
 */
public class MediaBurnerTest {

    @TempDir
    File folder;
    /**
     * Each test instance fetches the burner again from getInstance(0) and gets its own Recorder,
     * so event lists never mix between tests.
     */
    private final MediaBurner burner = JigiyLibraryManagerFactory.getInstance(0).getMediaBurningExtentionModule();
    private final Recorder listener = new Recorder();

    @Test
    public void projectWithTwoFilesBurns() throws Exception {
        burner.createNewProject("w1", ProjectType.VIDEO_DVD, "mydvd");
        burner.registerMediaBurnerListener("w1", listener.as(MediaBurnerListener.class));
        File first = new File(folder, "a.mp4");
        File second = new File(folder, "b.mp4");
        // Zero-length files are enough, since the files only need to exist when added and when
        // burned.
        first.createNewFile();
        second.createNewFile();
        burner.addFileToBurningProject("w1", first.getPath());
        burner.addFileToBurningProject("w1", second.getPath());
        burner.burnVideoDVD("w1", "D", 2);

        listener.await("onCompleteProjectFinished");
        // Checked by position, so exactly two events must be recorded before the project start.
        assertEquals("onCompleteProjectStarted[mydvd]", listener.events.get(2));
        // Counted by prefix; two authoring starts are expected for this two-file project.
        assertEquals(2, listener.count("onAuthoingStarted"));
        // The drive and region passed to burnVideoDVD ("D", 2) must reach the progress event.
        assertTrue(listener.events.contains("onBurningProgress[mydvd, drive D, region 2]"));
        assertEquals(0, listener.count("onProjectCancelled"));
    }

    @Test
    public void missingFileAndCancel() throws Exception {
        burner.createNewProject("w2", ProjectType.VIDEO_DVD, "other");
        burner.registerMediaBurnerListener("w2", listener.as(MediaBurnerListener.class));
        String missing = new File(folder, "gone.mp4").getPath();
        burner.addFileToBurningProject("w2", missing);
        burner.cancelBurning("w2", "other");

        // The add error is the very first event; only the prefix is fixed because a message
        // follows the path.
        assertTrue(listener.events.get(0).startsWith("onAddFileError[" + missing + ", "));
        // The cancel lands as the third recorded event.
        assertEquals("onCompleteProjectCancelled[other]", listener.events.get(2));

        File deleted = new File(folder, "deleted.mp4");
        deleted.createNewFile();
        burner.addFileToBurningProject("w2", deleted.getPath());
        // The file exists when added but is gone when burning reads it, so the failure comes from
        // burning rather than adding.
        deleted.delete();
        burner.burnVideoDVD("w2", "D", 0);
        // await returns the first matching event, whose first argument must be the project name.
        assertTrue(listener.await("onBurningError").startsWith("onBurningError[other, "));
    }
}
