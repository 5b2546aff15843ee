/*
 * Checks where the category screen sends each picked file. A video goes to EditScreen, while an
 * audio file or a media-store audio Uri goes to AudioEditor as a file path. A non-media file is
 * refused with a toast, and the merger button opens the video grid. The fields hold the screen and
 * its shadow so the pick helpers can drive them.
 */
package com.evnonex.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.evnonex.AppTestCase;
import com.evnonex.videoeditor.EditScreen;
import com.evnonex.videoeditor.R;
import com.evnonex.videomerge.ShowVideoInGrid;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

public class EditCategoryTest extends AppTestCase {

    private EditCategory screen;
    private ShadowActivity shadow;

    private Intent pick(int button, File file) {
        return pick(button, Uri.fromFile(file));
    }

    /**
     * Clicks a button, answers the picker it started with RESULT_OK and the given Uri, and returns
     * whatever the screen started next, or null if it started nothing. The picker must be taken
     * off the started-activity queue first, or the second getNextStartedActivity call would return
     * it.
     */
    private Intent pick(int button, Uri uri) {
        // pass(1100) comes before every click on this screen, including the merger click further
        // down.
        pass(1100);
        screen.findViewById(button).performClick();
        Intent picker = shadow.getNextStartedActivity();
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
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
        // An empty text file leads to no started editor, only the toast.
        assertEquals(null, pick(R.id.btnEditor, notes));
        assertEquals("unsupported media file", latestToast());

        File song = tone("pick.mp3", 1);
        Intent audio = pick(R.id.btnAudio, song);
        assertEquals(AudioEditor.class.getName(), audio.getComponent().getClassName());
        assertEquals(song.getPath(), audio.getStringExtra("audioPath"));

        // A song the media store has indexed, picked by its media Uri.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "indexed.mp3");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        Uri indexed = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        File stored;
        // The DATA column gives the file path the media store assigned to the new row. The song is
        // then copied there, so the Uri and the file agree.
        try (Cursor row = app.getContentResolver().query(indexed, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            stored = new File(row.getString(0));
        }
        // Files.copy creates no parent folders and refuses an existing target. The folder is made
        // first, and the target path must not exist yet.
        stored.getParentFile().mkdirs();
        Files.copy(song.toPath(), stored.toPath());
        knowMedia(stored, 1, null);
        assertEquals(stored.getPath(), pick(R.id.btnAudio, indexed).getStringExtra("audioPath"));

        pass(1100);
        screen.findViewById(R.id.btnMerger).performClick();
        assertEquals(ShowVideoInGrid.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
