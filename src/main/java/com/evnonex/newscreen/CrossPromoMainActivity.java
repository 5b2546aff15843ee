/*
 * Runs the launch screen. While an interstitial ad loads, a full-height overlay covers the screen.
 * A background task downloads a JSON list of other apps for a three-column grid whose taps open
 * each app's store page. The user can also pick a local video, whose path goes to EditCategory if
 * its duration and extension pass the checks. Intent extras with a package name and banner URL
 * bring up a full-screen promotion dialog, after the ad closes or fails for the launch intent and
 * at once for onNewIntent. The shared state is appList, dialogAppList, fcmPackageName and
 * fcmBannerUrl; the fetched list also fills the exit dialog that onBackPressed opens.
 */
package com.evnonex.newscreen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.facebook.android.AdmobAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evnonex.CrossPromoApp;
import com.evnonex.CrossPromoDialogAdapter;
import com.evnonex.RecyclerItemClickListener;
import com.evnonex.category.EditCategory;
import com.evnonex.fcm.AppInstalledReciever;
import com.evnonex.videoeditor.R;
import com.evnonex.videoeditor.utils.AppUtils;
import com.evnonex.videoeditor.utils.ImageFilePath;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that onCreate can register the activity itself on both start
 * buttons.
 */
public class CrossPromoMainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Display size in pixels, set once in onCreate. setupInterstitialAd sizes the overlay from it
     * and showFcmDialog sizes the banner from it, so both must run after onCreate has read the
     * metrics.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Filesystem path of the picked video, set in onActivityResult and passed to EditCategory
     * under the extra key videopath.
     */
    String videoPath;
    private String durationText;
    private InterstitialAd interstitialAd;
    private RelativeLayout adLoadingLayout;
    private LinearLayout recyclerContainer;
    private static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Context appContext;
    private LinearLayout adContainer;
    private LayoutInflater lInflater;
    private boolean adShown = false;
    private int counter = 0;
    private AdmobAds admobAds = null;
    String ownPackageName = "com.example.abc";
    /**
     * Promotion target and banner image taken from intent extras. Both must be non-null before
     * showFcmDialog runs, and the dialog's tap handler reads fcmPackageName when tapped, not when
     * the dialog is built.
     */
    String fcmPackageName = null;
    String fcmBannerUrl = null;
    private FirebaseAnalytics analytics;
    private int sdkVersion;
    private Uri selectedVideoUri;
    /**
     * Request code that links pickVideo's startActivityForResult to the matching branch in
     * onActivityResult.
     */
    private int videoPickRequest = 100;
    RecyclerView promoRecyclerView;
    CrossPromoAdapter promoAdapter;
    private boolean dismissed = false;
    /**
     * List behind onBackPressed and the exit dialog. It starts empty in onCreate and is replaced
     * by dialogAppList in onPostExecute when the fetch returns apps and the dialog list is
     * non-empty.
     */
    ArrayList<CrossPromoApp> appList;
    RecyclerView dialogRecyclerView;
    LinearLayoutManager dialogLayoutManager;
    CrossPromoDialogAdapter dialogAdapter;
    /**
     * Filled by parseApps on the background thread and read in onPostExecute, which runs only
     * after doInBackground has returned.
     */
    ArrayList<CrossPromoApp> dialogAppList = new ArrayList<>();
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    AppInstalledReciever installReceiver;
    /**
     * Duration of the picked video in milliseconds and whole seconds, derived in onActivityResult
     * from the metadata string.
     */
    private long videoDurationMs;
    private int videoDurationSec;

    /**
     * Both buttons open EditCategory with no video path. When offline, onCreate hides start and
     * shows start_new, so each layout keeps one entry point to the same screen.
     */
    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {

            case R.id.start:
                i = new Intent(this, EditCategory.class);
                startActivity(i);
                break;
            case R.id.start_new:
                i = new Intent(this, EditCategory.class);
                startActivity(i);
                break;
        }
    }
    /**
     * Opens the URL with an ACTION_VIEW intent only when some network is connected; otherwise it
     * shows a toast. Any exception from startActivity, such as no app handling the URL, is printed
     * and swallowed.
     */
    private void openUrl(String url) {
        if (isNetworkAvailable()) {
            try {
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse(url));
                startActivity(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(CrossPromoMainActivity.this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the system picker for a video from external media, limited to local items on API 11 and
     * above. The result comes back to onActivityResult under videoPickRequest.
     */
    private void pickVideo() {
        Intent videoPickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        videoPickIntent.setType("video/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            videoPickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }
        startActivityForResult(videoPickIntent, videoPickRequest);
    }

    /**
     * Scans every network the ConnectivityManager reports and returns true on the first one in the
     * CONNECTED state. A null manager, a null array or any exception gives false.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                if (info != null) {
                    for (NetworkInfo networkInfo : info) {
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Downloads and parses the promotion list off the main thread, then builds the grid on the
     * main thread. As an inner class it reads and writes the activity's fields directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class CrossPromoLoadTask extends AsyncTask<Void, Void, ArrayList<CrossPromoApp>> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread; null here means the fetch or the parse failed.
         */
        protected ArrayList<CrossPromoApp> doInBackground(Void... param) {
            return fetchApps();
        }

        @Override
        protected void onPostExecute(final ArrayList<CrossPromoApp> apps) {
            super.onPostExecute(apps);
            if (apps != null) {
                if (apps.size() > 0) {
                    // Points the activity's appList at the dialog list, so the exit dialog shows
                    // item_array_dialog entries while the grid shows item_array entries.
                    if (dialogAppList != null) {
                        if (dialogAppList.size() > 0) {
                            appList = dialogAppList;
                        }
                    }

                    promoRecyclerView = findViewById(R.id.recycler_view_crosspromtion);
                    // Three columns: for example, eight apps fill two full rows and two cells of a
                    // third.
                    GridLayoutManager manager = new GridLayoutManager(appContext, 3);
                    promoRecyclerView.setLayoutManager(manager);
                    promoAdapter = new CrossPromoAdapter(CrossPromoMainActivity.this, apps);
                    promoRecyclerView.setAdapter(promoAdapter);
                    // Maps a tapped position into the apps list this callback received, the same
                    // list the grid adapter shows.
                    promoRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(CrossPromoMainActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            String appPackageName = apps.get(position).getAppPackage();
                            String appUrl = "https://play.google.com/store/apps/details?id=" + appPackageName;
                            openUrl(appUrl);
                        }
                    }));
                }
            }
        }

        /**
         * The local appList shadows the activity field; this method only returns the parsed list
         * and never sets the field.
         */
        private ArrayList<CrossPromoApp> fetchApps() {
            ArrayList<CrossPromoApp> appList = null;
            String jsonString;
            HttpURLConnection httpURLConnection = null;
            try {
                // The list comes from a fixed HTTP endpoint. Connecting and each read wait at most
                // 10000 ms before throwing, which lands in the catch below.
                String url = "http://promo.example/mobilestores/cross_promo_videoapps/cross_promo_videoapps_firstscreen.json";
                URL listUrl = new URL(url);
                httpURLConnection = (HttpURLConnection) listUrl.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(10000);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.connect();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                StringBuilder sb = new StringBuilder();
                // Rebuilds the body line by line with newline separators; the JSON parser treats
                // these as whitespace.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }
                bufferedReader.close();
                jsonString = sb.toString();
                // Caches the raw response text in the private prefs file "string" under
                // "jsonstring" before parsing, so text that later fails to parse is still stored.
                SharedPreferences prefs = getSharedPreferences("string", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("jsonstring", jsonString);
                editor.apply();
                // Any exception before this point, from the network or the stream, leaves appList
                // null.
                appList = parseApps(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
            return appList;
        }

        /**
         * Builds the grid list from item_array and appends to dialogAppList from
         * item_array_dialog. Both arrays and all three keys in each entry are required. Entries
         * whose app_package equals this app's own package are dropped from both.
         */
        private ArrayList<CrossPromoApp> parseApps(String json) {
            ArrayList<CrossPromoApp> appList = new ArrayList<>();
            try {
                JSONObject root = new JSONObject(json);
                JSONArray jsonArray = root.getJSONArray("item_array");
                for (int i = 0; i < jsonArray.length(); i++) {
                    CrossPromoApp app = new CrossPromoApp();
                    app.setAppName(jsonArray.getJSONObject(i).getString("app_name"));
                    app.setAppPackage(jsonArray.getJSONObject(i).getString("app_package"));
                    app.setIconUrl(jsonArray.getJSONObject(i).getString("icon_url"));

                    // Skip this app itself
                    if (!jsonArray.getJSONObject(i).getString("app_package").equals(getPackageName())) {
                        appList.add(app);
                    }
                }

                // If item_array_dialog is missing or malformed, the catch returns null, so the
                // grid list parsed above is discarded. Any dialog entries already appended stay in
                // dialogAppList.
                JSONArray jsonDialogArray = root.getJSONArray("item_array_dialog");
                for (int i = 0; i < jsonDialogArray.length(); i++) {
                    CrossPromoApp app = new CrossPromoApp();
                    app.setAppName(jsonDialogArray.getJSONObject(i).getString("app_name"));
                    app.setAppPackage(jsonDialogArray.getJSONObject(i).getString("app_package"));
                    app.setIconUrl(jsonDialogArray.getJSONObject(i).getString("icon_url"));

                    if (!jsonDialogArray.getJSONObject(i).getString("app_package").equals(getPackageName())) {
                        // Appends without clearing the field first, so each run of the task adds
                        // to whatever the list already holds.
                        dialogAppList.add(app);
                    }
                }

                return appList;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Shows the loading overlay at full screen height and starts an interstitial load. The
     * listener then decides what becomes visible. Every outcome ends in handleIntentExtras:
     * closed, failed, or loaded after onStop has cleared the field.
     */
    private void setupInterstitialAd() {
        adLoadingLayout = findViewById(R.id.ad_loading_layout);
        adLoadingLayout.setVisibility(View.VISIBLE);
        recyclerContainer = findViewById(R.id.layout_recyclerView);
        ViewGroup.LayoutParams params = adLoadingLayout.getLayoutParams();
        // Stretches the overlay to the display height read in onCreate, so it covers the grid
        // while the ad loads.
        params.height = screenHeight;
        adLoadingLayout.setLayoutParams(params);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adLoadingLayout.setVisibility(View.GONE);
                findViewById(R.id.trMorerelative).setVisibility(View.VISIBLE);
                findViewById(R.id.nativeAdContainer).setVisibility(View.VISIBLE);
                recyclerContainer.setVisibility(View.VISIBLE);
                handleIntentExtras();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adLoadingLayout.setVisibility(View.GONE);
                if (isNetworkAvailable()) {
                    findViewById(R.id.nativeAdContainer).setVisibility(View.VISIBLE);
                    findViewById(R.id.trMorerelative).setVisibility(View.VISIBLE);
                    recyclerContainer.setVisibility(View.VISIBLE);
                }
                handleIntentExtras();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    // The ad is shown as soon as it loads. The field is re-checked because onStop
                    // clears it; a screen that stopped first shows its content without the ad.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        onAdClosed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous; this method returns at once and the listener callbacks drive
        // the rest of the screen.
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Reads the package and banner extras from the launching intent. Only when both are present
     * does it show the promotion dialog and save the package name in the shared prefs under
     * appPackageNameFromFCM. One missing extra leaves both fields as read and shows nothing.
     */
    void handleIntentExtras() {
        Intent tempIntent = getIntent();
        if (tempIntent != null) {
            fcmPackageName = tempIntent.getStringExtra(AppUtils.APP_PACKAGE_NAME);
            fcmBannerUrl = tempIntent.getStringExtra(AppUtils.APP_BANNER_URL);
            if (fcmPackageName != null && fcmBannerUrl != null) {
                showFcmDialog();
                SharedPreferences prefs = getApplicationContext().getSharedPreferences(AppUtils.FCM_CROSS_PROMO_PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("appPackageNameFromFCM", fcmPackageName);
                editor.apply();
            }
        }
        Log.d("onCreate", "appPackageUrlFromFCM: " + fcmPackageName);
    }

    /**
     * Builds a full-screen, transparent-backed dialog that shows the banner from fcmBannerUrl.
     * Tapping the banner opens the store entry for fcmPackageName, dismisses the dialog and logs a
     * SELECT_CONTENT analytics event. The close control is made visible only after Picasso reports
     * success or error.
     */
    void showFcmDialog() {
        final Dialog dialog = new Dialog(CrossPromoMainActivity.this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.FCMDialogAnimation;
        dialog.setContentView(R.layout.launch_fcm_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);

        // Becomes visible only in the Picasso callbacks below, so the user can close the dialog
        // once the banner has loaded or failed.
        final ImageView closeView = dialog.findViewById(R.id.ad_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        FrameLayout frameLayout = dialog.findViewById(R.id.layoutContainer_dialog);
        frameLayout.setVisibility(View.VISIBLE);
        ImageView imageView = frameLayout.findViewById(R.id.image);
        // Width is 90% of the screen and height is the full screen width: on a 1080-pixel-wide
        // display, 1080 - 108 = 972 by 1080.
        imageView.getLayoutParams().width = screenWidth - (screenWidth / 10);
        imageView.getLayoutParams().height = (screenWidth);

        try {
            if (fcmBannerUrl != null) {
                // NO_CACHE and NO_STORE make Picasso skip its memory cache and not keep the
                // result, so each showing fetches the banner again.
                Picasso.with(this).load(fcmBannerUrl).resize(screenWidth - (screenWidth / 10), screenWidth)
                        .placeholder(R.drawable.progress_animation)
                        .error(R.drawable.error)
                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                closeView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                closeView.setVisibility(View.VISIBLE);
                            }
                        });
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the market scheme with the package currently in fcmPackageName. The
                    // analytics call is wrapped on its own, so a failure there does not undo the
                    // dismiss.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fcmPackageName)));
                    dialog.dismiss();
                    try {
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, fcmPackageName);
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "clicked");
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    /**
     * Builds a full-screen exit confirmation holding a horizontal list of appList. The Yes button
     * closes the activity; tapping an app opens its store page.
     */
    void showExitDialog() {
        final Dialog dialog = new Dialog(CrossPromoMainActivity.this, R.style.AppTheme);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.exit_confirm_dialog_layout_crosspromotion);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);

        dialogRecyclerView = dialog.findViewById(R.id.recycler);
        dialogLayoutManager = new LinearLayoutManager(CrossPromoMainActivity.this, LinearLayoutManager.HORIZONTAL, false);
        // The adapter takes appList as it is when the dialog opens, which is the dialog list once
        // the fetch has completed.
        dialogAdapter = new CrossPromoDialogAdapter(CrossPromoMainActivity.this, appList);
        dialogRecyclerView.setAdapter(dialogAdapter);
        dialogRecyclerView.setLayoutManager(dialogLayoutManager);

        Button yesButton = dialog.findViewById(R.id.btnYes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Calls the superclass directly because this class's onBackPressed would open the
                // exit dialog again instead of leaving.
                CrossPromoMainActivity.super.onBackPressed();
            }
        });
        dialogRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(CrossPromoMainActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Indexes into the activity's appList, the same list the dialog adapter received.
                String appPackageName = appList.get(position).getAppPackage();
                String appUrl = "https://play.google.com/store/apps/details?id=" + appPackageName;
                openUrl(appUrl);
            }
        }));

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == videoPickRequest) {
            try {
                if (resultCode == RESULT_OK) {
                    selectedVideoUri = data.getData();
                    if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
                        try {
                            // On KitKat and above, every URI is resolved through ImageFilePath,
                            // while the branch below handles file URIs itself.
                            videoPath = ImageFilePath.getPath(appContext, selectedVideoUri);
                            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                            metaRetriever.setDataSource(videoPath);
                            durationText = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            metaRetriever.release();
                            // The metadata string is milliseconds, for example "65432" gives 65
                            // seconds. A null value makes parseInt throw, which ends in the
                            // Corrupted file toast.
                            videoDurationMs = Integer.parseInt(durationText);
                            videoDurationSec = (int) (videoDurationMs / 1000);
                            // Integer division rejects clips shorter than one second: "900" gives
                            // 0 and the File not supported toast.
                            if (videoDurationSec != 0) {
                                // Only fully lower-case or fully upper-case endings match, so a
                                // path ending in .Mp4 is rejected.
                                if (videoPath.endsWith("mp4") || videoPath.endsWith("MP4") || videoPath.endsWith("avi") || videoPath.endsWith("AVI") ||
                                        videoPath.endsWith("wmv") || videoPath.endsWith("WMV") || videoPath.endsWith("flv") || videoPath.endsWith("FLV") ||
                                        videoPath.endsWith("3gp") || videoPath.endsWith("3GP") || videoPath.endsWith("mkv") || videoPath.endsWith("MKV")) {

                                    Intent starter = new Intent(this, EditCategory.class);
                                    starter.putExtra("videopath", videoPath);
                                    startActivity(starter);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Supports mp4, avi, wmv, 3gp and mkv video formats only...", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "File not supported....", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Corrupted file...", Toast.LENGTH_SHORT).show();
                        }
                    } else if (sdkVersion < Build.VERSION_CODES.KITKAT) {
                        try {
                            // A file:// URI is turned into a decoded plain path
                            if (selectedVideoUri.toString().startsWith("file://")) {
                                String parts[] = selectedVideoUri.toString().split("//");
                                String part1 = parts[0];
                                Log.i("part1>>>>>>>>>>",part1);
                                System.out.println("---" +part1);
                                String part2 = parts[1];
                                Log.i("part2>>>>>>>>>>",part2);
                                System.out.println("---"+part2);
                                String relativePath = part2.substring(part2.indexOf("/")+1);
                                videoPath = URLDecoder.decode("/"+relativePath);
                            } else {
                                videoPath = ImageFilePath.getPath(appContext, selectedVideoUri);
                            }
                            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                            metaRetriever.setDataSource(videoPath);
                            durationText = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            metaRetriever.release();
                            videoDurationMs = Integer.parseInt(durationText);
                            videoDurationSec = (int) (videoDurationMs / 1000);
                            if (videoDurationSec != 0) {
                                if (videoPath.endsWith("mp4") || videoPath.endsWith("MP4") || videoPath.endsWith("avi") || videoPath.endsWith("AVI") ||
                                        videoPath.endsWith("wmv") || videoPath.endsWith("WMV") || videoPath.endsWith("flv") || videoPath.endsWith("FLV") ||
                                        videoPath.endsWith("3gp") || videoPath.endsWith("3GP") || videoPath.endsWith("mkv") || videoPath.endsWith("MKV")) {

                                    Intent starter = new Intent(this, EditCategory.class);
                                    starter.putExtra("videopath", videoPath);
                                    startActivity(starter);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Video format not supported...", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "File not supported...", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Corrupted file...", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (isNetworkAvailable() && appList.size() > 0) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.app_bar_main_cross_promo);

        // Returning here also skips registering the receiver; onDestroy's try catches the
        // unregister failure that follows.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // Installs a VM policy with no checks enabled, replacing the process-wide policy, so file
        // URIs passed between apps are not rejected on newer Android versions.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        appContext = this;
        sdkVersion = Build.VERSION.SDK_INT;

        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Pixel size of the default display, used for the overlay and banner sizes.
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        Bitmap adsIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.width = (int) (adsIcon.getWidth() * 0.8);
        iconParams.height = (int) (adsIcon.getWidth() * 0.8);

        findViewById(R.id.start).setOnClickListener(this);
        findViewById(R.id.start_new).setOnClickListener(this);

        // Created before the network check and the fetch, so onBackPressed has a non-null list
        // even before the download finishes.
        appList = new ArrayList<>();

        SharedPreferences nativeAdPref = appContext.getSharedPreferences("nativeAd_pref", Context.MODE_PRIVATE);
        String nativeAdValue = nativeAdPref.getString("nativeAd_pref", "disabled");

        adContainer = findViewById(R.id.nativeAdContainer);
        lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        analytics = FirebaseAnalytics.getInstance(this);

        // Runs before the online/offline branch; the ad callbacks later change the visibility of
        // the same views this branch sets.
        setupInterstitialAd();

        // Offline: hides the grid, native ad and extra section, expands the collapsing area to the
        // full display height and swaps start for start_new.
        if (!isNetworkAvailable()) {
            findViewById(R.id.trMorerelative).setVisibility(View.GONE);
            findViewById(R.id.tryMore).setBackgroundResource(R.drawable.test_bg);
            findViewById(R.id.recycler_view_crosspromtion).setVisibility(View.GONE);
            findViewById(R.id.nativeAdContainer).setVisibility(View.GONE);
            ViewGroup.LayoutParams params1 = findViewById(R.id.collapsingLayout).getLayoutParams();
            params1.height = appContext.getResources().getDisplayMetrics().heightPixels;
            findViewById(R.id.collapsingLayout).setLayoutParams(params1);
            findViewById(R.id.start_new).setVisibility(View.VISIBLE);
            findViewById(R.id.start).setVisibility(View.GONE);

            // Offline: the app bar must not be dragged
            AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            layoutParams.setBehavior(new AppBarLayout.Behavior());
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return false;
                }
            });

        } else {
            // Online: AdmobAds fills adContainer using the given unit id, and the grid area is
            // made visible before the list arrives.
            admobAds = new AdmobAds(appContext, adContainer);
            admobAds.refreshAd("YOUR_NATIVE_AD_UNIT_ID");
            findViewById(R.id.nativeAdContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.collapsingLayout).setBackgroundResource(R.drawable.test_bg_half);
            findViewById(R.id.recycler_view_crosspromtion).setVisibility(View.VISIBLE);
        }

        // Started whether online or not; offline it returns null and the grid stays empty.
        new CrossPromoLoadTask().execute();

        // Listens for package added and install broadcasts; the package data scheme is required
        // for these broadcasts to match.
        installReceiver = new AppInstalledReciever();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(installReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                return;
            }
            case 103: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickVideo();
                }
                return;
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("type")) {
                // A type extra equal to "test type" only shows the message extra as a toast.
                if (extras.getString("type").equals("test type")) {
                    Toast.makeText(this, extras.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
            fcmPackageName = intent.getStringExtra(AppUtils.APP_PACKAGE_NAME);
            fcmBannerUrl = intent.getStringExtra(AppUtils.APP_BANNER_URL);
            Log.d("onNewIntent", "appPackageNameFromFCM: " + fcmPackageName);
            // The package name is saved before the dialog is shown, the reverse of the order in
            // handleIntentExtras.
            if (fcmPackageName != null && fcmBannerUrl != null){
                SharedPreferences prefs = getApplicationContext().getSharedPreferences(AppUtils.FCM_CROSS_PROMO_PREF, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("appPackageNameFromFCM", fcmPackageName);
                editor.apply();
                showFcmDialog();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        interstitialAd = null;
        adLoadingLayout.setVisibility(View.GONE);
    }
}
