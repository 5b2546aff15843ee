/*
 * Shows a screen with three actions: edit a video, merge videos or edit an audio file. Each button
 * click runs a one-second debounce, then checks the two storage permissions on Android 6.0 and
 * later, and then opens a system picker or the merger screen. When the permission dialog is
 * answered, onRequestPermissionsResult resumes whichever action the pending flags record.
 * onActivityResult turns the picked URI into a filesystem path, checks its extension and that the
 * media can really be decoded, and only then starts the video or audio editor. A banner ad loads
 * when the device is online, and an interstitial ad is shown after opening the video editor or the
 * merger and after leaving with back.
 */
package com.evnonex.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.android.AdmobAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.evnonex.videoeditor.EditScreen;
import com.evnonex.videoeditor.FileHandlerActivity;
import com.evnonex.videoeditor.R;
import com.evnonex.videoeditor.utils.AppUtils;
import com.evnonex.videoeditor.utils.GrabAudioKitkat;
import com.evnonex.videomerge.ShowVideoInGrid;

import java.io.IOException;
import java.net.URLDecoder;

public class EditCategory extends FileHandlerActivity implements View.OnClickListener {


    /**
     * Request code for the audio picker, compared against requestCode in onActivityResult; it must
     * stay different from REQUEST_VIDEO (100) so the two results are not confused.
     */
    private static int audioRequestCode = 200;
    private static final int REQUEST_VIDEO = 100;
    /**
     * Each button sets its own flag and clears the other two before the click-lock check, so even
     * an ignored click changes which action a later permission grant will resume.
     */
    private boolean pendingEditor, pendingMerge, pendingAudio;
    private Context context;
    /**
     * Set by a click and cleared one second later by a posted Runnable, so repeated taps in that
     * window return early without opening a second picker.
     */
    private boolean clickLocked = false;

    AdmobAds admobAds = null;
    private LinearLayout bannerContainer;
    private LinearLayout adContainer;
    private LayoutInflater layoutInflater;

    /**
     * Reads the MediaStore DATA column for the URI and returns null when the cursor is null or any
     * step throws. An empty cursor, or one without that column, makes getString fail, and the
     * outer catch turns that into null after the finally block has closed the cursor.
     */
    private String getPathFromUri(Uri uri) {
        String uriPath = null;
        String[] proj = {MediaStore.Audio.Media.DATA};
        try {
            Cursor cursor = getContentResolver().query(uri, proj, null, null,
                    null);

            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    int column_index = cursor
                            .getColumnIndex(proj[0]);
                    uriPath = cursor.getString(column_index);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
        }


        return uriPath;
    }

    /**
     * Checks that the file is playable by preparing a throwaway MediaPlayer on it, then releases
     * the player whether or not prepare succeeded.
     */
    private void openAudioEditor(String audioPath) {
        MediaPlayer mp = new MediaPlayer();

        boolean preparedsuccessfully = false;
        try {
            mp.setDataSource(audioPath);
            mp.prepare();
            preparedsuccessfully = true;
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(context, "unsupported audio file", Toast.LENGTH_SHORT).show();
        } finally {
            if (mp != null) {
                mp.release();
            }
        }
        // The editor is started only after a successful prepare; an unplayable path ends with the
        // toast above and no navigation.
        if (preparedsuccessfully) {
            Intent in = new Intent(context, AudioEditor.class);
            in.putExtra("audioPath", audioPath);
            startActivity(in);
        }
    }

