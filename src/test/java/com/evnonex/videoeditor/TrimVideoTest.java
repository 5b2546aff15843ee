/*
 * Drives the trim screen through three cases. A chosen range becomes a new clip under
 * VideoEditor/VideoTrimmer, and a missing input file ends in the error dialog with no output. A
 * screen opened without a path shows the error dialog yet stays open. Each case clicks save and
 * then waits on the finishing flag or on the error dialog.
 */
package com.evnonex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.evnonex.AppTestCase;
import com.evnonex.videoeditor.utils.RangeSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

public class TrimVideoTest extends AppTestCase {

    /**
     * Opens the trim screen on a path and plays the part of the video view: the length is set
     * before the prepared callback is fired, so the screen sees durationMs when that callback
     * runs.
     */
    private TrimVideo open(String videoPath, int durationMs) {
        Intent intent = new Intent(app, TrimVideo.class).putExtra("videoPath", videoPath);
        TrimVideo screen = Robolectric.buildActivity(TrimVideo.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.videoView1));
        video.setDuration(durationMs);
        video.getOnPreparedListener().onPrepared(null);
        return screen;
    }

    @Test
    public void trimsTheChosenRangeIntoANewClip() throws Exception {
        File clip = clip("six.mp4", 160, 120, 6);
        TrimVideo screen = open(clip.getPath(), 6000);
        RelativeLayout rangeView = screen.findViewById(R.id.rangeView);
        // Thumbs dragged to 1.5/6 and 4.5/6 of the bar select 1.5 s to 4.5 s of the six-second
        // clip, so the trimmed clip should last 3 s.
        drag((RangeSeekBar<?>) rangeView.getChildAt(0), 1.5 / 6, 4.5 / 6);

        screen.findViewById(R.id.btn_save).performClick();
        waitFor("the trimmed clip", screen::isFinishing);

        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        File trimmed = new File(result.getStringExtra("videoPath"));
        assertTrue(trimmed.getPath().contains("/VideoEditor/VideoTrimmer/"));
        assertEquals(3.0, duration(trimmed), 0.3);
    }

    @Test
    public void aMissingInputShowsTheErrorDialogAndLeavesNoOutput() throws Exception {
        TrimVideo screen = open(new File(sdcard, "gone.mp4").getPath(), 6000);
        screen.findViewById(R.id.btn_save).performClick();
        waitForErrorDialog();

        assertTrue(files(new File(sdcard, "VideoEditor/VideoTrimmer")).isEmpty());
        withText(latestDialog().getWindow().getDecorView(), "Exit").performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTrimThatCannotStartShowsTheErrorDialog() throws Exception {
        // No videoPath extra is passed here, so the trim has no input to start from.
        TrimVideo screen = Robolectric.buildActivity(TrimVideo.class, new Intent(app, TrimVideo.class)).setup().get();
        screen.findViewById(R.id.btn_save).performClick();
        waitForErrorDialog();
        assertFalse(screen.isFinishing());
    }
}
