/*
 * Checks the merge grid: two picked clips are joined into one video that the player screen opens,
 * and saving with nothing picked only shows a toast. Picking is simulated by clicking the add
 * button and feeding the started intent's result back with a file URI.
 */
package com.evnonex.videomerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.VideoView;

import com.evnonex.AppTestCase;
import com.evnonex.videoeditor.R;
import com.facebook.android.VideoWithNativeAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

public class ShowVideoInGridTest extends AppTestCase {

    @Test
    public void pickedClipsMergeIntoOneAndPlay() throws Exception {
        ShowVideoInGrid grid = Robolectric.buildActivity(ShowVideoInGrid.class).setup().get();
        ShadowActivity shadow = shadowOf(grid);
        // Each click starts a picker, and receiveResult answers it with the clip's file URI as
        // data.
        for (File clip : new File[]{clip("first.mp4", 160, 120, 2), clip("second.mp4", 160, 120, 3)}) {
            pass(1100);
            grid.findViewById(R.id.fab).performClick();
            shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(clip)));
        }
        assertEquals(2, ((GridView) grid.findViewById(R.id.gridView1)).getAdapter().getCount());

        pass(1100);
        grid.findViewById(R.id.btn_save).performClick();
        // The test waits until the merge has started the player activity.
        waitFor("the merged video", () -> shadow.peekNextStartedActivity() != null);
        Intent player = shadow.getNextStartedActivity();
        assertEquals(VideoWithNativeAd.class.getName(), player.getComponent().getClassName());
        File merged = new File(player.getStringExtra("filepath"));
        // Clips of two and three seconds joined give five seconds.
        assertEquals(5.0, duration(merged), 0.3);

        VideoWithNativeAd screen = Robolectric.buildActivity(VideoWithNativeAd.class, player).setup().get();
        // The player screen plays the path passed as the filepath extra.
        assertEquals(merged.getPath(), shadowOf((VideoView) screen.findViewById(R.id.mergedVideo)).getVideoPath());
    }

    @Test
    public void savingWithNoVideoAsksForOne() {
        ShowVideoInGrid grid = Robolectric.buildActivity(ShowVideoInGrid.class).setup().get();
        grid.findViewById(R.id.btn_save).performClick();
        assertEquals("Please select atleast one video...", latestToast());
        // No clip means no merge, so nothing is started.
        assertNull(shadowOf(grid).getNextStartedActivity());
    }
}
