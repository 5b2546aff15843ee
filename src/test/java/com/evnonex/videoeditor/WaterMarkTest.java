/*
 * Checks the watermark screen. Typed text is drawn into the video at the chosen place, and saving
 * with no text only shows a toast. Failed renders show the error dialog and can be retried, and
 * tapping the preview toggles playback. The mark helper types the text, picks a size, presses
 * align, saves and waits for the screen to finish. The change helper measures how far a cropped
 * region differs between the source and the result.
 */
package com.evnonex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;


import com.evnonex.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class WaterMarkTest extends AppTestCase {

    private WaterMark open(File clip) {
        Intent intent = new Intent(app, WaterMark.class).putExtra("videoPath", clip.getPath()).putExtra("videoDuration", "2");
        return Robolectric.buildActivity(WaterMark.class, intent).setup().get();
    }

    /**
     * Opens the text box, fills it and confirms with ok.
     */
    private static void type(WaterMark screen, String text) {
        screen.findViewById(R.id.text).performClick();
        ((EditText) screen.findViewById(R.id.EditTextCenter)).setText(text);
        screen.findViewById(R.id.ok).performClick();
    }

    private File mark(File clip, int alignPresses) throws Exception {
        WaterMark screen = open(clip);
        type(screen, "Hello");
        screen.findViewById(R.id.size).performClick();
        // Chooses the fifth entry of the size dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        for (int i = 0; i < alignPresses; i++) {
            screen.findViewById(R.id.align).performClick();
        }
        screen.findViewById(R.id.done).performClick();
        waitFor("the watermarked video", screen::isFinishing);
        return new File(shadowOf(screen).getResultIntent().getStringExtra("videoPath"));
    }

    @Test
    public void typedTextIsRenderedOverTheVideo() throws Exception {
        File clip = clip("marked.mp4", 320, 240, 2);
        File result = mark(clip, 0);
        assertTrue(result.getPath().contains("/VideoEditor/Watermark/"));
        // The result keeps the source's length within 0.2 s, its 320 by 240 size and an audio
        // stream.
        assertEquals(duration(clip), duration(result), 0.2);
        assertEquals("320\n240", probe(result, "stream=width,height", "v"));
        assertEquals("audio", probe(result, "stream=codec_type", "a"));
        // The text changes the middle of the picture.
        assertTrue(change(clip, result, "crop=80:24:120:108") > 5);
    }

    @Test
    public void alignPlacesTheTextInTheCorner() throws Exception {
        File clip = clip("corner.mp4", 320, 240, 1);
        File result = mark(clip, 1);
        // One press moves the text to the top right: the middle stays as it was.
        assertTrue(change(clip, result, "crop=80:24:120:108") < 2);
        // The 48 by 18 region, from x 165 to 213 and y 33 to 51, sits right of centre near the top
        // of the 320 by 240 frame, where the aligned text now lands.
        assertTrue(change(clip, result, "crop=48:18:165:33") > 5);
    }

    /** How much a part of the picture changed from one video to the other, on average. */
    private static double change(File before, File after, String crop) throws Exception {
        File difference = new File(after.getParent(), "difference.mp4");
        // Crops the same region from both videos and blends them in difference mode, so each pixel
        // becomes the absolute gap between them; signal then reads YAVG, the average luma of that
        // difference.
        run("ffmpeg", "-v", "error", "-y", "-i", before.getPath(), "-i", after.getPath(), "-lavfi",
                "[0:v]" + crop + "[a];[1:v]" + crop + "[b];[a][b]blend=all_mode=difference", difference.getPath());
        return signal(difference, "YAVG");
    }

    @Test
    public void emptyTextAsksForAWatermark() throws Exception {
        WaterMark screen = open(clip("empty.mp4", 160, 120, 1));
        screen.findViewById(R.id.done).performClick();
        assertEquals("please add watermark..", latestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aRenderThatCannotStartShowsTheErrorDialog() throws Exception {
        // Unlike open, no videoDuration extra is passed, and the render then cannot start.
        File clip = clip("undated.mp4", 160, 120, 1);
        WaterMark screen = Robolectric.buildActivity(WaterMark.class,
                new Intent(app, WaterMark.class).putExtra("videoPath", clip.getPath())).setup().get();
        type(screen, "Hello");
        screen.findViewById(R.id.done).performClick();
        waitForErrorDialog();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aWideVideoCanBeMarkedAgainAfterAFailedRender() throws Exception {
        File broken = new File(sdcard, "broken.mp4");
        // The file holds a line of text, not video, while knowMedia reports it with a length of 1
        // and a 720 by 480 frame, so rendering it fails.
        run("sh", "-c", "echo not a video > " + broken.getPath());
        knowMedia(broken, 1, android.graphics.Bitmap.createBitmap(720, 480, android.graphics.Bitmap.Config.ARGB_8888));
        WaterMark screen = open(broken);
        type(screen, "Hello");
        pass(100);
        // Two saves in a row must each reach the error dialog, so a failed render leaves the
        // screen ready for another try.
        for (int attempt = 0; attempt < 2; attempt++) {
            screen.findViewById(R.id.done).performClick();
            waitForErrorDialog();
            latestDialog().dismiss();
        }
        assertFalse(screen.isFinishing());
    }

    @Test
    public void tappingThePlayingVideoPausesItAndTheNextTapPlaysIt() {
        // The file is never created; only the path given to the view and its playing state are
        // checked.
        WaterMark screen = open(new File(sdcard, "tapped.mp4"));
        VideoView video = screen.findViewById(R.id.videoplay);
        video.performClick();
        assertEquals(new File(sdcard, "tapped.mp4").getPath(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        video.performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }
}
