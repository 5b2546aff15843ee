/*
 * Lets the user pick mp4 or 3gp videos one at a time, shows a thumbnail of each in a grid, and
 * merges them in pick order into one file under VideoMerge on external storage. Each accepted pick
 * appends to the parallel thumbnail and path lists and adds its duration to a running total. The
 * save button starts MergeVideoTask, which writes the paths to a list file, runs the command built
 * by concateVideo and turns the process's time= output into percent progress against that total.
 * On success the merged file opens in VideoWithNativeAd and an interstitial is shown if loaded; on
 * failure an error dialog closes the activity. A loaded native ad shows a pulsing button that
 * opens it in a popup, and while the popup is up the shared click handler ignores clicks.
 */
package com.evnonex.videomerge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.android.VideoWithNativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.evnonex.videoeditor.FileHandlerActivity;
import com.evnonex.videoeditor.R;
import com.evnonex.videoeditor.utils.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

public class ShowVideoInGrid extends FileHandlerActivity implements View.OnClickListener {

    /**
     * Path of the most recent accepted pick; the merge also takes its output extension from this
     * value.
     */
    private String selectedVideoPath = null;
    private Context activity;
    private GridView gridView;
    /**
     * Set by writeConcatList; null after a failed write, which the merge treats as failure.
     */
    private String listFilePath;
    /**
     * videoCount rises once per accepted pick and gates the save button; pickRequestCode ties the
     * picker result back to onActivityResult.
     */
    private int videoCount = 0, pickRequestCode = 100;
    /**
     * thumbnails and videoPaths grow together, one entry per accepted pick, so the grid order
     * matches the merge order.
     */
    private ArrayList<VideoThumbnail> thumbnails = new ArrayList<VideoThumbnail>();
    private ArrayList<String> videoPaths = new ArrayList<String>();
    private File outputDir;
    /**
     * Sum of getVideoDuration over all picks; parseProgress divides elapsed time by it.
     */
    private int totalDuration;
    private LinearLayout popupButtonLayout;
    private FrameLayout popupAdPlaceholder;
    private LinearLayout popupContainer;
    private Animation scaleAnimation;
    private ImageView popupImageView;
    private UnifiedNativeAd nativeAd;
    private boolean adLoaded;
    /**
     * popupShown blocks the shared click handler while the ad popup is visible; clickLocked blocks
     * it for one second after any accepted click.
     */
    private boolean popupShown = false;
    private boolean clickLocked = false;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;

