package com.evnonex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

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

    @Test
    public void typedTextIsRenderedOverTheVideo() throws Exception {
        File clip = clip("marked.mp4", 320, 240, 2);
        WaterMark screen = open(clip);
        screen.findViewById(R.id.text).performClick();
        ((EditText) screen.findViewById(R.id.EditTextCenter)).setText("Hello");
        screen.findViewById(R.id.ok).performClick();
        screen.findViewById(R.id.size).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        screen.findViewById(R.id.done).performClick();
        waitFor("the watermarked video", screen::isFinishing);

        File result = new File(shadowOf(screen).getResultIntent().getStringExtra("videoPath"));
        assertTrue(result.getPath().contains("/VideoEditor/Watermark/"));
        assertEquals(duration(clip), duration(result), 0.2);
        assertEquals("320\n240", probe(result, "stream=width,height", "v"));
        assertEquals("audio", probe(result, "stream=codec_type", "a"));
        // The white text brightens the middle of the picture.
        String crop = "crop=80:24:120:108";
        assertTrue(brightness(result, crop) > brightness(clip, crop) + 5);
    }

    private static double brightness(File video, String crop) throws Exception {
        File part = new File(video.getParent(), "part-" + video.getName());
        run("ffmpeg", "-v", "error", "-y", "-i", video.getPath(), "-vf", crop, part.getPath());
        return signal(part, "YAVG");
    }

    @Test
    public void emptyTextAsksForAWatermark() throws Exception {
        WaterMark screen = open(clip("empty.mp4", 160, 120, 1));
        screen.findViewById(R.id.done).performClick();
        assertEquals("please add watermark..", latestToast());
        assertFalse(screen.isFinishing());
    }
}
