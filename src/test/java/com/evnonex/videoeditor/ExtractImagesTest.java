/*
 * Checks that saving on the frame-extraction screen writes a clip's frames as PNG files into one
 * new folder under VideoEditor/ExtractImages and hands the source path back. The test opens the
 * screen on a generated clip, fires the video's prepared callback itself, clicks save and waits
 * for the screen to finish before reading the fake sdcard.
 */
package com.evnonex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.evnonex.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

public class ExtractImagesTest extends AppTestCase {

    @Test
    public void framesAreWrittenAsPngIntoAFreshFolder() throws Exception {
        File clip = clip("frames.mp4", 160, 120, 2);
        ExtractImages screen = Robolectric.buildActivity(ExtractImages.class,
                new Intent(app, ExtractImages.class).putExtra("videoPath", clip.getPath())).setup().get();
        shadowOf((VideoView) screen.findViewById(R.id.framevideoView)).getOnPreparedListener().onPrepared(null);
        screen.findViewById(R.id.btn_save).performClick();
        waitFor("the frames", screen::isFinishing);

        List<String> runs = files(new File(sdcard, "VideoEditor/ExtractImages"));
        assertEquals(1, runs.size());
        List<String> frames = files(new File(sdcard, "VideoEditor/ExtractImages/" + runs.get(0)));
        // Twenty frames come from the two-second clip, which is ten per second.
        assertEquals(20, frames.size());
        assertTrue(frames.stream().allMatch(name -> name.endsWith(".png")));
        assertEquals(clip.getPath(), shadowOf(screen).getResultIntent().getStringExtra("videoPath"));
    }
}
