package com.evnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evnonex.videoeditor.utils.RangeSeekBar;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the host gives the app as a phone would: granted storage, mounted external storage, and
 * the media facts of the clips a test makes with ffmpeg (Robolectric decodes no media itself).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;
    protected File sdcard;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric denies these until granted, and the screens check them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Mounted so code that checks the storage state goes on to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sdcard = Environment.getExternalStorageDirectory();
        // The shadow's folder may not exist on disk yet, and the clips are written into it.
        sdcard.mkdirs();
    }

    /** Runs a command to its end and returns its output; fails the test when it fails. */
    protected static String run(String... command) throws IOException, InterruptedException {
        // stderr joins stdout so one read drains both; reading before waitFor keeps a full pipe
        // from blocking the child.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // On failure the command's output is the message.
        assertEquals(output, 0, process.waitFor());
        return output.trim();
    }

    /** A test-pattern clip with a tone, made with ffmpeg, whose facts the host then knows. */
    protected File clip(String name, int width, int height, int seconds) throws Exception {
        File file = new File(sdcard, name);
        // Needs ffmpeg on the host PATH; a 10 fps test pattern plus a 440 Hz tone, cut to the
        // shorter of the two.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=s=" + width + "x" + height + ":r=10:d=" + seconds,
                "-f", "lavfi", "-i", "sine=f=440:d=" + seconds, "-c:v", "libx264", "-preset", "ultrafast",
                "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.getPath());
        // The shadows read no file, so they are told the clip's length and given a blank frame of
        // its size.
        knowMedia(file, seconds, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        return file;
    }

    /** A tone of the given length, made with ffmpeg in the format of the name's extension. */
    protected File tone(String name, int seconds) throws Exception {
        File file = new File(sdcard, name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=f=660:d=" + seconds, file.getPath());
        knowMedia(file, seconds, null);
        return file;
    }

    protected static void knowMedia(File file, int seconds, Bitmap frame) {
        String path = file.getPath();
        // Milliseconds for the player and the retriever alike: 5 s registers 5000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + seconds * 1000);
        if (frame != null) {
            ShadowMediaMetadataRetriever.addFrame(path, 1000, frame);
        }
    }

    /** ffprobe's value of one entry, e.g. "format=duration" or "stream=width". */
    protected static String probe(File file, String entry, String streams) throws Exception {
        // nokey drops the "key=" prefix, so the bare value comes back, e.g. "1280" for
        // stream=width with streams "v:0".
        return run("ffprobe", "-v", "error", "-select_streams", streams, "-show_entries", entry,
                "-of", "default=noprint_wrappers=1:nokey=1", file.getPath());
    }

    protected static double duration(File file) throws Exception {
        // The container's duration in seconds, which may differ slightly from the length asked
        // for.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", file.getPath()));
    }

    /** The average of a signalstats value over the video, e.g. "SATAVG" for its colour. */
    protected static double signal(File file, String key) throws Exception {
        // metadata=print writes the key as key=value for each frame to stdout.
        String output = run("ffmpeg", "-v", "error", "-i", file.getPath(), "-vf",
                "signalstats,metadata=print:key=lavfi.signalstats." + key + ":file=-", "-f", "null", "-");
        double sum = 0;
        int count = 0;
        for (String line : output.split("\n")) {
            // Frame header lines and other keys are skipped.
            if (line.contains(key + "=")) {
                sum += Double.parseDouble(line.substring(line.indexOf('=') + 1));
                count++;
            }
        }
        // No matching line means no frames were measured; this fails instead of returning NaN from
        // 0/0.
        assertTrue(output, count > 0);
        return sum / count;
    }

    /** Lets the main looper run, with time passing, until the condition holds (a minute at most). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 1200 rounds of 50 ms make the minute; the looper runs posted work while the real sleep
        // gives background work time.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Waits for a screen's error dialog, the MaterialDialog titled "Error". */
    protected static void waitForErrorDialog() throws InterruptedException {
        // Waits on both checks, so another dialog type or title keeps waiting.
        waitFor("the error dialog", () -> latestDialog() instanceof MaterialDialog
                && texts(latestDialog().getWindow().getDecorView()).contains("Error"));
    }

    /** Lets the time of the screens' one-second click locks pass. */
    protected static void pass(long millis) {
        // Only the looper's clock moves; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The shown texts under a view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden views and everything under them are left out.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** The shown view under root whose text is the given one. */
    protected static View withText(View root, String text) {
        // Depth-first, so the first match in child order wins.
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
                return root;
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    View found = withText(((ViewGroup) root).getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /** A tap at the centre of a laid-out view, dispatched from its window. */
    protected static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates, since the events start at the root view.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The lift comes 50 ms after the press, well under the long-press timeout, so it counts as
        // a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Drags the range bar's thumbs as a finger would, to the given fractions of its track.
     */
    protected static void drag(RangeSeekBar<?> bar, double minFraction, double maxFraction) {
        // A bar not yet laid out gets 400 px of width so positions can be worked out.
        if (bar.getWidth() == 0) {
            bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            bar.layout(0, 0, 400, bar.getMeasuredHeight());
        }
        // With no vertical padding the height is twice the thumb radius, which matches the bar's
        // own inset.
        float radius = bar.getHeight() / 2f;
        float track = bar.getWidth() - 2 * radius;
        // Each slide starts on a thumb's resting end, so the nearer-thumb rule picks it: the right
        // end grabs the maximum, the left end the minimum. A minFraction above maxFraction stops
        // at the maximum.
        slide(bar, radius + track, radius + (float) maxFraction * track);
        slide(bar, radius, radius + (float) minFraction * track);
    }

    protected static void slide(View bar, float fromX, float toX) {
        float y = bar.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // One move halfway, then the lift at the target, which the bar also takes as the final
        // position.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, toX, y, 0));
    }

    protected static List<String> files(File folder) {
        String[] names = folder.list();
        // list() gives null for a missing folder, which counts as empty.
        return names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
    }
}