    /**
     * Reads the DATA column of the first row the resolver returns for the URI; returns null when
     * no cursor comes back or any step throws.
     */
    private String getPathFromUri(Uri contentUri) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            @SuppressWarnings("deprecation")
            Cursor cursor = getContentResolver().query(contentUri, proj, null,
                    null, null);
            if (cursor != null) {
                try {
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    return cursor.getString(column_index);
                } finally {
                    cursor.close();
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stops the pulsing ad button and hides and disables it before showing the popup, so it can't
     * be tapped again while the ad is open.
     */
    private void showAdPopup(final LinearLayout popup, final FrameLayout adContainer, LinearLayout popUpButton,
                             ImageView iv, Animation scaleAnimation) {
        scaleAnimation.cancel();
        scaleAnimation.reset();
        popUpButton.clearAnimation();
        popUpButton.setVisibility(View.GONE);
        popUpButton.setEnabled(false);

        popup.setVisibility(View.VISIBLE);
        popupShown = true;

        if (popup.getVisibility() == View.VISIBLE) {
            // The popup gets the ad view only when a native ad has loaded and the device is
            // online; otherwise it is shown with its current content.
            if (adLoaded) {
                if (isConnectedToInternet()) {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.ad_unified, null);
                    populateNativeAdView(nativeAd, adView);
                    // Existing children are removed first so repeated opens don't stack ad views.
                    popup.removeAllViews();
                    popup.addView(adView);
                }
            }
        }

    }

    /**
     * The listener reloads after each close so a fresh interstitial is ready for the next merge;
     * adRequest is kept for those reloads.
     */
    private void setupInterstitialAd() {
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(AppUtils.INTERSTITIAL_AD_ID);
            adRequest = new AdRequest.Builder().build();
            interstitialAd.setAdListener(new AdListener() {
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

    private void initViews() {

        // These fields must be set before loadNativeAd runs, because its load callback writes to
        // the popup button and image view.
        popupButtonLayout = findViewById(R.id.popupButton);
        popupAdPlaceholder = findViewById(R.id.popup_adplaceholder);
        popupContainer = findViewById(R.id.layoutContainer);
        findViewById(R.id.btn_save).setOnClickListener(this);
        scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        popupImageView = findViewById(R.id.popUpImageView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The icon view is sized square from the bundled done icon's width, for example a 100 px
        // wide icon gives 120 by 120 px.
        Bitmap doneIcon = BitmapFactory.decodeResource(getResources(), com.facebook.android.R.drawable.done);
        params.width = (int) (doneIcon.getWidth() * 1.2f);
        params.height = (int) (doneIcon.getWidth() * 1.2f);

        popupImageView.setLayoutParams(params);
        // The popup starts hidden and the ad button pulses without end once an ad loads and starts
        // the animation.
        popupContainer.setVisibility(View.INVISIBLE);
        popupButtonLayout.setOnClickListener(this);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        loadNativeAd();

    }

    private void showTipDialog() {

        new MaterialDialog.Builder(this).backgroundColor(ContextCompat.getColor(activity, R.color.white))
                .title("Tip")
                .titleColor(ContextCompat.getColor(activity, R.color.textColorSecondary))
                .content("Use only camera captured videos with same frame size,same frame rates and same audio rates.")
                .contentColor(ContextCompat.getColor(activity, R.color.textColorSecondary))
                .positiveText("Proceed")
                .positiveColor(ContextCompat.getColor(activity, R.color.textBackgroundSecondary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog,
                                        com.afollestad.materialdialogs.DialogAction which) {
                        dialog.dismiss();

                    }
                }).show();

    }

    /**
     * Both the positive button and cancelling the dialog finish the activity.
     */
    private void showErrorDialog() {
        new MaterialDialog.Builder(this).backgroundColor(ContextCompat.getColor(activity, R.color.white))
                .title(R.string.error)
                .titleColor(ContextCompat.getColor(activity, R.color.textColorSecondary))
                .content(R.string.error_message)
                .contentColor(ContextCompat.getColor(activity, R.color.textColorSecondary))
                .positiveText(R.string.exit)
                .positiveColor(ContextCompat.getColor(activity, R.color.textBackgroundSecondary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog,
                                        com.afollestad.materialdialogs.DialogAction which) {
                        dialog.dismiss();
                        finish();

                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finish();

                    }
                }).show();

    }

    /**
     * Does nothing when offline; a failed load starts a new load right away.
     */
    private void loadNativeAd() {
        if (isConnectedToInternet()) {
            AdLoader.Builder builder = new AdLoader.Builder(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                    // Marks the ad ready, shows its icon on the popup button and starts the pulse
                    // so the user can open it.
                    adLoaded = true;

                    Bitmap bit;
                    // The ad's icon drawable is cast to BitmapDrawable; when the icon or its
                    // drawable is absent a bundled icon is used instead.
                    if (ad.getIcon() != null && ad.getIcon().getDrawable() != null) {
                        bit = ((BitmapDrawable) ad.getIcon().getDrawable()).getBitmap();
                    } else {
                        bit = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                    }
                    popupImageView.setImageBitmap(bit);
                    nativeAd = ad;
                    popupButtonLayout.setVisibility(View.VISIBLE);
                    popupButtonLayout.setEnabled(true);
                    popupButtonLayout.startAnimation(scaleAnimation);

                }
            });

            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    loadNativeAd();
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());

        }
    }

    public void loadInterstitialAd() {
        interstitialAd.loadAd(adRequest);

    }

