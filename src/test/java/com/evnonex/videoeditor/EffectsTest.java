/*
 * Checks the effects screen in four ways. A chosen effect must render a new video into
 * VideoEditor/Effects, and the original effect must hand back the input path. A render with no
 * input must show the error dialog. Every effect's output must differ visibly, by ffmpeg's PSNR,
 * both from a plain render and from every other effect.
 */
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
        // Position and id are both the effect index, and index 0 is the original look.
        gallery.performItemClick(null, effect, effect);
        // The render counts as done once a dialog exists and is no longer showing.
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
        // Effect 1 must drain the colour. The source's average saturation is above 20, and the
        // result's must be within 1 of zero.
        assertEquals(0, signal(result, "SATAVG"), 1);
    }

    @Test
    public void originalReturnsTheInput() throws Exception {
        File clip = clip("plain.mp4", 160, 120, 2);
        assertEquals(clip.getPath(), applyAndSave(clip, 0));
    }

    @Test
    public void aRenderThatCannotStartShowsTheErrorDialog() throws Exception {
        // No videoPath extra is given, so the render has no input.
        Effects screen = Robolectric.buildActivity(Effects.class, new Intent(app, Effects.class)).setup().get();
        ((Gallery) screen.findViewById(R.id.effectsGallery)).performItemClick(null, 1, 1);
        waitForErrorDialog();
    }

    /** The picture difference between two videos, as ffmpeg's average PSNR (inf when equal). */
    private static double psnr(File a, File b) throws Exception {
        String output = run("ffmpeg", "-i", a.getPath(), "-i", b.getPath(), "-lavfi", "psnr", "-f", "null", "-");
        // Takes the text after the last "average:" (8 characters) up to the next space. For output
        // ending "average:28.51 min:…" this yields 28.51.
        String average = output.substring(output.lastIndexOf("average:") + 8).split(" ")[0];
        return average.equals("inf") ? Double.POSITIVE_INFINITY : Double.parseDouble(average);
    }

    @Test
    public void everyEffectHasAVisibleLookOfItsOwn() throws Exception {
        File clip = clip("looks.mp4", 160, 120, 1);
        Effects screen = Robolectric.buildActivity(Effects.class,
                new Intent(app, Effects.class).putExtra("videoPath", clip.getPath())).setup().get();
        File plain = new File(sdcard, "plain-look.mp4");
        // effects returns an argument list that run executes directly. The "original" name gives
        // the reference render.
        run(screen.effects(clip.getPath(), "original", 2, "", plain.getPath()).toArray(new String[0]));
        java.util.List<File> looks = new java.util.ArrayList<>();
        for (String name : screen.effectName) {
            if (!name.equals("original")) {
                File look = new File(sdcard, name + ".mp4");
                run(screen.effects(clip.getPath(), name, 2, "", look.getPath()).toArray(new String[0]));
                // A lower PSNR means more difference. Each look must score below 35 against the
                // plain render and below 40 against every earlier look, so each pair of effects is
                // compared once.
                assertTrue(name, psnr(plain, look) < 35);
                for (File other : looks) {
                    assertTrue(name + " looks like " + other.getName(), psnr(other, look) < 40);
                }
                looks.add(look);
            }
        }
    }
}
