/*
 * Shows a video passed in through the launching intent inside a square frame, lets the user pick a
 * background colour, and renders a square copy of the video in the background. Picking a colour
 * captures the frame view into overlay.png in the temp folder. That file starts as a copy of a raw
 * resource made in onCreate, so a default overlay exists before any save. On save, SquareVideoTask
 * runs two external processes: one extracts a first frame to learn the size, and a second builds
 * the square video, with progress read from its error stream. The new path goes back as the
 * activity result. Native ads load into a pulsing popup button, and while an ad is shown the
 * shared IsNativeAdVisible flag blocks every other click.
 */
package com.evnonex.videoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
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

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The activity is the click listener for the save, paint, play and popup buttons. The completion
 * listener registered in onCreate later replaces this class as the VideoView's completion
 * listener, and both only show the play button again.
 */
public class VideoSquare extends FileHandlerActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener{

    private Context context;
    /**
     * Static, so the path is shared by all instances. It is read from the "videoPath" extra and
     * replaced by the rendered file's path after a successful save.
     */
    public static String inputVideo;
    /**
     * Read from the "videoDuration" extra as text and parsed into whole seconds by the render
     * task, which uses it both for the command and as the divisor for progress percentages.
     */
    private String videoDuration;
    private VideoView ipVideoView;

    private ImageButton playButton;
    /**
     * Holds overlay.png, the image passed to the render command. The task's onPostExecute clears
     * it after each render.
     */
    private String tempFolder = Environment.getExternalStorageDirectory().toString() + "/VideoEditor/VideoSquare/temp";
    /**
     * Rendered videos are written here as files named by the current Unix time in seconds plus
     * ".mp4".
     */
    private String outputFolder = Environment.getExternalStorageDirectory() + "/VideoEditor/VideoSquare/";

    private String TAG = "file deletion";
    /**
     * The last unified native ad delivered by refreshAdPopUp; displayNativeAd shows this object
     * when the popup is tapped.
     */
    private UnifiedNativeAd adviewNative;
    private NativeContentAd adviewNativeContent;
    private Animation animation;
    private LinearLayout requestPopup;
    private ImageView popUpImageView;
    /**
     * Set true when a unified or app-install ad loads and false when a content ad loads;
     * displayNativeAd inflates an ad view only while it is true.
     */
    private boolean isNativeInstall;
    private FrameLayout squareFrame, frameLayout;
    private RelativeLayout masterRelativeLayout, childRelative;

    private LinearLayout layoutContainer;
    /**
     * While true, onClick returns at once, so the save, paint and play buttons do nothing until
     * the ad is closed or Back is pressed.
     */
    private boolean IsNativeAdVisible =false;

    /**
     * Looks up the ad popup views, hides the ad container and starts the first ad request. The
     * popup icon is sized as a square 1.2 times the width of the "done" drawable, so a 100 px wide
     * drawable gives a 120 x 120 view; the height deliberately reuses the width.
     */
    private void admobNativeAdinit() {

        requestPopup = findViewById(R.id.popupButton);
        frameLayout = findViewById(R.id.popup_adplaceholder);

        layoutContainer = findViewById(R.id.layoutContainer);
        animation = AnimationUtils.loadAnimation(context, R.anim.scale);
        popUpImageView = findViewById(R.id.popUpImageView);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.done);
        params.width = (int) (bitmap.getWidth() * 1.2f);
        params.height = (int) (bitmap.getWidth() * 1.2f);
        popUpImageView.setLayoutParams(params);


        layoutContainer.setVisibility(View.INVISIBLE);
        requestPopup.setOnClickListener(this);

        // Repeats forever, so the popup button keeps pulsing from the moment an ad loads until
        // displayNativeAd cancels the animation.
        animation.setRepeatCount(Animation.INFINITE);

