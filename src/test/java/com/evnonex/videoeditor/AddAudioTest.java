/*
 * Runs the add-audio screen on a video and a sound file and checks the muxed output in
 * VideoEditor/MuxAudio. When the sound file is missing, it checks for the error dialog and an
 * empty output folder instead.
 */
package com.evnonex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evnonex.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class AddAudioTest extends AppTestCase {

    /**
     * The duration extra is the string "3", and save is clicked straight after setup, so each test
     * only waits for the outcome.
     */
    private AddAudio open(File video, File audio) {
        Intent intent = new Intent(app, AddAudio.class).putExtra("videoPath", video.getPath())
                .putExtra("videoDuration", "3").putExtra("audioPath", audio.getPath());
        AddAudio screen = Robolectric.buildActivity(AddAudio.class, intent).setup().get();
        screen.findViewById(R.id.btn_save).performClick();
        return screen;
    }

    @Test
    public void theVideoGetsThePickedSound() throws Exception {
        File video = clip("silent.mp4", 176, 144, 3);
        // ffmpeg copies the clip without its audio track (-an with stream copy), giving a silent
        // video to add sound to.
        run("ffmpeg", "-v", "error", "-y", "-i", video.getPath(), "-an", "-c", "copy", new File(sdcard, "mute.mp4").getPath());
        File mute = new File(sdcard, "mute.mp4");
        knowMedia(mute, 3, null);
        AddAudio screen = open(mute, tone("song.mp3", 5));
        waitFor("the mixed video", screen::isFinishing);

        File result = new File(shadowOf(screen).getResultIntent().getStringExtra("videoPath"));
        assertTrue(result.getPath().contains("/VideoEditor/MuxAudio/"));
        assertEquals("176\n144", probe(result, "stream=width,height", "v"));
        assertEquals("audio", probe(result, "stream=codec_type", "a"));
        // The 5-second song is expected to be cut to the 3-second video, within 0.3 s.
        assertEquals(3.0, duration(result), 0.3);
    }

    @Test
    public void aMissingAudioShowsTheErrorDialogAndLeavesNoOutput() throws Exception {
        File lost = new File(sdcard, "lost.mp3");
        // The media is registered with a 5-second length, but the file itself is never written.
        knowMedia(lost, 5, null);
        AddAudio screen = open(clip("base.mp4", 160, 120, 2), lost);
        waitForErrorDialog();

        assertTrue(files(new File(sdcard, "VideoEditor/MuxAudio")).isEmpty());
        assertFalse(screen.isFinishing());
    }
}
