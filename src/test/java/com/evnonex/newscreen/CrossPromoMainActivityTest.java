/*
 * Exercises the cross-promotion home screen against a local HTTP server that serves promo files
 * from a folder. The tests cover the grid of other apps with its store links, the start button,
 * and the exit dialog with its second list. They also cover a pushed banner whose install is
 * tracked through a package broadcast, and a list missing a key. Each test starts its own server
 * through serve, and stopServer shuts it down after the test.
 */
package com.evnonex.newscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evnonex.AppTestCase;
import com.evnonex.category.EditCategory;
import com.evnonex.videoeditor.R;
import com.evnonex.videoeditor.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class CrossPromoMainActivityTest extends AppTestCase {

    private Process server;

    /** Serves a folder as the promo server, on this machine. */
    private void serve(File folder) throws Exception {
        File log = new File(sdcard, "promo-server.log");
        // Runs Python's built-in http.server on port 80, bound to loopback. The -u flag unbuffers
        // its output so the "Serving HTTP" line reaches the log file as soon as it is printed, and
        // stderr goes to the same log.
        server = new ProcessBuilder("python3", "-u", "-m", "http.server", "80", "--bind", "127.0.0.1",
                "--directory", folder.getPath()).redirectErrorStream(true).redirectOutput(log).start();
        // Polls up to 100 times at 100 ms, about ten seconds, and stops early if the process dies.
        // On failure the log text goes into the message.
        for (int i = 0; i < 100 && server.isAlive(); i++) {
            if (new String(Files.readAllBytes(log.toPath())).startsWith("Serving HTTP")) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the promo server did not start: " + new String(Files.readAllBytes(log.toPath())));
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            // Child processes are stopped before the server itself. waitFor holds until the
            // process has exited, so the next test can bind port 80 again.
            server.descendants().forEach(ProcessHandle::destroy);
            server.destroy();
            server.waitFor();
        }
    }

    private CrossPromoMainActivity home(Intent intent) {
        return Robolectric.buildActivity(CrossPromoMainActivity.class, intent).setup().get();
    }

    @Test
    public void gridListsOtherAppsAndBackOffersTheDialogList() throws Exception {
        serve(new File("stubs/promo"));
        CrossPromoMainActivity home = home(new Intent(app, CrossPromoMainActivity.class));
        RecyclerView grid = home.findViewById(R.id.recycler_view_crosspromtion);
        // Children with a non-zero height show that the grid has been filled and laid out, not
        // only created.
        waitFor("the promo grid", () -> grid.getChildCount() > 0 && grid.getChildAt(0).getHeight() > 0);
        assertEquals(Arrays.asList("Photo Collage", "Slideshow Maker", "Music Cutter"), texts(grid));
        ShadowActivity shadow = shadowOf(home);

        tap(withText(grid, "Slideshow Maker"));
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.slideshow", store.getDataString());

        home.findViewById(R.id.start).performClick();
        assertEquals(EditCategory.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // With dialog items present, back does not leave at once. It shows an exit dialog whose
        // own list fills later, and only its yes button finishes the screen.
        home.onBackPressed();
        Dialog exit = latestDialog();
        assertTrue(exit.isShowing());
        waitFor("the dialog list", () -> !texts(exit.findViewById(R.id.recycler)).isEmpty());
        assertEquals(Arrays.asList("Video Compressor", "Screen Recorder"), texts(exit.findViewById(R.id.recycler)));
        assertFalse(home.isFinishing());
        exit.findViewById(R.id.btnYes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pushBannerIsShownAndItsInstallIsCounted() throws Exception {
        serve(new File("stubs/promo"));
        // The two extras mark a push-launched start with a package name and a banner image.
        CrossPromoMainActivity home = home(new Intent(app, CrossPromoMainActivity.class)
                .putExtra(AppUtils.APP_PACKAGE_NAME, "com.example.recorder")
                .putExtra(AppUtils.APP_BANNER_URL, "http://promo.example/banner.png"));
        SharedPreferences push = app.getSharedPreferences(AppUtils.FCM_CROSS_PROMO_PREF, Context.MODE_PRIVATE);
        waitFor("the banner", () -> latestDialog() != null
                && latestDialog().findViewById(R.id.ad_close).getVisibility() == View.VISIBLE);
        assertTrue(latestDialog().isShowing());
        assertEquals("com.example.recorder", push.getString("appPackageNameFromFCM", null));

        // An install of some other package leaves the stored package untouched. Only the matching
        // package clears it and writes a FirebaseAnalytics log naming it. pass(10) lets each
        // broadcast be delivered.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        pass(10);
        assertEquals("com.example.recorder", push.getString("appPackageNameFromFCM", null));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.recorder")));
        pass(10);
        assertNull(push.getString("appPackageNameFromFCM", null));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("com.example.recorder"));
        assertFalse(home.isFinishing());
    }

    @Test
    public void aListMissingAKeyGivesNoGridAndBackLeaves() throws Exception {
        File folder = new File(sdcard, "promo");
        File list = new File(folder, "mobilestores/cross_promo_videoapps/cross_promo_videoapps_firstscreen.json");
        list.getParentFile().mkdirs();
        // The only item has no icon entry, and the dialog array is empty.
        Files.write(list.toPath(), ("{\"item_array\": [{\"app_name\": \"No Icon\", \"app_package\": \"com.example.a\"}],"
                + " \"item_array_dialog\": []}").getBytes());
        serve(folder);
        CrossPromoMainActivity home = home(new Intent(app, CrossPromoMainActivity.class));
        // The screen stores the fetched list under jsonstring in the string preferences, so this
        // waits until the download is done. The extra 500 ms gives the grid time to react.
        waitFor("the list", () -> app.getSharedPreferences("string", Context.MODE_PRIVATE).contains("jsonstring"));
        pass(500);

        assertEquals(0, ((RecyclerView) home.findViewById(R.id.recycler_view_crosspromtion)).getChildCount());
        // With this list, back finishes the screen without an exit dialog.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
