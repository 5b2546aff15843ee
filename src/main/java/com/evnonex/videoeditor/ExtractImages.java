/*
 * Lets the user pick a time range of a video and extracts the frames in that range as image files,
 * while a native ad popup can be opened over the screen. onCreate reads the video path from the
 * launching intent, creates the output folder, starts playback and begins loading an ad.
 * onPrepared then adds a range seek bar whose selection is stored in the start and end fields in
 * whole seconds. Pressing save runs VideoExtractTask, which starts an external process from the
 * command that videoToImages builds, turns the time= values in its error stream into dialog
 * progress, and on success finishes with RESULT_OK. The IsNativeAdVisible flag is set while the ad
 * container is shown and cleared by its close button or the back key, and onClick ignores every
 * click while it is set.
 */
package com.evnonex.videoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.evnonex.videoeditor.utils.RangeSeekBar;
import com.evnonex.videoeditor.utils.Utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

public class ExtractImages extends FileHandlerActivity implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

    private Context context;
    /**
     * Start of the extraction range in whole seconds; the seek bar listener overwrites it with the
     * chosen minimum divided by 1000.
     */
    private int start = 0;
    /**
     * End of the extraction range in whole seconds; until the seek bar is moved, the task uses 0
     * to 15 whatever the video length.
     */
    private int end = 15;
    private TextView startValue;
    private TextView endValue;
    private VideoView videoView;
    /**
     * True only when the intent supplied a path and the seek bar has not been added yet;
     * onPrepared clears it so the bar is added once.
     */
    private boolean selected = false;
    private String outPutFolder;
    private ImageButton btnVideo;
    /**
     * Static and public, so the path from the last intent outlives this instance; onCreate
     * overwrites it with null when the intent has no "videoPath" extra.
     */
    public static String videoPath;

    LinearLayout layoutContainer;
    /**
     * Set to true when a unified or app-install ad loads and to false when a content ad loads;
     * displayNativeAd builds an ad view only while it is true.
     */
    private boolean isNativeInstall;
    private LinearLayout requestPopup;//to request popup feature
    ImageView popUpImageView;
    Animation animation;
    private UnifiedNativeAd adviewNative;
    FrameLayout frameLayout;
    private NativeContentAd adviewNativeContent;
    /**
     * While true, onClick returns at once, so the video and save controls can't be used behind an
     * open ad.
     */
    private boolean IsNativeAdVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frames);
        context = this;

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        Intent intent = this.getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("videoPath");
        }

        if (videoPath != null) {
            selected = true;
        }
        // Root folder for all extractions; each run makes its own subfolder under it, named after
        // the current time in seconds.
        outPutFolder = Environment.getExternalStorageDirectory().toString() + "/VideoEditor/ExtractImages/";
        makeDirectory(outPutFolder);

        LinearLayout btnSave = this.findViewById(R.id.btn_save);
        btnVideo = this.findViewById(R.id.btnframeVideo);
        startValue = this.findViewById(R.id.frameEditText1);
        endValue = this.findViewById(R.id.frameEditText2);

        btnSave.setOnClickListener(this);
        btnVideo.setOnTouchListener(this);

        RelativeLayout relativeLayout = this.findViewById(R.id.frameParent);
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        // The video container is forced to a square whose side is the inherited squareSize.
        layoutParams.width = squareSize;
        layoutParams.height = squareSize;
        relativeLayout.setLayoutParams(layoutParams);
        admobNativeAdinit();
        videoInit();
        // Playback has just started, so the overlay play button stays hidden until the video is
        // paused.
        btnVideo.setVisibility(View.GONE);

    }

    /**
     * Finds the ad popup views, sizes the popup icon, hides the ad container and starts the first
     * ad load; the button stays invisible until a load succeeds.
     */
    private void admobNativeAdinit() {
        //admob native ad feature
        requestPopup = findViewById(R.id.popupButton);
        frameLayout = findViewById(R.id.popup_adplaceholder);
        layoutContainer = findViewById(R.id.layoutContainer);
        animation = AnimationUtils.loadAnimation(context, R.anim.scale);
        popUpImageView = findViewById(R.id.popUpImageView);
        LinearLayout.LayoutParams layoutParamsPopup = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Bitmap imagebitmap = BitmapFactory.decodeResource(getResources(), R.drawable.done);
        // Both sides come from the bitmap width, so the icon is square: a 100 px wide drawable
        // gives a 120 by 120 px view.
        layoutParamsPopup.width = (int) (imagebitmap.getWidth() * 1.2F);
        layoutParamsPopup.height = (int) (imagebitmap.getWidth() * 1.2F);
        popUpImageView.setLayoutParams(layoutParamsPopup);
        layoutContainer.setVisibility(View.INVISIBLE);
        requestPopup.setOnClickListener(this);
        // The scale animation repeats without end, so the popup button keeps pulsing until
        // displayNativeAd cancels it.
        animation.setRepeatCount(Animation.INFINITE);

        refreshAdPopUp();
    }

    private void videoInit() {
        videoView = this.findViewById(R.id.framevideoView);
        videoView.setVideoPath(videoPath);
        videoView.setKeepScreenOn(true);
        videoView.requestFocus();
        // onPrepared runs once the media is ready, and only then are the position and duration
        // that the seek bar needs known.
        videoView.setOnPreparedListener(this);
        // The same touch listener serves the video and the play button, so tapping either toggles
        // playback.
        videoView.setOnTouchListener(this);
        videoView.start();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Playback is suspended rather than stopped so onResume can reopen the same video with
        // resume.
        videoView.suspend();
    }

    @Override
    protected void onResume() {

        super.onResume();
        videoView.resume();
        btnVideo.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }

    @Override
    public void onStop() {

        super.onStop();
       // Playback is stopped on both onStop and onDestroy.
       videoView.stopPlayback();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // These locals hide the fields and are in milliseconds, while the fields hold seconds.
        int start = videoView.getCurrentPosition();
        int end = videoView.getDuration();

        startValue.setText(Utilities.milliSecondsToTimer(start));
        endValue.setText(Utilities.milliSecondsToTimer(end));

        // Any later onPrepared call only refreshes the time labels, so a second seek bar is never
        // added.
        if (selected) {
            setRangeViewSeekBar(start, end);
            selected = false;
        }

    }

    /**
     * Adds a range seek bar spanning start to end in milliseconds; each move updates the labels,
     * stores the range in seconds and seeks the video to the new minimum.
     */
    private void setRangeViewSeekBar(int start, int end) {
        final RangeSeekBar<Integer> seekBar = new RangeSeekBar<>(start, end, context);
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                startValue.setText(Utilities.milliSecondsToTimer(minValue));
                endValue.setText(Utilities.milliSecondsToTimer(maxValue));

                // Integer division drops the fraction: a minimum of 12500 ms is stored as 12 s, so
                // frames start at the whole second before the shown time.
                ExtractImages.this.start = (minValue / 1000);
                ExtractImages.this.end = (maxValue / 1000);

                seekBar.setSelectedMinValue(minValue);
                seekBar.setSelectedMaxValue(maxValue);
                // Seeking to the new minimum shows the user the first frame that will be
                // extracted.
                videoView.seekTo(minValue);
            }
        });

        RelativeLayout layout = findViewById(R.id.frameRangeView);
        layout.addView(seekBar);

    }

    @Override
    public void onClick(View v) {

        // While the ad container is open, every click on this listener is swallowed.
        if (IsNativeAdVisible) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_save:
                // The video is paused and the play button shown, so playback won't run behind the
                // progress dialog.
                videoView.pause();
                btnVideo.setVisibility(View.VISIBLE);
                try {
                    new VideoExtractTask(start, end, videoPath).execute();
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.putExtra("videoPath", videoPath);
                    setResult(Activity.RESULT_OK, intent);
                    launchAlertDialog();
                }


                break;
            case R.id.btnframeVideo:
                videoView.start();
                btnVideo.setVisibility(View.GONE);
                break;
            case R.id.popupButton:
                // The play button is disabled while the ad shows; the ad close button and the back
                // key enable it again.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    btnVideo.setVisibility(View.VISIBLE);
                    btnVideo.setEnabled(false);
                }


                displayNativeAd(layoutContainer, frameLayout, requestPopup, popUpImageView, animation);

                break;
        }
    }

    /**
     * Hides and stops the pulsing popup button, shows the ad container, marks the ad as visible
     * and, for an install-type ad with a connection, inflates the unified ad layout and fills it
     * from adviewNative.
     */
    private void displayNativeAd(LinearLayout layoutcontainer, FrameLayout frameLayout,
                                 LinearLayout requestpopup, ImageView popupImageView, Animation animation) {


        //cancel required operations
        animation.cancel();
        animation.reset();
        requestpopup.clearAnimation();
        requestpopup.setVisibility(View.GONE);
        requestpopup.setEnabled(false);
        layoutcontainer.setVisibility(View.VISIBLE);
        IsNativeAdVisible = true;
        // The container was made visible just above, so this check passes.
        if (layoutcontainer.getVisibility() == View.VISIBLE) {

            if (isNativeInstall) {
                if (isConnectedToInternet()) {
                    UnifiedNativeAdView unifiedAdview = (UnifiedNativeAdView)
                            getLayoutInflater().inflate(R.layout.ad_unified, null);
                    populateUnifiedNativeAdView(adviewNative, unifiedAdview);
                    // Old children are removed first, so opening the ad again never stacks two ad
                    // views.
                    layoutcontainer.removeAllViews();
                    layoutcontainer.addView(unifiedAdview);
                }
            }
        }
    }

    /**
     * Requests an app-install or content ad; either callback records the ad type, puts an icon
     * into the popup image and shows the pulsing button, while a failed load leaves the button
     * hidden.
     */
    private void refreshAd(final ImageView popUpImageView, final LinearLayout requestPopup,
                           final Animation animation) {

        AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                isNativeInstall = true;
                // The icon drawable is cast to BitmapDrawable to get a bitmap for the popup image.
                Bitmap imagebitmap = ((BitmapDrawable) appInstallAd.getIcon().getDrawable()).getBitmap();
                popUpImageView.setImageBitmap(imagebitmap);
                requestPopup.setVisibility(View.VISIBLE);
                requestPopup.setEnabled(true);
                requestPopup.startAnimation(animation);
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                isNativeInstall = false;


                Bitmap mIcon = null;
                try {
                    // The logo is used only when both the image and its drawable exist; otherwise,
                    // or if the cast throws, the ic_action_ads resource is shown instead.
                    if (contentAd.getLogo() != null && contentAd.getLogo().getDrawable() != null) {
                        mIcon = ((BitmapDrawable) contentAd.getLogo().getDrawable()).getBitmap();
                    }
                    if (mIcon == null) {
                        mIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                    }
                } catch (Exception e) {
                    mIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                }
                Bitmap imagebitmap = mIcon;
                popUpImageView.setImageBitmap(imagebitmap);


                adviewNativeContent = contentAd;
                requestPopup.setVisibility(View.VISIBLE);
                requestPopup.setEnabled(true);
                requestPopup.startAnimation(animation);
            }
        });

        // Ad videos start muted, so they don't play sound over the editor.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);


        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Requests a unified native ad only when a connection is present; on success it keeps the ad
     * in adviewNative and shows the pulsing popup button.
     */
    private void refreshAdPopUp() {

            if (isConnectedToInternet()) {

                final AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");
                builder.forUnifiedNativeAd(
                        new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                isNativeInstall = true;
                                Bitmap mIcon = null;
                                // With no icon the ic_action_ads resource is used; with an icon
                                // but no drawable, mIcon stays null and the popup image is
                                // cleared.
                                if (unifiedNativeAd.getIcon() != null) {
                                    if (unifiedNativeAd.getIcon().getDrawable() != null) {
                                        mIcon = ((BitmapDrawable) unifiedNativeAd.getIcon().getDrawable()).getBitmap();
                                    }

                                } else {
                                    mIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                                }

                                Bitmap imagebitmap = mIcon;
                                popUpImageView.setImageBitmap(imagebitmap);
                                adviewNative = unifiedNativeAd;
                                requestPopup.setVisibility(View.VISIBLE);
                                requestPopup.setEnabled(true);
                                requestPopup.startAnimation(animation);
                            }
                        });

                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true).build();

                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

                builder.withNativeAdOptions(adOptions);
                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Each failed load starts a new request through the same method, and each
                        // retry checks the connection again first.
                        refreshAdPopUp();
                    }
                }).build();

                adLoader.loadAd(new AdRequest.Builder().build());
            }


    }

    /**
     * Fills an app-install ad view, gives its media view a height of the inherited height divided
     * by 3.5, and wires the close button to hide the container and load another ad through
     * refreshAd.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView, final LinearLayout layoutContainer, final FrameLayout frameLayout, final LinearLayout requestPopup,
                                          final ImageView popUpImageView, final Animation animation) {
        VideoController vc = nativeAppInstallAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        MediaView mediaView = adView.findViewById(R.id.popup_app_install_media);
        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
        // For example, a height of 1750 px gives a media view 500 px tall.
        params.height = (int) (height / 3.5F);

        mediaView.setLayoutParams(params);
        adView.setMediaView(mediaView);
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                frameLayout.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
                refreshAd(popUpImageView, requestPopup, animation);
            }
        });

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        // Binding the ad object to the view is the last step, after every asset view has been set
        // and filled.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Fills a content ad view the same way as the app-install view, hides the logo when the ad has
     * none and shows the first image when there is at least one.
     */
    private void showNativeContentAd(NativeContentAd nativeContentAd,
                                     NativeContentAdView adView, final LinearLayout layoutContainer, final FrameLayout frameLayout, final LinearLayout requestPopup,
                                     final ImageView popUpImageView, final Animation animation) {
        adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
        adView.setBodyView(adView.findViewById(R.id.contentAdsBody));
        ImageView imageView = adView.findViewById(R.id.contentAdsImage);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = (int) (height / 3.5F);

        imageView.setLayoutParams(params);
        adView.setImageView(imageView);
        adView.setCallToActionView(adView.findViewById(R.id.contentAction));
        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));

        adView.findViewById(R.id.close_ad_content).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                frameLayout.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
                refreshAd(popUpImageView, requestPopup, animation);
            }
        });

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        NativeAd.Image logoImage = nativeContentAd.getLogo();
        try {
            // With no logo the view is hidden, so it takes no space in the layout.
            if (logoImage == null) {
                adView.getLogoView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                adView.getLogoView().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }


        // Only the first image is shown; an ad with an empty image list leaves the image view as
        // inflated.
        if (nativeContentAd.getImages().size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Toggles playback on each finger-down on the video or the play button, and shows the play
     * button only while paused.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (videoView.isPlaying()) {
                videoView.pause();
                btnVideo.setVisibility(View.VISIBLE);
            } else {
                videoView.start();
                btnVideo.setVisibility(View.GONE);
            }
            // Consuming ACTION_DOWN means the rest of the gesture comes here too, where it is
            // ignored by returning false.
            return true;
        }
        return false;
    }

    /**
     * Runs the frame extraction off the UI thread; doInBackground returns the source path on
     * success or null on any failure, and onPostExecute reads that value to choose between
     * finishing and the error dialog.
     */
    private class VideoExtractTask extends AsyncTask<String, Integer, String> {
        private MaterialDialog dialog;
        private String mediapath;
        /**
         * Copies of the range in seconds, taken when the task is built, so later seek bar moves
         * don't change a running extraction.
         */
        private int start;
        private int end;
        /**
         * Set in doInBackground and read in onPostExecute to scan the new images into the gallery.
         */
        private String frameFolder;
        boolean showMinMax = true;

        private VideoExtractTask(int start, int end, String mediapath) {
            this.start = start;
            this.end = end;
            this.mediapath = mediapath;
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // Seconds since the epoch name the subfolder, so two runs started within the same
                // second share one folder.
                String uniqueFileName = System.currentTimeMillis() / 1000 + "";
                frameFolder = outPutFolder + "/" + uniqueFileName + "/";
                makeDirectory(frameFolder);
                Process process;
                try {
                    List<String> command = videoToImages(mediapath, start, end, (frameFolder + "%0d.png"));

                    // Length of the range in seconds, used as the denominator of the progress
                    // percentage.
                    int length = end - start;

                    process = new ProcessBuilder().command(command)
                            .start();
                    // Only the error stream is read here, and it is drained to its end before
                    // waitFor is called.
                    InputStream errorStream = process.getErrorStream();
                    convertStream(errorStream, length);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the command could not be built or started, no frames were written, so
                    // null makes onPostExecute show the error dialog.
                    return null;
                }
                int retVal;
                try {
                    // An interrupted wait is counted as a failing exit code of 1.
                    retVal = process.waitFor();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    retVal = 1;
                }
                // Any non-zero exit code turns the result into null, which makes onPostExecute
                // show the error dialog.
                if (retVal != 0) {
                    mediapath = null;
                }
            } catch (Exception e) {
                mediapath = null;
            }
            return mediapath;
        }

        /**
         * Reads the process error stream line by line until it ends, passes each line to
         * processDuration, and closes the reader again in finally if a read failed.
         */
        private void convertStream(InputStream stream, int duration) {

            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new InputStreamReader(stream));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    processDuration(line, duration);
                }
                reader.close();
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Progress comes from the elapsed time over the range length: "time=00:01:30.50" gives
         * 0*3600 + 1*60 + 30.5 = 90.5 s, and with a 181 s range that is (int)(90.5 / 181 * 100) =
         * 50 percent.
         */
        private void processDuration(String line, int duration) {
            // parse time= values from the line and publish progress as a percentage of the duration
            try {

                Scanner scan = new Scanner(line);
                // The lookbehind matches only the digits, colons and dots that follow "time=", so
                // "time=" itself is not in the result.
                Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");
                String result = "";
                // A line may hold several time= values, and each one publishes its own progress
                // value.
                while ((result = scan.findWithinHorizon(timePattern, 0)) != null) {
                    String[] time = result.split(":");
                    // A value with fewer than three colon-separated parts throws, and the catch
                    // skips the rest of that line.
                    int percent = (int) ((Integer.parseInt(time[0]) * 3600 + Integer.parseInt(time[1]) * 60 + Double.parseDouble(time[2])) / duration * 100);
                    publishProgress(percent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A non-cancelable dialog with determinate progress from 0 to 100; the user can't
            // dismiss it while the process runs.
            dialog = new MaterialDialog.Builder(context)
                    .backgroundColor(ContextCompat.getColor(context, R.color.white))
                    .title(R.string.extracting_frames).titleColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                    .content(R.string.please_wait).contentColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                    .progress(false, 100, showMinMax).cancelable(false).canceledOnTouchOutside(false)

                    .show();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Runs on the UI thread, so the percent from processDuration can update the dialog
            // directly.
            dialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String filePath) {
            super.onPostExecute(filePath);
            try {

                dialog.dismiss();
                // The new frames folder is scanned, so its images reach the gallery.
                refreshGallery(frameFolder);
                // Playback is stopped before leaving or showing the error, whatever the result.
                videoView.stopPlayback();


                // On success filePath is the input video path, so the caller gets back the same
                // path it sent.
                if (filePath != null) {
                    videoPath = filePath;
                    Intent intent = new Intent();
                    intent.putExtra("videoPath", videoPath);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // On failure the result is still RESULT_OK with the current path, and the
                    // error dialog finishes the activity once the user leaves it.
                    Intent intent = new Intent();
                    intent.putExtra("videoPath", videoPath);
                    setResult(Activity.RESULT_OK, intent);
                    launchAlertDialog();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the error dialog; both the exit button and cancelling the dialog finish the activity.
     */
    private void launchAlertDialog() {
        new MaterialDialog.Builder(context)
                .backgroundColor(ContextCompat.getColor(context, R.color.white))
                .title(R.string.error).titleColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                .content(R.string.error_message).contentColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                .positiveText(R.string.exit)
                .positiveColor(ContextCompat.getColor(context, R.color.textBackgroundSecondary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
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

    @Override
    public void onBackPressed() {

        // While the ad container is open, back closes the ad, enables the play button again and
        // requests a fresh ad instead of leaving.
        if (layoutContainer.getVisibility() == View.VISIBLE) {
            refreshAdPopUp();
            btnVideo.setEnabled(true);
            frameLayout.removeAllViews();
            layoutContainer.setVisibility(View.GONE);
            IsNativeAdVisible = false;
            return;
        }
        super.onBackPressed();
    }

    /**
     * Fills the unified ad view: a video ad shows the media view and hides the image, any other ad
     * shows its first image, and the close button hides the container and loads a new ad.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // This local screen height hides the inherited height field; a 1920 px screen gives media
        // and image views 640 px tall.
        int height = metrics.heightPixels;
        MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams params = mediaView.getLayoutParams();
        params.height = (int) (height / 3.0F);

        ImageView imageView = adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams imgParams = imageView.getLayoutParams();
        imgParams.height = params.height;


        // Only the view that gets an asset is registered with the ad view; the other one is hidden
        // so it takes no space.
        if (vc.hasVideoContent()) {
            mediaView.setLayoutParams(params);
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setLayoutParams(imgParams);
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> list = nativeAd.getImages();
            // Check if the ad contains an image asset.
            if (list.size() > 0) {
                // Show the image asset and associate it with the ImageView.

                imageView.setImageDrawable(list.get(0).getDrawable());
            }


        }

        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnVideo.setEnabled(true);
                // Removing the inflated ad view lets displayNativeAd add a fresh one on the next
                // opening.
                layoutContainer.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
                refreshAdPopUp();
            }
        });

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // An ad without an icon hides the icon view rather than showing an empty image.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }
}
