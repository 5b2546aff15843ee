package com.evnonex.videoeditor.utils;

/**
 * Keys and ids the screens share.
 */
public class AppUtils {

    /** Ad unit placeholder of the interstitial ads. */
    public static final String INTERSTITIAL_AD_ID = "ca-app-pub-0000000000000000/0000000000";

    /** Intent extra: the package the push banner promotes. */
    public static final String APP_PACKAGE_NAME = "app_package_name";

    /** Intent extra: the image of the push banner. */
    public static final String APP_BANNER_URL = "app_banner_url";

    /** Preferences file of the push banner's promotion. */
    public static final String FCM_CROSS_PROMO_PREF = "fcm_cross_promo_pref";
}
