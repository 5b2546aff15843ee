package com.evnonex.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evnonex.AppTestCase;
import com.evnonex.videoeditor.EditScreen;
import com.evnonex.videoeditor.R;
import com.evnonex.videomerge.ShowVideoInGrid;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

public class EditCategoryTest extends AppTestCase {

    private EditCategory screen;
    private ShadowActivity shadow;

    private Intent pick(int button, File file) {
        pass(1100);
        screen.findViewById(button).performClick();
        Intent picker = shadow.getNextStartedActivity();
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return shadow.getNextStartedActivity();
    }

    @Test
    public void picksOpenTheirEditors() throws Exception {
        screen = Robolectric.buildActivity(EditCategory.class).setup().get();
        shadow = shadowOf(screen);

        File clip = clip("pick.mp4", 160, 120, 1);
        Intent editor = pick(R.id.btnEditor, clip);
        assertEquals(EditScreen.class.getName(), editor.getComponent().getClassName());
        assertEquals(clip.getPath(), editor.getStringExtra("videoPath"));

        File notes = new File(sdcard, "notes.txt");
        notes.createNewFile();
        assertEquals(null, pick(R.id.btnEditor, notes));
        assertEquals("unsupported media file", latestToast());

        File song = tone("pick.mp3", 1);
        Intent audio = pick(R.id.btnAudio, song);
        assertEquals(AudioEditor.class.getName(), audio.getComponent().getClassName());
        assertEquals(song.getPath(), audio.getStringExtra("audioPath"));

        pass(1100);
        screen.findViewById(R.id.btnMerger).performClick();
        assertEquals(ShowVideoInGrid.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
