/*
 * Finds every activity of the app's own package that answers a launcher intent and starts each one
 * under Robolectric. It lets each activity's main looper run for a while, prints the visible texts
 * of its window, and saves a PNG of that window under target. The screens are handled one after
 * another, sharing only the console and the output folder.
 */
package com.evnonex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts each launcher screen of the manifest, prints the texts it shows and writes
 * target/screen-&lt;Activity&gt;.png of its window. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class StartScreens {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Only activities matching MAIN plus LAUNCHER in this package come back. An empty list
        // ends the test with no output.
        List<ResolveInfo> screens = context.getPackageManager().queryIntentActivities(launcher, 0);
        for (ResolveInfo screen : screens) {
            // The copy keeps the action, category and package, and setClassName aims it at this
            // one activity, so the screen receives the same launcher intent.
            Intent intent = new Intent(launcher).setClassName(context, screen.activityInfo.name);
            Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(screen.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
            // Fifty rounds of 100 ms give the main looper five seconds of simulated time. The 20
            // ms sleeps give background threads about one second of real time in all.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
            }
            View window = activity.getWindow().getDecorView();
            String name = activity.getClass().getSimpleName();
            System.out.println(name + ":");
            printTexts(window);
            // createBitmap rejects a zero width or height, so a window that was never laid out
            // fails here.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // The target folder must already exist, or FileOutputStream throws. A file with the
            // same screen name is overwritten.
            try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all its children, even a child marked
        // visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