    /**
     * Fills an inflated ad layout from the native ad: a video ad goes in the media view and hides
     * the image, any other ad shows its first image and hides the media view.
     */
    public void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {

                super.onVideoEnd();
            }
        });

        // Media and image views get a third of the screen height, for example 1920 / 3 = 640 px.
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
        params.height = (int) (screenHeight / 3f);

        ImageView contentImage = adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams imageParams = contentImage.getLayoutParams();
        // The image view gets the same height as the media view so both layouts take the same
        // space.
        imageParams.height = params.height;
        if (vc.hasVideoContent()) {
            mediaView.setLayoutParams(params);
            adView.setMediaView(mediaView);
            contentImage.setVisibility(View.GONE);
        } else {
            contentImage.setLayoutParams(imageParams);
            adView.setImageView(contentImage);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                contentImage.setImageDrawable(images.get(0).getDrawable());
            }
        }

        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

        // Closing removes the ad view, hides the popup and starts loading another ad, which brings
        // the pulsing button back when it arrives.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupContainer.removeAllViews();
                popupContainer.setVisibility(View.GONE);
                popupShown = false;
                loadNativeAd();
            }
        });

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // The icon view is hidden for ads without an icon and made visible otherwise, since a
        // recycled state could carry either.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Registers the ad with its view; the headline, body and other views must be set
        // beforehand.
        adView.setNativeAd(nativeAd);

    }

    /**
     * Writes the merge list: a leading blank line, then one line per picked path in pick order.
     */
    public void writeConcatList() {
        try {
            if (isExternalStorageReadable()) {
                String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
                File listFile = new File(sdCard + File.separator + "/VideoMerge/myFile.txt");
                listFilePath = listFile.toString();
                FileOutputStream fOut = new FileOutputStream(listFile);
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                myOutWriter.append('\n');
                // For example /sdcard/it's.mp4 is written as file '/sdcard/it'\''s.mp4'.
                for (int i = 0; i < videoPaths.size(); i++) {
                    // An apostrophe in a path is closed, escaped and reopened, as the list syntax wants.
                    myOutWriter.append("file ").append("'")
                            .append(videoPaths.get(i).replace("'", "'\\''")).append("'");
                    myOutWriter.append('\n');
                }
                myOutWriter.close();
                fOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A list that could not be written is not merged.
            listFilePath = null;
        }
    }

    /**
     * Counts both mounted and mounted read-only storage as readable; any exception leaves the
     * result false.
     */
    public boolean isExternalStorageReadable() {

        boolean readable = false;
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                readable = true;
                Log.i("isSdReadable", "External storage card is readable.");
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                readable = true;
                Log.i("isSdReadable", "External storage card is readable.");
            } else {
                readable = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readable;
    }

    /**
     * Shows the interstitial only when one has finished loading; otherwise the call does nothing.
     */
    void showInterstitialAd() {
        try {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the video picker with RESULT_OK are handled; any other request code or
        // a cancelled pick is ignored.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();

                // URIs that already end in a video extension are decoded by hand; all others go
                // through the media store lookup.
                if (uri.toString().endsWith(".mp4") ||
                        uri.toString().endsWith(".3gp") ||
                        uri.toString().endsWith(".MP4") ||
                        uri.toString().endsWith(".3GP")) {
                    String decodedUri = null;
                    try {
                        try {
                            decodedUri = URLDecoder.decode(uri.toString(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String[] trySplit = new String[2];
                        // The decoded URI is cut at the first "//" and the part after it is kept;
                        // if decoding failed the null entry of trySplit makes the next call throw,
                        // which the catch turns into a null path.
                        String afterScheme = (decodedUri != null ? decodedUri.split("//") : trySplit)[1];
                        String path = "";
                        // A storage documents URI carries a volume:relative id, for example
                        // ".../document/primary:Movies/a.mp4" becomes the external storage root
                        // plus "/Movies/a.mp4".
                        if (afterScheme.startsWith("com.android.externalstorage.documents")) {
                            String[] idParts = afterScheme.split(":");
                            path = new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/").append(idParts[1]).toString();
                        } else {
                            String relativePath = afterScheme.substring(afterScheme.indexOf("/") + 1);
                            path = "/" + relativePath;
                        }
                        selectedVideoPath = path;

                    } catch (Exception e) {
                        selectedVideoPath = null;
                    }
                } else {
                    selectedVideoPath = getPathFromUri(uri);
                }
                // The path, however it was found, is checked again because the media store lookup
                // can return null or a non-video file.
                if (selectedVideoPath == null || (!selectedVideoPath.endsWith(".mp4") &&
                        !selectedVideoPath.endsWith(".3gp") &&
                        !selectedVideoPath.endsWith(".MP4") &&
                        !selectedVideoPath.endsWith(".3GP"))) {

                    Toast.makeText(activity,
                            "Supports only mp4,3gp formats..",
                            Toast.LENGTH_SHORT).show();

                    return;
                }

                Bitmap bitmap = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(selectedVideoPath);
                    // Fetching a frame at 1000 microseconds probes whether the file can be
                    // decoded; the grid shows a separate micro thumbnail instead.
                    bitmap = retriever.getFrameAtTime(1000);
                } catch (Exception e) {
                    release(retriever);
                    Toast.makeText(activity,
                            "unsupported media file..",
                            Toast.LENGTH_SHORT).show();
                    return;
                } finally {
                    release(retriever);
                }

                if (bitmap != null) {
                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(
                            selectedVideoPath,
                            MediaStore.Video.Thumbnails.MICRO_KIND);
                    thumbnails.add(new VideoThumbnail(thumb));

                    // A new adapter over the same list is set after each pick so the grid shows
                    // the added thumbnail.
                    ThumbnailAdapter adapter = new ThumbnailAdapter(activity,
                            R.layout.gridrow, thumbnails);
                    gridView.setAdapter(adapter);

                    // The path, count and duration are updated only after a frame was read, so
                    // rejected files never reach the merge.
                    videoPaths.add(selectedVideoPath);
                    videoCount++;
                    totalDuration = totalDuration
                            + getVideoDuration(selectedVideoPath);
                } else {
                    Toast.makeText(activity,
                            "unsupported media file..",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity,
                        "unsupported media file",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes an open ad popup, clears its placeholder and starts loading a new ad instead
        // of leaving the screen.
        if (popupContainer.getVisibility() == View.VISIBLE) {
            loadNativeAd();
            popupAdPlaceholder.removeAllViews();
            popupContainer.setVisibility(View.GONE);
            popupShown = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while the popup is shown, and for one second after an accepted click
        // to stop double taps starting two pickers or merges.
        if (popupShown) {
            return;
        }
        if (clickLocked) {
            return;
        }
        clickLocked = true;
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickLocked = false;
            }
        }, 1000);

        switch (v.getId()) {
            case R.id.fab:
                Intent intent;
                intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                // Restricts the picker to videos stored on the device on API levels that support
                // the extra.
                if (currentApiVersion >= Build.VERSION_CODES.HONEYCOMB) {
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                }
                startActivityForResult(intent, pickRequestCode);
                break;
            case R.id.btn_save:
                // Saving needs at least one accepted video; otherwise only a toast is shown.
                if (videoCount == 0) {
                    Toast.makeText(getApplicationContext(),
                            "Please select atleast one video...",
                            Toast.LENGTH_LONG).show();
                } else {
                    MergeVideoTask task = new MergeVideoTask();
                    task.execute();
                }
                break;

            case R.id.popupButton:
                showAdPopup(popupContainer, popupAdPlaceholder, popupButtonLayout,
                        popupImageView, scaleAnimation);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videogrid);
        // activity must be set before showTipDialog and initViews, which use it for colours and
        // for the ad loader.
        activity = this;
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        outputDir = new File(Environment.getExternalStorageDirectory()
                + "/VideoMerge/");
        // Creates the output folder that both the list file and merged videos are written to.
        makeDirectory(outputDir.toString());
        showTipDialog();
        initViews();
        gridView = findViewById(R.id.gridView1);
        findViewById(R.id.fab).setOnClickListener(this);
        setupInterstitialAd();
    }

    /**
     * Runs the merge off the UI thread behind a modal progress dialog, then opens the result or
     * shows the error dialog.
     */
    private class MergeVideoTask extends AsyncTask<Void, Integer, String> {
        private MaterialDialog progressDialog;

        boolean showMinMax = true;

        /**
         * Reads the process output line by line until it closes, feeding each line to the progress
         * parser; this returns only when the stream ends.
         */
        private void readProcessOutput(InputStream is) {
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    parseProgress(line);
                }
                reader.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void parseProgress(String feed) {
            try {
                Scanner input = new Scanner(feed);


                // Matches the digits, colons and dots that follow "time=", so several matches on
                // one line each publish a value.
                Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");

                String match = null;
                while ((match = input.findWithinHorizon(timePattern, 0))
                        != null) {
                    String[] arr = match.split(":");
                    int hour = Integer.parseInt(arr[0]);
                    int min = Integer.parseInt(arr[1]);
                    double sec = Double.parseDouble(arr[2]);
                    // For example "time=00:01:30.50" gives 0*3600 + 1*60 + 30.5 = 90.5, and with a
                    // totalDuration of 181 the bar is set to 50.
                    double completedTime = hour * 3600 + min * 60 + sec;
                    double itemProgress = completedTime / totalDuration;
                    int progressbarStatus = (int) (itemProgress * 100);
                    publishProgress(progressbarStatus);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        protected String mergeVideos(Void... voids) {
            String outputVideoPath = null;
            try {
                String extension = null;
                // The output extension follows the most recent pick: mp4 and 3gp in either case
                // map to their lower-case form.
                if (selectedVideoPath.endsWith(".mp4")
                        || selectedVideoPath.endsWith(".MP4")) {
                    extension = ".mp4";
                }
                if (selectedVideoPath.endsWith(".3gp")
                        || selectedVideoPath.endsWith(".3GP")) {
                    extension = ".3gp";
                }
                // The file name is the current time in whole seconds, for example 12345678 ms
                // gives 12345 plus the extension.
                outputVideoPath = outputDir + "/" + System.currentTimeMillis()
                        / 1000 + extension;

                writeConcatList();

                if (listFilePath != null) {
                    List<String> command = concateVideo(
                            Environment.getExternalStorageDirectory()
                                    + "/VideoMerge/myFile.txt",
                            outputVideoPath);

                    ProcessBuilder pbCat = new ProcessBuilder(command);

                    Process mProcess = pbCat.start();

                    InputStream processStream = mProcess.getErrorStream();
                    // The error stream is read to its end before waitFor, so progress is published
                    // while the process still runs.
                    readProcessOutput(processStream);

                    // Starts non-zero so an interrupted wait counts as failure.
                    int status = 1;
                    try {
                        status = mProcess.waitFor();

                    } catch (Exception e) {
                    }

                    // A non-zero exit status deletes any partial output and reports failure with a
                    // null result.
                    if (status != 0) {
                        fileDelete(outputVideoPath);
                        outputVideoPath = null;
                    }
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(activity, "Error occoured...",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                    outputVideoPath = null;

                }
            } catch (Exception e) {
                outputVideoPath = null;
                e.printStackTrace();
            }
            return outputVideoPath;

        }

        /**
         * Runs on the UI thread from onPostExecute; the gallery refresh is called with the result
         * whether or not the merge succeeded.
         */
        protected void onMergeFinished(String result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                refreshGallery(result);
                if (result != null) {
                    // On success the list file is removed, the merged video opens in the player
                    // screen under the "filepath" key, and the interstitial follows.
                    fileDelete(listFilePath);
                    Intent intent = new Intent(activity, VideoWithNativeAd.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("filepath", result);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    showInterstitialAd();

                } else {
                    showErrorDialog();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Runs on the UI thread from onProgressUpdate; the value is a percent against the dialog's
         * maximum of 100.
         */
        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(Void... params) {
            return mergeVideos(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onMergeFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is determinate with a maximum of 100 and can't be dismissed by back or
            // outside taps, so it stays until onMergeFinished.
            progressDialog = new MaterialDialog.Builder(
                    ShowVideoInGrid.this.activity)
                    .backgroundColor(ContextCompat.getColor(activity, R.color.white))
                    .title(R.string.rendering_video)
                    .titleColor(ContextCompat.getColor(activity, R.color.textColorSecondary))
                    .content(R.string.please_wait)
                    .contentColor(ContextCompat.getColor(activity, R.color.textColorSecondary))
                    .progress(false, 100, showMinMax).cancelable(false).canceledOnTouchOutside(false).show();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

    }

}
