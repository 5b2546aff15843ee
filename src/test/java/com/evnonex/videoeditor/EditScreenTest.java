/*
 * Checks that the edit hub hands its current video to each tool screen. A result from the
 * add-audio screen then replaces that video for later tools. A second test checks that an audio
 * pick with a web Uri is refused.
 */
package com.evnonex.videoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import com.evnonex.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

public class EditScreenTest extends AppTestCase {

    @Test
    public void eachToolWorksOnTheLastResult() throws Exception {
        File clip = clip("hub.mp4", 160, 120, 3);
        EditScreen hub = Robolectric.buildActivity(EditScreen.class,
                new Intent(app, EditScreen.class).putExtra("videoPath", clip.getPath())).setup().get();
        ShadowActivity shadow = shadowOf(hub);
        // The two arrays are paired by index, so each button and its expected tool class must stay
        // in the same position.
        int[] buttons = {R.id.btnTrim, R.id.btnEffects, R.id.btnWatermark, R.id.btnExtractImages, R.id.btnSquare};
        Class<?>[] tools = {TrimVideo.class, Effects.class, WaterMark.class, ExtractImages.class, VideoSquare.class};
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            Intent started = shadow.getNextStartedActivity();
            assertEquals(tools[i].getName(), started.getComponent().getClassName());
            assertEquals(clip.getPath(), started.getStringExtra("videoPath"));
            // The duration goes out as the string "3", matching the 3-second clip.
            assertEquals("3", started.getStringExtra("videoDuration"));
        }

        hub.findViewById(R.id.btnAddAudio).performClick();
        Intent pick = shadow.getNextStartedActivity();
        // Add audio first opens a picker for any audio type, and the picker's result is what
        // starts AddAudio.
        assertEquals("audio/*", pick.getType());
        File song = tone("pick.mp3", 2);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        Intent addAudio = shadow.getNextStartedActivity();
        assertEquals(AddAudio.class.getName(), addAudio.getComponent().getClassName());
        assertEquals(song.getPath(), addAudio.getStringExtra("audioPath"));
        assertEquals(clip.getPath(), addAudio.getStringExtra("videoPath"));

        // The returned path need not exist. The hub shows it in its video view and passes it on,
        // as the Effects click below confirms.
        shadow.receiveResult(addAudio, Activity.RESULT_OK, new Intent().putExtra("videoPath", "/sdcard/next.mp4"));
        assertEquals("/sdcard/next.mp4", shadowOf((VideoView) hub.findViewById(R.id.editVideo)).getVideoPath());
        hub.findViewById(R.id.btnEffects).performClick();
        assertEquals("/sdcard/next.mp4", shadow.getNextStartedActivity().getStringExtra("videoPath"));
    }

    @Test
    public void anAudioPickWithNoFileBehindItIsRefused() {
        EditScreen hub = Robolectric.buildActivity(EditScreen.class,
                new Intent(app, EditScreen.class).putExtra("videoPath", "/sdcard/a.mp4")).setup().get();
        hub.findViewById(R.id.btnAddAudio).performClick();
        ShadowActivity shadow = shadowOf(hub);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("http://example.invalid/song.mp3")));
        assertEquals("unsupported media file", latestToast());
        assertEquals(null, shadow.getNextStartedActivity());
    }
}
