/*
 * Stand-in for the native-ad helper (ad services are not rebuilt): no ad is served, so the
 * container it is given stays empty.
 */
package com.facebook.android;

import android.content.Context;
import android.widget.LinearLayout;

public class AdmobAds {

    public AdmobAds(Context context, LinearLayout container) {
    }

    public void refreshAd(String adUnitId) {
    }
}
