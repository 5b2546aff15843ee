package com.evnonex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Gallery;

import com.evnonex.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class EffectsTest extends AppTestCase {

    private String applyAndSave(File clip, int effect) throws Exception {
        Intent intent = new Intent(app, Effects.class).putExtra("videoPath", clip.getPath()).putExtra("videoDuration", "2");
        Effects screen = Robolectric.buildActivity(Effects.class, intent).setup().get();
        Gallery gallery = screen.findViewById(R.id.effectsGallery);
        gallery.performItemClick(null, effect, effect);
        waitFor("the effect to render", () -> latestDialog() != null && !latestDialog().isShowing());
        screen.findViewById(R.id.btn_save).performClick();
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getResultIntent().getStringExtra("videoPath");
    }

    @Test
    public void anEffectRendersANewVideoWithItsLook() throws Exception {
        File clip = clip("colour.mp4", 160, 120, 2);
        File result = new File(applyAndSave(clip, 1));

        assertNotEquals(clip, result);
        assertTrue(result.getPath().contains("/VideoEditor/Effects/"));
        assertEquals(duration(clip), duration(result), 0.2);
        assertTrue(signal(clip, "SATAVG") > 20);
        assertEquals(0, signal(result, "SATAVG"), 1);
    }

    @Test
    public void originalReturnsTheInput() throws Exception {
        File clip = clip("plain.mp4", 160, 120, 2);
        assertEquals(clip.getPath(), applyAndSave(clip, 0));
    }
}