    /**
     * Like getPathFromUri, but getColumnIndexOrThrow throws when the DATA column is missing, and
     * that case is caught below, so the method returns null.
     */
    private String getPathFromMediaUri(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        try {

            Cursor cursor = getContentResolver().query(contentUri, proj, null,
                    null, null);
            try {
                // Opening a stream makes a missing file show up as FileNotFoundException; the
                // stream is not used and is closed at once.
                getContentResolver().openInputStream(contentUri).close();
            } catch (IOException e) {
                // Only IOException is handled here; if openInputStream returns null, the
                // NullPointerException from close() goes to the outer catch and the method returns
                // null without reading the cursor.
                e.printStackTrace();
            }
            if (cursor != null) {
                try {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    res = cursor.getString(column_index);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {

        }
        return res;
    }

    /**
     * Runs only from setupAds while online, and depends on setupAds having already assigned
     * adContainer, which is what the AdmobAds helper receives.
     */
    private void loadBannerAd() {
        String bannerId = "ca-app-pub-0000000000000000/0000000000";
        bannerContainer = findViewById(R.id.adView);
        admobAds = new AdmobAds(context, adContainer);
        admobAds.refreshAd(bannerId);

    }

    /**
     * Creates the interstitial and starts its first load; the AdRequest built here is kept in a
     * field and reused for every later reload.
     */
    private void initInterstitialAd() {
        try {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID);
            adRequest = new AdRequest.Builder().build();
            // After the user closes an ad, a new one is requested at once, so a later
            // showInterstitialAd call can find a loaded ad.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd();
                }
            });
            loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The merger screen is started first and the interstitial second; if no ad has finished
     * loading, showInterstitialAd does nothing and only the merger appears.
     */
    private void openVideoMerger() {
        Intent in = new Intent(context, ShowVideoInGrid.class);
        startActivity(in);
        showInterstitialAd();
    }

    private void pickAudio() {


        Intent intent;
        // Below KitKat the generic GET_CONTENT picker is used. EXTRA_LOCAL_ONLY exists only from
        // Honeycomb on, hence the inner version check.
        if (currentApiVersion < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB) {
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            }
        } else {
            // From KitKat on, the storage access framework picker is used, and CATEGORY_OPENABLE
            // limits results to URIs that can be opened as streams.
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }

        // The result comes back in onActivityResult under audioRequestCode.
        startActivityForResult(intent, audioRequestCode);


    }

