/*
 * Drives the audio trimming screen with real sound files. Each test opens the screen on a tone,
 * marks a part and triggers a save, then checks the file in AudioEditor/Audio on the simulated SD
 * card, both its extension and its length. The last test checks that a file that cannot be read
 * closes the screen instead.
 */
package com.evnonex.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.evnonex.AppTestCase;
import com.evnonex.videoeditor.R;
import com.evnonex.videoeditor.utils.RangeSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

public class AudioEditorTest extends AppTestCase {

    /**
     * The editor is opened on the song's path. Its video view's prepared listener is then called
     * directly with a MediaPlayer already prepared on the same file.
     */
    private AudioEditor open(File song) throws Exception {
        AudioEditor screen = Robolectric.buildActivity(AudioEditor.class,
                new Intent(app, AudioEditor.class).putExtra("audioPath", song.getPath())).setup().get();
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(song.getPath());
        player.prepare();
        shadowOf((VideoView) screen.findViewById(R.id.videoView)).getOnPreparedListener().onPrepared(player);
        RelativeLayout rangeView = screen.findViewById(R.id.rangeView);
        // The range bar is the first child of rangeView, and drag gets 0 and 3.5/6 (about 0.583).
        // Every test here opens a 6-second tone and expects roughly 3 seconds to be saved.
        drag((RangeSeekBar<?>) rangeView.getChildAt(0), 0, 3.5 / 6);
        return screen;
    }

    private File saved() throws Exception {
        // Exactly one file must be in the output folder, so a test may call this only after a
        // single save; a second save would fail the size check.
        List<String> names = files(new File(sdcard, "AudioEditor/Audio"));
        assertEquals(1, names.size());
        return new File(sdcard, "AudioEditor/Audio/" + names.get(0));
    }

    @Test
    public void saveWritesTheChosenPart() throws Exception {
        AudioEditor screen = open(tone("long.mp3", 6));
        screen.findViewById(R.id.trimButton).performClick();
        waitFor("the saved audio", () -> "File saved to sdcard.".equals(latestToast()));

        File saved = saved();
        assertEquals(true, saved.getName().endsWith(".mp3"));
        assertEquals(3.0, duration(saved), 0.2);
    }

    @Test
    public void theRingtoneButtonAlsoSetsTheRingtone() throws Exception {
        AudioEditor screen = open(tone("ring.mp3", 6));
        // The button with id cancelButton is the one expected to save the part and set it as
        // ringtone. The test waits for that toast before checking both.
        screen.findViewById(R.id.cancelButton).performClick();
        waitFor("the ringtone", () -> "Set as ringtone success..".equals(latestToast()));

        assertEquals(3.0, duration(saved()), 0.2);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void aFourLetterFormatKeepsItsExtension() throws Exception {
        AudioEditor screen = open(tone("long.flac", 6));
        screen.findViewById(R.id.trimButton).performClick();
        waitFor("the saved audio", () -> "File saved to sdcard.".equals(latestToast()));

        assertTrue(saved().getName().endsWith(".flac"));
        assertEquals(3.0, duration(saved()), 0.2);
    }

    @Test
    public void anUnreadableAudioClosesTheEditorWithAMessage() {
        // No file is created at this path, and the prepared-listener step that open performs is
        // left out.
        AudioEditor screen = Robolectric.buildActivity(AudioEditor.class, new Intent(app, AudioEditor.class)
                .putExtra("audioPath", new File(sdcard, "unknown.mp3").getPath())).setup().get();
        assertEquals("unsupported media file", latestToast());
        assertTrue(screen.isFinishing());
    }
}
