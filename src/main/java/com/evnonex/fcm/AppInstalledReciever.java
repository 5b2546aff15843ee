/*
 * Checks each incoming broadcast's package against the one the push promotion saved in
 * preferences. On a match it logs a Firebase Analytics SELECT_CONTENT event naming the package and
 * removes the saved key, so only the first matching install after a promotion is logged.
 */
package com.evnonex.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.evnonex.videoeditor.utils.AppUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Told of package installs. When the installed package is the one the push banner promoted, the
 * install is logged and the saved package is cleared.
 */
public class AppInstalledReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // Broadcasts without data carry no package, so there is nothing to compare.
        if (data == null) {
            return;
        }
        // For a "package:" Uri, the scheme-specific part is the bare package name.
        String installed = data.getSchemeSpecificPart();
        SharedPreferences preferences = context.getSharedPreferences(AppUtils.FCM_CROSS_PROMO_PREF, Context.MODE_PRIVATE);
        // The saved key defaults to null, so when no promotion is saved nothing matches.
        if (installed != null && installed.equals(preferences.getString("appPackageNameFromFCM", null))) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, installed);
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "installed");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "app");
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            // apply() writes the removal asynchronously.
            preferences.edit().remove("appPackageNameFromFCM").apply();
        }
    }
}