        refreshAdPopUp();

    }

    /**
     * Stops and clears the pulse, hides and disables the popup button, then shows the container.
     * The visible flag is set before any ad is inflated, so clicks stay blocked even when nothing
     * is added; closing the ad or pressing Back clears the flag.
     */
    private void displayNativeAd(LinearLayout layoutContainer, FrameLayout frameLayout, LinearLayout requestPopup, ImageView popUpImageView, Animation animation) {
        animation.cancel();
        animation.reset();
        requestPopup.clearAnimation();
        requestPopup.setVisibility(View.GONE);
        requestPopup.setEnabled(false);
        layoutContainer.setVisibility(View.VISIBLE);
        IsNativeAdVisible = true;

        if (layoutContainer.getVisibility() == View.VISIBLE) {
            // An ad view is inflated only when the last loaded ad was a unified or app-install one
            // and the device is online. The container's old children are removed first, so at most
            // one ad view is shown.
            if(isNativeInstall){
                if (isConnectedToInternet()) {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
                    populateUnifiedNativeAdView(adviewNative, adView);
                    layoutContainer.removeAllViews();
                    layoutContainer.addView(adView);

                }
            }
        }
    }

    /**
     * Returns the rotation metadata as text, for example "90", or "" when the source cannot be
     * read. The retriever is released in finally on both paths. Callers parse the result with
     * Integer.parseInt, so an empty or null value throws, and their catch blocks decide the
     * fallback.
     */
    private String getVideoRotation(String videoPath) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            retriever.release();
        }
    }

    /**
     * Binds a unified ad's assets to an inflated ad view. Both the media view and the image view
     * get a height of one third of the screen height, so a 1920 px tall screen gives 640 px.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        int height = context.getResources().getDisplayMetrics().heightPixels;
        MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        layoutParams.height = (int) (height / 3.0f);
        ImageView imageView = adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        imageParams.height = (int) (height / 3.0f);
        // Only one of the two visual slots is registered and shown: the MediaView for video ads,
        // otherwise the ImageView with the ad's first image, if the ad has any images.
        if (vc.hasVideoContent()) {
            mediaView.setLayoutParams(layoutParams);
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setLayoutParams(imageParams);
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                imageView.setImageDrawable(images.get(0).getDrawable());
            }
        }

        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

        // Closing empties and hides the container, clears the visible flag and requests a fresh
        // ad, so the popup button reappears once a new ad loads.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                layoutContainer.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
                refreshAdPopUp();
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // The icon asset can be absent, so the icon view is hidden in that case instead of being
        // given a drawable.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Called after every asset view is registered and filled, so the SDK sees the complete
        // view when it takes over the ad.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The directories are made before copyAssets because FileOutputStream cannot create the
        // missing temp folder itself. A failed copy is only logged, which leaves no default
        // overlay file.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videosquare);
        context = this;

        /* Making a new directories for output file on external storage*/
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        makeDirectory(outputFolder);
        makeDirectory(tempFolder);

        try {
            copyAssets();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs before the video views are looked up. It needs the context field, which is set
        // above.
        admobNativeAdinit();


        ipVideoView = findViewById(R.id.ipVideoView);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.fab_paint).setOnClickListener(this);
        playButton = findViewById(R.id.play);

        squareFrame = findViewById(R.id.frameLayout);
        masterRelativeLayout = findViewById(R.id.relative2);
        childRelative = findViewById(R.id.childRelLayout);


        // Both the frame and its child layout are forced to squareSize on each side, so the
        // preview is a square regardless of the video's shape.
        squareFrame.getLayoutParams().width = squareSize;
        squareFrame.getLayoutParams().height = squareSize;
        ViewGroup.LayoutParams params = childRelative.getLayoutParams();
        params.width = squareSize;
        params.height = squareSize;
        childRelative.setLayoutParams(params);


        Intent intent = getIntent();
        // The duration is read from getIntent() again, which returns the same intent as the local
        // variable.
        if (intent != null) {
            inputVideo = intent.getStringExtra("videoPath");
            videoDuration = getIntent().getStringExtra("videoDuration");
        }

        // Without a "videoPath" extra the view gets no source, but the play button listener is
        // still attached below.
        if (inputVideo != null) {
            ipVideoView.setVideoPath(inputVideo);
            ipVideoView.requestFocus();
            playButton.setVisibility(View.VISIBLE);

            // The thumbnail is set as the background so the view shows the first frame before
            // playback. showVideo clears it, because a background drawn over the surface would
            // hide the video.
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(inputVideo, MediaStore.Video.Thumbnails.MINI_KIND);
            BitmapDrawable thumbnail = new BitmapDrawable(getResources(), thumb);
            ipVideoView.setBackground(thumbnail);
            ipVideoView.setOnPreparedListener(this);
            ipVideoView.setOnCompletionListener(this);

        }

        playButton.setOnClickListener(this);
        // Replaces the activity's own completion listener set above. The effect is the same: the
        // play button reappears when playback ends.
        ipVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Streams the raw overlay resource into tempFolder/overlay.png in 1 KB chunks. The loop ends
     * when read returns -1 at end of stream. Both streams are closed in finally even if a write
     * throws, and the exception then reaches onCreate's catch.
     */
    private void copyAssets() throws IOException {
        /*Copy overlay file to sd card*/
        InputStream in = getResources().openRawResource(R.raw.overlay);
        OutputStream out = new FileOutputStream(tempFolder + "/overlay.png");
        byte[] buff = new byte[1024];
        int read;
        try {
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Exceptions from releasing the player are only logged, so leaving the activity cannot
            // fail at this point.
            ipVideoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // suspend releases the player. On return, showVideo sees position 0 and sets the path
            // again before starting.
            ipVideoView.suspend();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            ipVideoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Playback was stopped in onStop, so the play button is shown again as the only way to
        // restart it.
        playButton.setVisibility(View.VISIBLE);
    }

    private void showVideo() {
        MediaController mediaController = new MediaController(context);
        ipVideoView.setMediaController(mediaController);
        // A video paused for the ad or the save resumes; a stopped or released one is loaded again.
        if (ipVideoView.getCurrentPosition() == 0)
            ipVideoView.setVideoPath(inputVideo);
        ipVideoView.setBackgroundColor(Color.TRANSPARENT);
        ipVideoView.start();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Writes the bitmap as a PNG over tempFolder/overlay.png, replacing the default overlay, then
     * asks the media scanner to index it. Exceptions are only logged, so the method returns true
     * on every normal return, even when nothing was written.
     */
    public boolean saveImage(Bitmap finalBitmap) {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;

            File file = new File(tempFolder + "/overlay.png");

            FileOutputStream fOut = new FileOutputStream(file);

            BufferedOutputStream out = new BufferedOutputStream(fOut);
            try {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            try {
                out.close();
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycles the bitmap it was given, which is the frame's drawing cache, then drops the
            // cache. The caller must not touch the bitmap afterwards.
            finalBitmap.recycle();
            squareFrame.clearDisappearingChildren();
            squareFrame.destroyDrawingCache();
        }

        return true;

    }

    /*Deletes a directory, for removing unwanted temp files*/
    public void clearTempFolder(String folderPath) {
        // Passes the full path of each entry in the folder to deleteFromGallery, then deletes the
        // folder itself and logs whether File.delete succeeded. File.delete removes a directory
        // only once it is empty.
        File file = new File(folderPath);
        if (file.exists()) {
            if (file.isDirectory()) {
                for (String child : file.list()) {
                    String fullPath = new File(file, child).toString();
                    deleteFromGallery(fullPath);
                }
            }
            Log.d(TAG, file.delete() + "");
        }
    }

    /**
     * Opens a colour picker that starts on green. OK paints the square frame in the chosen colour
     * and captures it into the overlay file through getBitmap. Cancel leaves everything unchanged.
     */
    public void colorpicker() {
        AmbilWarnaDialog mColorPickerDialog;
        mColorPickerDialog = new AmbilWarnaDialog(this, Color.GREEN,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        try {
                            squareFrame.refreshDrawableState();
                            squareFrame.setBackgroundColor(color);
                            // Enables caching before getBitmap reads the drawing cache. getBitmap
                            // enables it again on the same view, which is found by the same id.
                            squareFrame.setDrawingCacheEnabled(true);
                            getBitmap();
                        } catch (Exception e) {
                            Toast.makeText(context,
                                    "", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });

        mColorPickerDialog.show();
    }

    /**
     * Removes the child layout's background, then captures the frame view found by the same id as
     * squareFrame and hands that bitmap to saveImage, which recycles it.
     */
    protected void getBitmap() {
        childRelative.setBackground(null);
        final View frameView = masterRelativeLayout.findViewById(R.id.frameLayout);
        frameView.setDrawingCacheEnabled(true);
        Bitmap frameBitmap = frameView.getDrawingCache();
        saveImage(frameBitmap);
    }

    @Override
    public void onBackPressed() {
        // When an ad is open, Back closes it and requests a new one instead of leaving the
        // activity.
        if (layoutContainer.getVisibility() == View.VISIBLE) {
            refreshAdPopUp();

            frameLayout.removeAllViews();
            layoutContainer.setVisibility(View.GONE);
            IsNativeAdVisible = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        // While an ad is showing, every click is swallowed, including taps meant to close other
        // views.
        if (IsNativeAdVisible){
            return;
        }

        switch (v.getId()) {
            case R.id.fab_paint:
                colorpicker();
                break;

            case R.id.btn_save:

                // Pausing keeps the playback position above zero, so a later play tap in showVideo
                // resumes instead of reloading.
                ipVideoView.pause();

                new SquareVideoTask().execute();
                break;

            case R.id.play:
                playButton.setVisibility(View.INVISIBLE);
                showVideo();
                break;
            case R.id.popupButton:
                // Playing video is paused before the ad appears, and the play button is shown so
                // the user can resume after closing it.
                if(ipVideoView.isPlaying()){
                    ipVideoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                }
                displayNativeAd(layoutContainer, frameLayout, requestPopup, popUpImageView, animation);
                break;

            default:
                break;

        }
    }

    /**
     * Runs the render off the UI thread. doInBackground returns the path to hand back, or null on
     * failure. Progress is a percentage published from parsed process output into a 0 to 100
     * determinate dialog.
     */
    private class SquareVideoTask extends AsyncTask<String, Integer, String> {


        private MaterialDialog mDialog;
        boolean showMinMax=true;
        String output = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by Back or by an outside touch, so it stays up until
            // onPostExecute dismisses it.
            mDialog = new MaterialDialog.Builder(context)
                    .backgroundColor(ContextCompat.getColor(context,R.color.white))
                    .title(R.string.rendering_video)
                    .titleColor(ContextCompat.getColor(context,R.color.textColorSecondary))
                    .content(R.string.please_wait)
                    .contentColor(ContextCompat.getColor(context,R.color.textColorSecondary))
                    .progress(false, 100,showMinMax)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .show();


        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Each value is a percentage computed by processDuration; only the first element is
            // used.
            mDialog.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The first frame written here is decoded to learn the video's pixel size, which
            // drives both the rotation handling and the square dimensions.
            String firstImagePath = Environment.getExternalStorageDirectory() + "/videoFrame.png";
            String transpose = "";
            Bitmap bitmap = null;

            try {
                List<String> cmds = newfirstImage(inputVideo, firstImagePath);
                Process process = new ProcessBuilder()
                        .command(cmds)
                        .start();
                // Starts at 1 so an interrupted wait counts as failure and the frame file is not
                // decoded.
                int exitCode = 1;
                try {
                    exitCode = process.waitFor();
                } catch (Exception e) {
                }
                if (exitCode == 0) {
                    bitmap = BitmapFactory.decodeFile(firstImagePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // without a first frame the video size is unknown, so the render fails
            if (bitmap == null) {
                return null;
            }

            int videoWidth = bitmap.getWidth();
            int videoHeight = bitmap.getHeight();

            // Extra handling for a taller-than-wide frame. On API 17 and up the rotation metadata
            // picks the transpose suffix: 90 gives one transpose=1, 180 gives two transpose=2 and
            // 270 gives three transpose=1. A value of 0 leaves the suffix empty. Any exception,
            // including an empty rotation string, falls back to a single transpose=1.
            if (videoHeight > videoWidth) {
                try {
                    // The rotation metadata key exists only from API 17, so older versions compare
                    // the decoded width with the header bounds of the same file and then delete
                    // the frame file.
                    if (currentApiVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {

                        BitmapFactory.Options bounds = new BitmapFactory.Options();

                        bounds.inJustDecodeBounds = true;

                        BitmapFactory.decodeFile(firstImagePath, bounds);
                        transpose = videoWidth == bounds.outWidth ? "" : ",transpose=1";
                        Log.d(TAG, new File(firstImagePath).delete() + "");
                    } else {
                        String rotation = getVideoRotation(inputVideo);
                        if (Integer.parseInt(rotation) == 90) {
                            transpose = ",transpose=1";
                        } else if (Integer.parseInt(rotation) == 180) {
                            transpose = ",transpose=2,transpose=2";
                        } else if (Integer.parseInt(rotation) == 270) {
                            transpose = ",transpose=1,transpose=1,transpose=1";
                        }
                    }
                } catch (Exception e) {
                    transpose = ",transpose=1";
                }
            }

            if (currentApiVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {

            } else {

                // A wider-than-tall frame is checked for rotation too, with the same mapping, but
                // here a failed lookup falls back to no transpose.
                if (videoWidth > videoHeight) {

                    try {
                        String rotation = getVideoRotation(inputVideo);
                        if (Integer.parseInt(rotation) == 90) {
                            transpose = ",transpose=1";
                        } else if (Integer.parseInt(rotation) == 180) {
                            transpose = ",transpose=2,transpose=2";
                        } else if (Integer.parseInt(rotation) == 270) {
                            transpose = ",transpose=1,transpose=1,transpose=1";
                        }
                    } catch (Exception e) {
                        transpose = "";
                    }
                }

            }

            /*Return video, if it's already of specified ratio*/
            if (videoWidth == videoHeight) {
                // Toasts must be shown on the UI thread, and doInBackground runs on a worker
                // thread. Returning the input path makes onPostExecute treat a video that is
                // already square as a successful result.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "Video already in square..", Toast.LENGTH_LONG).show();
                    }
                });
                return inputVideo;
            }

            try {
                /* Making ready for overlaying the layover on top of the video. */
                String overlay = tempFolder + "/overlay.png";
                // Used when the duration extra is missing or not an integer. A wrong value only
                // skews the percentages, for example 30 s of real output against the default 15
                // shows 200.
                int length = 15;
                try {
                    length = Integer.parseInt(videoDuration);
                } catch (Exception ex) {
                }

                /* creating complex command */
                output = outputFolder + System.currentTimeMillis() / 1000 + ".mp4";
                // The larger frame side becomes width and the smaller becomes height, whatever the
                // orientation. A 720 x 1280 frame gives width 1280 and height 720.
                int width = videoWidth > videoHeight ? videoWidth : videoHeight;
                int height = videoWidth < videoHeight ? videoWidth : videoHeight;
                List<String> cmd = squareVideo(overlay, width, height, inputVideo, length, transpose, output);
                int exitCode = executeFinalCommand(cmd, length);
                // A non-zero exit deletes any partial output file and returns null, which makes
                // onPostExecute show the error dialog.
                if (exitCode != 0) {
                    try {
                        Log.d(TAG, new File(output).delete() + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    output = null;
                }
            } catch (Exception e) {
                // Any exception while building or running the command is also reported as a null
                // result.
                output = null;
            }
            return output;
        }

        /**
         * Starts the process and reads its error stream to the end before waiting. Draining the
         * pipe keeps the process from blocking on a full output buffer. Returns 1 if start fails
         * or the wait is interrupted, and the process's own exit code otherwise.
         */
        private int executeFinalCommand(List<String> cmd, int length) {
            Process process;
            try {
                process = new ProcessBuilder()
                        .command(cmd)
                        .start();
                convertStream(process.getErrorStream( ),length);
            } catch (Exception e) {
                e.printStackTrace();
                return 1;
            }
            try {
                return process.waitFor();
            } catch (Exception e) {
                return 1;
            }
        }


        /**
         * Blocks until the stream ends, which happens when the process closes its error output,
         * feeding each line to processDuration. The reader is closed in finally as well; closing
         * it twice is harmless.
         */
        private void convertStream(InputStream is,int length) {
            BufferedReader br = null;
            String line;
            try {
                br = new BufferedReader(new InputStreamReader(is));
                while ((line = br.readLine()) != null) {
                    processDuration(line, length);
                }
                br.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Finds every value after "time=" in the line, in h:m:s form, and publishes it as a share
         * of length. For example, time=00:01:30.50 with length 180 gives 90.5 s, then 50.28 %,
         * then a progress value of 50. The lookbehind keeps "time=" out of the match. A line that
         * fails to parse is logged and skipped.
         */
        private void processDuration(String line, int length) {

            try {
                Scanner s = new Scanner(line);
                Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");
                String match;
                while ((match = s.findWithinHorizon(timePattern, 0)) != null) {
                    String[] hms = match.split(":");
                    double seconds = Integer.parseInt(hms[0]) * (60 * 60) + Integer.parseInt(hms[1]) * 60 + Double.parseDouble(hms[2]);
                    double percentage = seconds / length * 100;
                    publishProgress((int)percentage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(String outputVideo) {
            // Runs on the UI thread. The dialog is dismissed and the temp folder cleared whether
            // the render succeeded or failed, and playback is stopped before the activity finishes
            // or shows the error.
            super.onPostExecute(outputVideo);
            try {
                mDialog.dismiss();
                refreshGallery(outputVideo);
                clearTempFolder(tempFolder);
                ipVideoView.stopPlayback();
                if (outputVideo != null) {
                    // On success the static path and the result intent both carry the new file,
                    // and the activity closes at once.
                    inputVideo = outputVideo;
                    Intent data = new Intent();
                    data.putExtra("videoPath",inputVideo);
                    setResult(Activity.RESULT_OK,data);
                    finish();
                }else{
                    // On failure the result still carries the original path with RESULT_OK, and
                    // the error dialog finishes the activity once it is dismissed.
                    Intent data = new Intent();
                    data.putExtra("videoPath",inputVideo);
                    setResult(Activity.RESULT_OK,data);
                    launchAlertDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Both the exit button and cancelling the dialog dismiss it and finish the activity, so a
     * failed render always ends this screen.
     */
    private void launchAlertDialog() {
        new MaterialDialog.Builder(context)
                .backgroundColor(ContextCompat.getColor(context,R.color.white))
                .title(R.string.error)
                .titleColor(ContextCompat.getColor(context,R.color.textColorSecondary))
                .content(R.string.error_message)
                .contentColor(ContextCompat.getColor(context,R.color.textColorSecondary))
                .positiveText(R.string.exit)
                .positiveColor(ContextCompat.getColor(context,R.color.textBackgroundSecondary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .show();
    }


    /**
     * Binds an app-install ad to its view. The media view height is the height field divided by
     * 3.5, so 1920 gives 548 after truncation. Closing empties the frame layout, hides the
     * container, clears the visible flag and loads a new ad through refreshAd.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView, final LinearLayout layoutContainer, final FrameLayout frameLayout, final LinearLayout requestPopup, final ImageView popUpImageView, final Animation animation) {

        // The MediaView will display a video asset if one is present in the ad, and the
        // first image asset otherwise.
        VideoController vc = nativeAppInstallAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });


        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        MediaView mediaView = adView.findViewById(R.id.popup_app_install_media);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        layoutParams.height = (int) (height / 3.5f);
        mediaView.setLayoutParams(layoutParams);
        adView.setMediaView(mediaView);
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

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

        adView.setNativeAd(nativeAppInstallAd);
    }


    /**
     * Requests either an app-install or a content ad. The loaded ad's icon or logo becomes the
     * popup image, and the popup button is enabled and starts pulsing. Only a content ad is
     * stored, in adviewNativeContent. A failed load does nothing, so no retry follows.
     */
    private void refreshAd(final ImageView popUpImageView, final LinearLayout requestPopup, final Animation animation) {
        AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                isNativeInstall = true;
                Drawable drawable = appInstallAd.getIcon().getDrawable();
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                popUpImageView.setImageBitmap(bitmap);
                requestPopup.setVisibility(View.VISIBLE);
                requestPopup.setEnabled(true);
                requestPopup.startAnimation(animation);

            }
        });


        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                // Uses the ad's logo when it has a drawable. Otherwise, or if reading the logo
                // throws, it uses the bundled ads icon, so the popup always gets some image.
                isNativeInstall = false;
                Bitmap bitmap = null;
                try {
                    if (nativeContentAd.getLogo() != null) {
                        if (nativeContentAd.getLogo().getDrawable() != null) {
                            bitmap = ((BitmapDrawable) nativeContentAd.getLogo().getDrawable()).getBitmap();
                        }
                    }
                    if (bitmap == null)
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                } catch (Exception e) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                }
                popUpImageView.setImageBitmap(bitmap);

                adviewNativeContent = nativeContentAd;

                requestPopup.setVisibility(View.VISIBLE);
                requestPopup.setEnabled(true);
                requestPopup.startAnimation(animation);
            }
        });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();


        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Requests a unified ad only while online. When it arrives, the ad is stored in adviewNative
     * and its icon becomes the popup image; a missing icon uses the bundled ads drawable. An icon
     * that has no drawable leaves the image cleared.
     */
    private void refreshAdPopUp() {
        if (isConnectedToInternet()) {
            AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");

            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    isNativeInstall = true;
                    Bitmap bitmap = null;
                    if (unifiedNativeAd.getIcon() != null) {

                        if (unifiedNativeAd.getIcon().getDrawable() != null) {
                            bitmap = ((BitmapDrawable) unifiedNativeAd.getIcon().getDrawable()).getBitmap();
                        }
                    } else {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                    }

                    popUpImageView.setImageBitmap(bitmap);

                    adviewNative = unifiedNativeAd;

                    requestPopup.setVisibility(View.VISIBLE);
                    requestPopup.setEnabled(true);
                    requestPopup.startAnimation(animation);

                }
            });

            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                // Each failure starts a new request from the SDK callback. Retries continue until
                // one succeeds or isConnectedToInternet returns false.
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // retry loading
                    refreshAdPopUp();
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());

        }
    }

    /**
     * Binds a content ad to its view. The main image height is the height field divided by 3.5,
     * and the first image asset fills it when the ad has any. The logo is hidden when absent.
     * Closing empties the frame layout, hides the container, clears the visible flag and loads a
     * new ad through refreshAd.
     */
    private void showNativeContentAd(NativeContentAd nativeContentAd, NativeContentAdView nativeContentAdView, final LinearLayout layoutContainer, final FrameLayout frameLayout, final LinearLayout requestPopup, final ImageView popUpImageView, final Animation animation) {


        nativeContentAdView.setHeadlineView(nativeContentAdView.findViewById(R.id.contentAdsTitle));
        nativeContentAdView.setBodyView(nativeContentAdView.findViewById(R.id.contentAdsBody));

        ImageView img = nativeContentAdView.findViewById(R.id.contentAdsImage);
        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
        layoutParams.height = (int) (height / 3.5f);

        img.setLayoutParams(layoutParams);

        nativeContentAdView.setImageView(img);

        nativeContentAdView.setCallToActionView(nativeContentAdView.findViewById(R.id.contentAction));
        nativeContentAdView.setLogoView(nativeContentAdView.findViewById(R.id.contentAdsLogo));
        nativeContentAdView.findViewById(R.id.close_ad_content).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                frameLayout.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
                refreshAd(popUpImageView, requestPopup, animation);


            }
        });



        ((TextView) nativeContentAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) nativeContentAdView.getBodyView()).setText(nativeContentAd.getBody());
        nativeContentAdView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) nativeContentAdView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) nativeContentAdView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        // Errors while setting the logo are only logged, so a bad logo asset cannot stop the rest
        // of the view from being bound.
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        try {
            if (logoImage == null) {
                nativeContentAdView.getLogoView().setVisibility(View.GONE);
            } else {
                ((ImageView) nativeContentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                nativeContentAdView.getLogoView().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (nativeContentAd.getImages().size() > 0) {
            ((ImageView) nativeContentAdView.getImageView()).setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
        }


        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        nativeContentAdView.setNativeAd(nativeContentAd);
    }

}
