/*
 * Stand-in for the Android support library's AppCompatActivity (no registry serves the support
 * library): a plain platform Activity.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