    private void pickVideo() {

        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("video/*");
        if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }
        // The result arrives in onActivityResult under REQUEST_VIDEO.
        startActivityForResult(galleryIntent, REQUEST_VIDEO);

    }


    /**
     * Needs initInterstitialAd to have run first, because both mInterstitialAd and adRequest are
     * assigned there.
     */
    public void loadInterstitialAd() {
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Must run after context is assigned in onCreate, since it is used here to get the inflater
     * service.
     */
    void setupAds() {
        adContainer = findViewById(R.id.nativeAdContainer);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (isConnectedToInternet()) {
            loadBannerAd();
        }

    }

    /**
     * Shows the ad only once it has finished loading. Any exception, including one from a field
     * that is not yet initialised, is printed and ignored.
     */
    void showInterstitialAd()  {

        try {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Created once in initInterstitialAd and reused for the life of the activity.
     */
    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest;

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED. It returns
     * false when the manager or the array is null, when none is connected, or when any exception
     * is thrown.
     */
    @Override
    public boolean isConnectedToInternet() {

        boolean connected = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] nwInfoArray = connectivityManager.getAllNetworkInfo();
                if (nwInfoArray != null) {
                    for (NetworkInfo nwInfo : nwInfoArray) {
                        if (nwInfo.getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                            break;
                        }
                    }
                }
            }
            return connected;
        } catch (Exception e) {
        }
        return connected;
    }

    /**
     * Handles both picker results. Video goes to EditScreen and audio goes to AudioEditor, and
     * each failure path ends with a toast instead of navigation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);


        // A cancelled picker (result other than RESULT_OK) falls through and nothing happens.
        if (requestCode == REQUEST_VIDEO && resultCode == Activity.RESULT_OK) {
            if (dataIntent != null) {
                Uri selectedVideoUri = dataIntent.getData();

                String selectedVideoPath = null;

                try {
                    // URIs that already end in a video extension are parsed as strings; any other
                    // URI falls through to the MediaStore DATA lookup.
                    if (selectedVideoUri.toString().endsWith(".mp4") || selectedVideoUri.toString().endsWith(".avi") || selectedVideoUri.toString().endsWith(".3gp") || selectedVideoUri.toString().endsWith(".mkv") || selectedVideoUri.toString().endsWith(".MP4") || selectedVideoUri.toString().endsWith(".AVI") || selectedVideoUri.toString().endsWith(".3GP") || selectedVideoUri.toString().endsWith(".MKV")) {


                        selectedVideoPath = URLDecoder.decode(selectedVideoUri.toString(), "UTF-8").split("//")[1];
                        if (selectedVideoPath.startsWith("com.android.externalstorage.documents")) {
                            String[] paths = selectedVideoPath.split(":");
                            // For the example above, paths[1] is "Movies/a.mp4", so the result is
                            // the external storage directory plus "/Movies/a.mp4".
                            selectedVideoPath = Environment.getExternalStorageDirectory() + "/" + paths[1];
                        } else {
                            selectedVideoPath = selectedVideoPath.substring(selectedVideoPath.indexOf("/") + 1);
                            selectedVideoPath = "/" + selectedVideoPath;
                        }


                    } else {
                        selectedVideoPath = getPathFromUri(selectedVideoUri);
                    }

                } catch (Exception e) {

                }
                // A null path here means the URI or decode step failed, or the DATA lookup found
                // nothing.
                if (selectedVideoPath != null) {
                    // The extension is checked again on the resolved path, because a DATA lookup
                    // can return any kind of file.
                    if (selectedVideoPath.endsWith(".mp4") || selectedVideoPath.endsWith(".avi") || selectedVideoPath.endsWith(".3gp") || selectedVideoPath.endsWith(".mkv") || selectedVideoPath.endsWith(".MP4") || selectedVideoPath.endsWith(".AVI") || selectedVideoPath.endsWith(".3GP") || selectedVideoPath.endsWith(".MKV")) {

                        boolean imagefound = false;
                        Bitmap imageBitmap = null;
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(selectedVideoPath);
                            // getFrameAtTime takes microseconds, so 1000 asks for a frame about
                            // one millisecond in. Success shows that the file is a decodable
                            // video.
                            imageBitmap = retriever.getFrameAtTime(1000);
                            imagefound = true;
                        } catch (Exception e) {
                            Toast.makeText(context, "unsupported media file..", Toast.LENGTH_SHORT).show();
                            // Returning from the catch still runs the finally block, so the
                            // retriever is released before the method exits.
                            return;
                        } finally {
                            if (retriever != null) {
                                release(retriever);
                            }
                        }


                        // The frame is used only as a check and is recycled right away; EditScreen
                        // receives just the path.
                        if (imagefound && imageBitmap != null) {
                            imageBitmap.recycle();
                            Intent in = new Intent(context, EditScreen.class);
                            in.putExtra("videoPath", selectedVideoPath);
                            startActivity(in);
                            showInterstitialAd();


                        } else {
                            Toast.makeText(context, "unsupported media file..", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(context, "Supports only mp4,3gp,mkv and avi formats..", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, "unsupported media file", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "unsupported media file", Toast.LENGTH_SHORT).show();
            }

        }
        else if (requestCode == audioRequestCode && resultCode == Activity.RESULT_OK) {

            // A RESULT_OK with no data intent is silently ignored in the audio branch.
            if (dataIntent != null) {
                Uri selectedMediaUri = null;
                String audioPath = null;
                selectedMediaUri = dataIntent.getData();


                try {
                    // From KitKat on, only URIs ending in an audio extension are parsed as
                    // strings; all others are passed to GrabAudioKitkat, whose returned path is
                    // checked the same way.
                    if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
                        if (selectedMediaUri.toString().endsWith("mp3") || selectedMediaUri.toString().endsWith(".m4a") || selectedMediaUri.toString().endsWith(".aac") || selectedMediaUri.toString().endsWith(".wav") || selectedMediaUri.toString().endsWith(".MP3") || selectedMediaUri.toString().endsWith(".M4A") || selectedMediaUri.toString().endsWith(".AAC") || selectedMediaUri.toString().endsWith(".WAV")) {

                            audioPath = URLDecoder.decode(selectedMediaUri.toString(), "UTF-8");
                            // URIs with this provider prefix become absolute paths by swapping the
                            // prefix for "/". For example, the prefix followed by sdcard/a.mp3
                            // becomes "/sdcard/a.mp3".
                            if (audioPath.startsWith("content://eu.lequem.lollipopfileexplorer.documents/document//")) {
                                audioPath = audioPath.replace("content://eu.lequem.lollipopfileexplorer.documents/document//", "/");
                            } else {
                                try {
                                    // Same string parsing as the video branch. A failure in this
                                    // inner try leaves audioPath as the decoded URI, and the
                                    // extension check below then decides what happens.
                                    audioPath = audioPath.split("//")[1];
                                    if (audioPath.startsWith("com.android.externalstorage.documents")) {
                                        String[] paths = audioPath.split(":");
                                        audioPath = Environment.getExternalStorageDirectory() + "/" + paths[1];
                                    } else {
                                        audioPath = audioPath.substring(audioPath.indexOf("/") + 1);
                                        audioPath = "/" + audioPath;
                                    }
                                } catch (Exception e) {
                                }
                            }


                        } else {
                            GrabAudioKitkat grabAudioKitkat = new GrabAudioKitkat();
                            audioPath = grabAudioKitkat.getAudioPathKitkat(context, selectedMediaUri);
                        }

                        // The resolved path must end in a dotted audio extension, so a URI that
                        // matched only "mp3" without a dot can still be rejected here.
                        if (audioPath != null) {
                            if (audioPath.endsWith(".mp3") || audioPath.endsWith(".m4a") || audioPath.endsWith(".aac") || audioPath.endsWith(".wav") || audioPath.endsWith(".MP3") || audioPath.endsWith(".M4A") || audioPath.endsWith(".AAC") || audioPath.endsWith(".WAV")) {
                                openAudioEditor(audioPath);
                            } else {
                                Toast.makeText(context, "Audio format not supported,supports only MP3,M4A,AAC,WAV files", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(context, "unsupported media file", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Below KitKat, only content and file URIs are resolved; any other scheme
                        // leaves audioPath null and leads to the "unsupported media file" toast.
                        if (selectedMediaUri.toString().startsWith("content") || selectedMediaUri.toString().startsWith("file")) {
                            // MediaStore audio URIs are resolved through a DATA column query
                            // instead of string parsing.
                            if (selectedMediaUri.toString().startsWith("content://media")) {
                                audioPath = getPathFromMediaUri(selectedMediaUri);
                            } else {

                                if (selectedMediaUri.toString().endsWith("mp3") || selectedMediaUri.toString().endsWith(".m4a") || selectedMediaUri.toString().endsWith(".aac") || selectedMediaUri.toString().endsWith(".wav") || selectedMediaUri.toString().endsWith(".MP3") || selectedMediaUri.toString().endsWith(".M4A") || selectedMediaUri.toString().endsWith(".AAC") || selectedMediaUri.toString().endsWith(".WAV")) {
                                    audioPath = URLDecoder.decode(selectedMediaUri.toString(), "UTF-8");
                                    if (audioPath.startsWith("content://eu.lequem.lollipopfileexplorer.documents/document//")) {
                                        audioPath = audioPath.replace("content://eu.lequem.lollipopfileexplorer.documents/document//", "/");
                                    } else {
                                        try {
                                            audioPath = audioPath.split("//")[1];
                                            if (audioPath.startsWith("com.android.externalstorage.documents")) {
                                                String[] paths = audioPath.split(":");
                                                audioPath = Environment.getExternalStorageDirectory() + "/" + paths[1];
                                            } else {
                                                audioPath = audioPath.substring(audioPath.indexOf("/") + 1);
                                                audioPath = "/" + audioPath;
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }

                        }
                        // The same extension gate as in the KitKat branch, applied to whichever
                        // path the code above produced.
                        if (audioPath != null) {
                            if (audioPath.endsWith(".mp3") || audioPath.endsWith(".m4a") || audioPath.endsWith(".aac") || audioPath.endsWith(".wav") || audioPath.endsWith(".MP3") || audioPath.endsWith(".M4A") || audioPath.endsWith(".AAC") || audioPath.endsWith(".WAV")) {
                                openAudioEditor(audioPath);
                            } else {
                                Toast.makeText(context, "Audio format not supported,supports only MP3,M4A,AAC,WAV files", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(context, "unsupported media file", Toast.LENGTH_SHORT).show();
                        }
                    }


                } catch (Exception e) {
                    // Any unexpected exception in the audio branch, such as a null URI, ends here
                    // with a toast and no navigation.
                    Toast.makeText(context, "Invalid media file..", Toast.LENGTH_SHORT).show();
                }


            }


        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showInterstitialAd();

    }

    @Override
    public void onClick(View v) {

        // All three cases follow the same order: record the pending action, debounce, check
        // permissions on Android 6.0 and later, then act or request permissions.
        switch (v.getId()) {
            case R.id.btnEditor: {
                pendingEditor = true;
                pendingMerge = pendingAudio = false;
                // The pending flags above are already updated even when the click is dropped here.
                if(clickLocked){
                    return;
                } else {
                    clickLocked = true;
                    // The unlock is posted to the clicked view, so it runs on the UI thread one
                    // second later.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickLocked = false;
                        }
                    }, 1000);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // Both of the first two permissions must be held; otherwise the request below
                    // uses code 1, which onRequestPermissionsResult handles.
                    if (hasPermission(permissions[0]) && hasPermission(permissions[1])) {
                        pickVideo();
                    } else {
                        ActivityCompat.requestPermissions(this, permissions, 1);
                    }
                } else {
                    // Before Android 6.0, permissions are granted at install time, so the picker
                    // opens at once.
                    pickVideo();
                }
            }
            break;
            case R.id.btnMerger: {
                pendingMerge = true;
                pendingEditor = pendingAudio = false;
                if(clickLocked) return;
                clickLocked = true;
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 1000);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (hasPermission(permissions[0]) && hasPermission(permissions[1])) {
                        openVideoMerger();
                    } else {
                        ActivityCompat.requestPermissions(this, permissions, 1);
                    }
                } else {
                    openVideoMerger();
                }
            }
            break;

            case R.id.btnAudio: {
                pendingAudio = true;
                pendingEditor = pendingMerge = false;
                if(clickLocked) return;
                clickLocked = true;
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked = false;
                    }
                }, 1000);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (hasPermission(permissions[0]) && hasPermission(permissions[1])) {
                        pickAudio();
                    } else {
                        ActivityCompat.requestPermissions(this, permissions, 1);
                    }
                } else {
                    pickAudio();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editcategory);
        context = this;
        // The ads SDK is initialised before setupAds and initInterstitialAd make their first ad
        // requests.
        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
        // This startup request also uses code 1, but because no pending flag is set yet, granting
        // it triggers no action.
        if (!(hasPermission(permissions[0]) && hasPermission(permissions[1]))) {
            ActivityCompat.requestPermissions(this, permissions, 1);

        }
        findViewById(R.id.btnMerger).setOnClickListener(this);
        findViewById(R.id.btnAudio).setOnClickListener(this);
        findViewById(R.id.btnEditor).setOnClickListener(this);
        setupAds();
        initInterstitialAd();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // An empty grantResults array, which happens when the request is interrupted, or a
                // denied first permission leaves the user on this screen with nothing opened.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (pendingEditor) {
                        pickVideo();
                    } else if (pendingAudio) {
                        pickAudio();
                    } else if (pendingMerge) {
                        openVideoMerger();
                    }


                }
            }
        }
    }
}
