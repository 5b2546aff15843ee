/*
 * Runs the square screen end to end. A wide clip is padded into a square video with its audio
 * kept, and a picked colour fills the padding. A clip that is already square comes back untouched
 * with a toast. Results are checked by probing and cropping the output video.
 */
package com.evnonex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.evnonex.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class VideoSquareTest extends AppTestCase {

    /**
     * Saves the square with the default background.
     */
    private VideoSquare squareOf(File clip) {
        return squareOf(clip, false);
    }

    /** Saves the square, first taking the colour picker's own colour (green) when asked. */
    private VideoSquare squareOf(File clip, boolean pickColour) {
        // The duration extra is passed as a string.
        Intent intent = new Intent(app, VideoSquare.class).putExtra("videoPath", clip.getPath()).putExtra("videoDuration", "2");
        VideoSquare screen = Robolectric.buildActivity(VideoSquare.class, intent).setup().get();
        if (pickColour) {
            screen.findViewById(R.id.fab_paint).performClick();
            ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The dialog hands the colour on through the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        screen.findViewById(R.id.btn_save).performClick();
        return screen;
    }

    @Test
    public void aWideClipBecomesASquareVideo() throws Exception {
        File clip = clip("wide.mp4", 320, 240, 2);
        VideoSquare screen = squareOf(clip);
        waitFor("the square video", screen::isFinishing);

        File result = new File(shadowOf(screen).getResultIntent().getStringExtra("videoPath"));
        assertTrue(result.getPath().contains("/VideoEditor/VideoSquare/"));
        // A 320 by 240 clip grows to 320 by 320; the probe prints width and height on separate
        // lines.
        assertEquals("320\n320", probe(result, "stream=width,height", "v"));
        assertEquals("audio", probe(result, "stream=codec_type", "a"));
        assertEquals(2.0, duration(result), 0.3);
        // No temp folder is left under VideoSquare after the screen finishes.
        assertFalse(new File(sdcard, "VideoEditor/VideoSquare/temp").exists());
    }

    @Test
    public void thePickedColourFillsTheSquareAroundTheVideo() throws Exception {
        File clip = clip("wide.mp4", 320, 240, 2);
        VideoSquare screen = squareOf(clip, true);
        waitFor("the square video", screen::isFinishing);

        File result = new File(shadowOf(screen).getResultIntent().getStringExtra("videoPath"));
        // The band above the picture, in green's YUV: U 54, V 34 (the bundled background is grey).
        File band = new File(sdcard, "band.mp4");
        // Keeps only the top 30 rows of the 320-row frame, which has 80 rows more than the 240-row
        // picture.
        run("ffmpeg", "-v", "error", "-y", "-i", result.getPath(), "-vf", "crop=320:30:0:0", band.getPath());
        assertEquals(54, signal(band, "UAVG"), 5);
        assertEquals(34, signal(band, "VAVG"), 5);
    }

    @Test
    public void aSquareClipIsReturnedAsItIs() throws Exception {
        File clip = clip("square.mp4", 160, 160, 1);
        VideoSquare screen = squareOf(clip);
        waitFor("the answer", screen::isFinishing);

        // A 160 by 160 clip needs no padding: the screen only shows this toast and returns the
        // input path.
        assertEquals("Video already in square..", latestToast());
        assertEquals(clip.getPath(), shadowOf(screen).getResultIntent().getStringExtra("videoPath"));
    }
}
