/*
 * Lets the user lay a chosen audio track over a video and save the result as a new MP4. onCreate
 * reads the video path, duration and audio path from the launching intent and copies a bundled
 * background clip to external storage. The audio then plays through a MediaPlayer while the
 * VideoView loops that clip as a preview. A range seek bar picks the audio window in whole
 * seconds, and saving runs MuxAudioVideoTask, which launches an external process and reports its
 * progress in a dialog. Native ads load alongside into a popup button and an overlay container,
 * and while the overlay is open it blocks the editor's clicks.
 */
package com.evnonex.videoeditor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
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
import com.evnonex.videoeditor.utils.RangeSeekBar;
import com.evnonex.videoeditor.utils.Utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

public class AddAudio extends FileHandlerActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Static, so it is shared by every instance of this activity. It holds the incoming video
     * path, is replaced by the output path after a successful save, and is returned to the caller
     * in the result intent.
     */
    public static String videoPath;
    private ImageButton btnPlay;
    private String audioPath = null;
    private VideoView videoView;
    private String outPutFolder;
    private MediaPlayer mediaPlayer;
    private Context context;
    private String videoDuration;
    private String backgroundVideo;
    /**
     * True only from the point an audio path arrives until the first onPrepared, so the range seek
     * bar is built once even though the VideoView is prepared again each time the preview
     * restarts.
     */
    private boolean selected = false;
    /**
     * The selected audio window in whole seconds. The seek bar listener writes them by dividing
     * its millisecond values by 1000, and the save button passes them to MuxAudioVideoTask.
     */
    private int start = 0, end = 30;
    private TextView startValue, endValue;
    private UnifiedNativeAd adviewNative;
    private NativeContentAd adviewNativeContent;
    /**
     * Set to true when a unified or app-install ad loads and to false when a content ad loads.
     * displayNativeAd fills the overlay only while it is true.
     */
    private boolean isNativeInstall;
    private LinearLayout layoutContainer;
    private Animation animation;
    private ImageView popUpImageView;
    private FrameLayout frameLayout;
    private LinearLayout requestPopup;
    /**
     * While true, onClick returns at once, so play, save and popup clicks are ignored until the ad
     * overlay is closed.
     */
    private boolean IsNativeAdVisible = false;


    /**
     * Must run after setContentView, because it looks up the popup views, and after context is
     * assigned, because the animation is loaded with it. It starts the first popup ad request.
     */
    private void admobNativeAdinit() {

        requestPopup = findViewById(R.id.popupButton);
        frameLayout = findViewById(R.id.popup_adplaceholder);
        layoutContainer = findViewById(R.id.layoutContainer);
        animation = AnimationUtils.loadAnimation(context, R.anim.scale);
        popUpImageView = findViewById(R.id.popUpImageView);

        LinearLayout.LayoutParams imageparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Bitmap btnImage = BitmapFactory.decodeResource(getResources(), R.drawable.done);
        // Both sides are taken from the bitmap's width, so the icon view is square. For example, a
        // 50 px wide drawable gives a 60 by 60 view.
        imageparam.width = (int) (btnImage.getWidth() * 1.2f);
        imageparam.height = (int) (btnImage.getWidth() * 1.2f);
        popUpImageView.setLayoutParams(imageparam);

        // The overlay stays hidden until the popup button is clicked and displayNativeAd shows it.
        layoutContainer.setVisibility(View.INVISIBLE);
        requestPopup.setOnClickListener(this);
        // The pulse repeats until displayNativeAd cancels it, so a loaded ad keeps drawing
        // attention to the button.
        animation.setRepeatCount(Animation.INFINITE);
        refreshAdPopUp();

    }

    /**
     * Chooses the smaller bundled clip when the inherited screen width and height are at most 320
     * by 480, and the default clip otherwise. It copies the clip in 1 KB chunks only if the target
     * file is missing. The absolute path is returned even when the copy could not be made, so the
     * caller always gets a path.
     */
    private String copyRawToSDcard() {

        File file;
        InputStream myInput;
        /* Copy the bundled background video to the external storage root */
        if (width <= 320 && height <= 480) {
            file = new File(Environment.getExternalStorageDirectory(), "jay.mp4");
            myInput = getResources().openRawResource(R.raw.sizedvideo);
        } else {
            file = new File(Environment.getExternalStorageDirectory(), "backgroundAudio.mp4");
            myInput = getResources().openRawResource(R.raw.default_equalizer);
        }
        // An existing file is reused as it is, so a copy from an earlier launch is never written
        // again.
        if (!file.exists()) {
            try {
                FileOutputStream myOutput = new FileOutputStream(file.toString());
                byte[] buffer = new byte[1024];
                int length;

                try {
                    while ((length = myInput.read(buffer)) > 0) {

                        myOutput.write(buffer, 0, length);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A partial copy is not kept, so the next launch copies the video again.
                    file.delete();
                } finally {
                    try {
                        myInput.close();
                        myOutput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // When the file already exists the raw resource stream was opened but not read, so it
            // is closed here.
            try {
                myInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Stops and resets the pulse on the popup button, hides and disables the button, and then
     * shows the overlay container.
     */
    private void displayNativeAd(LinearLayout layoutContainer, FrameLayout frameLayout, LinearLayout requestPopup, ImageView popUpImageView, Animation animation) {
        animation.cancel();
        animation.reset();
        requestPopup.clearAnimation();

        requestPopup.setVisibility(View.GONE);
        requestPopup.setEnabled(false);
        layoutContainer.setVisibility(View.VISIBLE);

        // Setting this flag makes onClick ignore input until a close button or the back key clears
        // it.
        IsNativeAdVisible = true;

        // The container's content is replaced with a freshly inflated unified ad view only when
        // the last loaded ad was an install or unified type and the device is online. In every
        // other case the container is shown with whatever it already held.
        if (layoutContainer.getVisibility() == View.VISIBLE && isNativeInstall && isConnectedToInternet()) {
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
            populateUnifiedNativeAdView(adviewNative, adView);
            layoutContainer.removeAllViews();
            layoutContainer.addView(adView);
        }
    }

    /**
     * The dialog offers only an exit button, and both that button and cancelling it close the
     * activity. Callers set the activity result before calling it, so the caller still gets back
     * the unchanged video path.
     */
    private void launchAlertDialog() {
        new MaterialDialog.Builder(this)
                .backgroundColor(ContextCompat.getColor(context, R.color.white))
                .title(R.string.error)
                .titleColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                .content(R.string.error_message)
                .contentColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                .positiveText(R.string.exit)
                .positiveColor(ContextCompat.getColor(context, R.color.textBackgroundSecondary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        dialog.dismiss();
                        AddAudio.this.finish();
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        AddAudio.this.finish();
                    }
                })
                .show();
    }

    /**
     * Binds a loaded app-install ad to its view, with headline, body, call to action and icon. Its
     * close button clears the frame layout, hides the overlay and loads the next ad through
     * refreshAd.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView, LinearLayout layoutContainer, FrameLayout frameLayout, LinearLayout requestPopup, ImageView popUpImageView, Animation animation) {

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
        // The media area is a fixed fraction of the inherited screen height. For example, a height
        // of 1920 gives 548 px.
        params.height = (int) (height / 3.5f);
        mediaView.setLayoutParams(params);
        adView.setMediaView(mediaView);

        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

        // The listener uses the parameters rather than the fields, so it works with whatever views
        // the caller passed in.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            @Override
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
     * Asks for either an app-install ad or a content ad. Whichever loads sets its icon or logo on
     * the popup image and starts the pulsing button. A failed load is ignored, so no new request
     * follows.
     */
    private void refreshAd(ImageView popUpImageView, LinearLayout requestPopup, Animation animation) {

        AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                // adviewNative is not updated here, so displayNativeAd still renders whatever
                // unified ad was stored last.
                isNativeInstall = true;
                Bitmap iconBitmap = ((BitmapDrawable) nativeAppInstallAd.getIcon().getDrawable()).getBitmap();
                popUpImageView.setImageBitmap(iconBitmap);
                requestPopup.setVisibility(View.VISIBLE);
                requestPopup.setEnabled(true);
                requestPopup.startAnimation(animation);
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                isNativeInstall = false;
                Bitmap iconBitmap = null;
                try {
                    if (nativeContentAd.getLogo() != null && nativeContentAd.getLogo().getDrawable() != null) {
                        iconBitmap = ((BitmapDrawable) nativeContentAd.getLogo().getDrawable()).getBitmap();
                    }
                    if (iconBitmap == null) {
                        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                    }

                } catch (Exception e) {
                    iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);

                }
                popUpImageView.setImageBitmap(iconBitmap);
                adviewNativeContent = nativeContentAd;
                requestPopup.setVisibility(View.VISIBLE);
                requestPopup.setEnabled(true);
                requestPopup.startAnimation(animation);
            }
        });

        // Video ads begin muted so they do not mix with the audio preview.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // The failure callback is empty, so the popup button simply stays in whatever state it
        // had.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
                                                       @Override
                                                       public void onAdFailedToLoad(int errorCode) {
                                                       }
                                                   }
        ).build();

        adLoader.loadAd(new AdRequest.Builder().build());


    }

    /**
     * Requests a unified native ad only when the device is online. On success the ad is kept in
     * adviewNative and the popup button is shown and starts pulsing. On failure the method calls
     * itself, so requests repeat for as long as the device reports being online.
     */
    private void refreshAdPopUp() {
        if (isConnectedToInternet()) {
            AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");

            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    isNativeInstall = true;
                    // If the ad has an icon object but that icon has no drawable, the bitmap stays
                    // null and the popup image is cleared. A missing icon falls back to the
                    // bundled ads drawable instead.
                    Bitmap iconBitmap = null;
                    if (unifiedNativeAd.getIcon() != null) {
                        if (unifiedNativeAd.getIcon().getDrawable() != null) {
                            iconBitmap = ((BitmapDrawable) unifiedNativeAd.getIcon().getDrawable()).getBitmap();
                        }
                    } else {
                        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                    }

                    popUpImageView.setImageBitmap(iconBitmap);
                    adviewNative = unifiedNativeAd;
                    requestPopup.setVisibility(View.VISIBLE);
                    requestPopup.setEnabled(true);
                    requestPopup.startAnimation(animation);
                }
            });


            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(nativeAdOptions);

            // Each failure issues a new request, and the connectivity check at the top of the
            // method decides whether it goes out.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                                                           @Override
                                                           public void onAdFailedToLoad(int errorCode) {
                                                               AddAudio.this.refreshAdPopUp();
                                                           }
                                                       }
            ).build();

            adLoader.loadAd(new AdRequest.Builder().build());

        }
    }

    /**
     * Binds a unified ad to the inflated view. Video ads use the MediaView and image ads use the
     * ImageView, and both are sized to a third of the screen height. The close button restores the
     * editor and asks for a new popup ad.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        VideoController vc = nativeAd.getVideoController();

        // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
        // VideoController will call methods on this object when events occur in the video
        // lifecycle.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // This local value shadows the inherited height field and reads the display's pixel height
        // directly. For example, 1920 px divided by 3.0 gives 640 px.
        int height = context.getResources().getDisplayMetrics().heightPixels; //height of screen
        float ratio = 3.0f;
        int value = (int) (height / ratio);

        MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        layoutParams.height = value;
        ImageView imageView = adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams imageparam = imageView.getLayoutParams();
        imageparam.height = value;

        // Only one of the two media views stays visible. The other is set to GONE so it takes up
        // no space in the layout.
        if (vc.hasVideoContent()) {
            mediaView.setLayoutParams(layoutParams);
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setLayoutParams(imageparam);
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);

            // Only the first image is shown, and an ad with no images leaves the view empty.
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0)
                imageView.setImageDrawable(images.get(0).getDrawable());
        }
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));


        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));

        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));

        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));


        // Closing the ad clears IsNativeAdVisible, so onClick responds again, and a new unified ad
        // is requested for the popup button.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.setEnabled(true);
                layoutContainer.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
                refreshAdPopUp();
            }
        });


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        // A missing icon hides its view so that no empty slot is left in the layout.
        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Builds a seek bar whose bounds are in milliseconds, from the start position and duration
     * that onPrepared passes in, and adds it to the rangeView layout. It should be called only
     * once, because each call adds another bar.
     */
    private void setRangeViewSeekBar(int start, int end) { // sets up the range seekbar for the audio

        RangeSeekBar seekBar = new RangeSeekBar<>(start, end, context);

        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

                startValue.setText(Utilities.milliSecondsToTimer(minValue));
                endValue.setText(Utilities.milliSecondsToTimer(maxValue));
                // Integer division turns milliseconds into whole seconds. For example, a minimum
                // of 12500 ms is stored as 12.
                AddAudio.this.start = minValue / 1000;
                AddAudio.this.end = maxValue / 1000;
                seekBar.setSelectedMinValue(minValue);
                seekBar.setSelectedMaxValue(maxValue);
                // Moving either thumb seeks the audio to the new start and pauses both players, so
                // the next play previews from the selected start.
                mediaPlayer.seekTo(minValue);
                videoView.pause();
                mediaPlayer.pause();
                btnPlay.setVisibility(View.VISIBLE);

            }
        });


        RelativeLayout layout = findViewById(R.id.rangeView);
        layout.addView(seekBar);

    }

    /**
     * Prepares the audio synchronously, so a failure shows up here. On failure it shows a message
     * and closes the activity.
     */
    private void setUpMediaPlayer(String path) {

        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(path);
            // prepare blocks until the file is ready, and it throws for unreadable or unsupported
            // input, which the catch below handles.
            mediaPlayer.prepare();

            // Restarting on completion makes the audio loop during the preview.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });

        } catch (Exception e) {
            // The player is released before finishing so the native resources are not left held.
            mediaPlayer.release();
            Toast.makeText(context, "unsupported media file", Toast.LENGTH_SHORT).show();
            finish();// error while loading the file.
        }
    }

    /**
     * Binds a content ad to its view, with headline, body, image, call to action and logo. Its
     * close button clears the frame layout, hides the overlay and loads the next ad through
     * refreshAd.
     */
    private void showNativeContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView, LinearLayout layoutContainer, FrameLayout frameLayout, LinearLayout requestPopup, ImageView popUpImageView, Animation animation) {
        adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
        adView.setBodyView(adView.findViewById(R.id.contentAdsBody));

        ImageView imageView = adView.findViewById(R.id.contentAdsImage);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The image height is the inherited screen height divided by 3.5, the same as in the
        // app-install layout.
        params.height = (int) (height / 3.5f);
        imageView.setLayoutParams(params);

        adView.setImageView(imageView);
        adView.setCallToActionView(adView.findViewById(R.id.contentAction));
        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));

        adView.findViewById(R.id.close_ad_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        NativeAd.Image logoImage = nativeContentAd.getLogo();


        // Any error while setting the logo is only printed, so the rest of the ad still gets
        // bound.
        try {
            if (logoImage == null) {
                adView.getLogoView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                adView.getLogoView().setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (nativeContentAd.getImages().size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
        }
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * The first press while the ad overlay is visible only closes the overlay and requests a new
     * popup ad. Only when the overlay is hidden does back leave the activity and stop and release
     * both players.
     */
    @Override
    public void onBackPressed() {
        // Returning here keeps the activity open, so back acts as a close button for the ad.
        if (layoutContainer.getVisibility() == View.VISIBLE) {
            refreshAdPopUp();
            frameLayout.removeAllViews();
            layoutContainer.setVisibility(View.GONE);
            IsNativeAdVisible = false;
            return;
        }
        // Errors from the players, for example when the media player is already null, are printed
        // and do not stop the activity from closing.
        super.onBackPressed();
        try {
            videoView.stopPlayback();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the play, save and popup buttons. All clicks are ignored while a native ad overlay
     * is showing.
     */
    @Override
    public void onClick(View v) {
        if (IsNativeAdVisible) {
            return;
        }
        switch (v.getId()) {

            case R.id.btnPlay:

                mediaPlayer.start();
                videoView.setVideoPath(backgroundVideo);
                videoView.start();
                btnPlay.setVisibility(View.GONE);

                break;

            case R.id.btn_save: {

                mediaPlayer.pause();
                videoView.pause();
                btnPlay.setVisibility(View.VISIBLE);

                try {
                    // The output name is the current time in whole seconds, so two saves within
                    // the same second produce the same output path.
                    MuxAudioVideoTask muxAudioVideoTask =
                            new MuxAudioVideoTask(start, end, audioPath, String.valueOf(System.currentTimeMillis() / 1000));
                    muxAudioVideoTask.execute();

                } catch (Exception e) {
                    e.printStackTrace();
                    Intent intent = new Intent();
                    intent.putExtra("videoPath", videoPath);
                    setResult(RESULT_OK, intent);
                    launchAlertDialog();
                }
                break;

            }
            // Playback is paused before the ad opens so that the preview does not run behind the
            // overlay.
            case R.id.popupButton:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    mediaPlayer.pause();
                    btnPlay.setVisibility(View.VISIBLE);
                }
                displayNativeAd(layoutContainer, frameLayout, requestPopup, popUpImageView, animation);
                break;
        }
    }

    /**
     * Called when the VideoView reaches its end. Setting the path again and starting loops the
     * background clip beneath the audio.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        videoView.setVideoPath(backgroundVideo);
        videoView.start();
    }

    /**
     * The order matters: the layout must be set and context assigned before the ad views and
     * animation are looked up. The intent extras must be read before the media player is set up.
     * finish only schedules closing, so the rest of this method still runs after an error.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addaudio);
        context = this;
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Ads are initialised before the editor views so that the first popup request starts as
        // early as possible.
        admobNativeAdinit();

        // The preview area is forced into a square whose side is the inherited squareSize.
        RelativeLayout layout = findViewById(R.id.parent);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = squareSize;
        params.height = squareSize;
        layout.setLayoutParams(params);


        // If reading the extras throws, videoDuration falls back to "15", and that value is later
        // parsed as seconds by the save task.
        if (getIntent() != null) {
            try {
                videoPath = getIntent().getStringExtra("videoPath");
                videoDuration = getIntent().getStringExtra("videoDuration");
                audioPath = getIntent().getStringExtra("audioPath");
            } catch (Exception e) {
                videoDuration = "15";
            }

            // With no video path the caller still gets RESULT_OK, but the path extra is null.
            if (videoPath == null) {
                Toast.makeText(context, "Error while loading audio...", Toast.LENGTH_SHORT).show();// error while loading the file.
                Intent intent = new Intent();
                intent.putExtra("videoPath", videoPath);
                setResult(RESULT_OK, intent);
                finish();
            }

        }

        // The output folder sits under external storage and is created before any save can write
        // to it.
        outPutFolder = Environment.getExternalStorageDirectory().toString() + "/VideoEditor/MuxAudio";

        makeDirectory(outPutFolder);

        findViewById(R.id.btn_save).setOnClickListener(this);
        btnPlay = findViewById(R.id.btnPlay);
        btnPlay.setVisibility(View.GONE);
        btnPlay.setOnTouchListener(this);
        startValue = findViewById(R.id.editText1);
        endValue = findViewById(R.id.editText2);

        videoView = findViewById(R.id.videoView);

        // The background clip stands in for the visual preview, while the real video is used only
        // when saving.
        backgroundVideo = copyRawToSDcard();

        // The VideoView is given the activity as its prepared, touch and completion listener, so
        // onPrepared starts the audio and builds the range bar once the clip is ready.
        if (audioPath != null) {
            selected = true;
            setUpMediaPlayer(audioPath);
            videoView.setVideoPath(backgroundVideo);
            videoView.setOnPreparedListener(this);
            videoView.setOnTouchListener(this);
            videoView.setOnCompletionListener(this);
        } else {
            Toast.makeText(context, "Error while loading audio...", Toast.LENGTH_SHORT).show();// error while loading the file.
            Intent intent = new Intent();
            intent.putExtra("videoPath", videoPath);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Errors are printed, because the players may already be released by onBackPressed or
     * onPostExecute.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            videoView.stopPlayback();
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The audio is paused and the VideoView suspended so nothing plays while the activity is in
     * the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            mediaPlayer.pause();
            videoView.suspend();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called each time the VideoView's clip is ready. It starts both players and shows the current
     * audio position and full length as timer text. The seek bar is built only on the first call,
     * while selected is still true.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        int duration;
        int start;
        mediaPlayer.start();
        mp.start();
        start = mediaPlayer.getCurrentPosition();
        duration = mediaPlayer.getDuration();
        startValue.setText(Utilities.milliSecondsToTimer(start));
        endValue.setText(Utilities.milliSecondsToTimer(duration));

        // Clearing selected here stops later prepares, such as each preview loop, from adding more
        // seek bars.
        if (selected) {
            setRangeViewSeekBar(start, duration);
            selected = false;
        }
    }

    /**
     * After the app returns to the foreground the preview stays paused, so the play button is
     * shown to let the user resume.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        btnPlay.setVisibility(View.VISIBLE);
    }

    /**
     * The VideoView is stopped here, and onTouch sets its path again before it next starts.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A touch down toggles the preview: if the audio is playing, both players pause and the play
     * button appears; otherwise the clip path is set again and both start. Any other action is not
     * handled.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:

                if (mediaPlayer != null) {

                    if (mediaPlayer.isPlaying()) {
                        videoView.pause();
                        mediaPlayer.pause();
                        btnPlay.setVisibility(View.VISIBLE);
                    } else {
                        videoView.setVideoPath(backgroundVideo);
                        videoView.setBackgroundColor(Color.TRANSPARENT);
                        videoView.start();
                        mediaPlayer.start();
                        btnPlay.setVisibility(View.GONE);
                    }
                }
                // Returning true consumes the touch, so the view gets no further click handling
                // from this gesture.
                return true;
        }
        return false;
    }

    /**
     * Runs the audio and video merge off the main thread. It shows a blocking progress dialog,
     * drains the process's error output to update that dialog, and returns the output path, or
     * null on any failure.
     */
    private class MuxAudioVideoTask extends AsyncTask<String, Integer, String> {

        boolean showMinMax = true;
        private String outPath = null;
        private MaterialDialog dialog;
        private int start;
        private String mediapath;
        private String name;

        /**
         * The end value is written to the activity field rather than to this task.
         */
        private MuxAudioVideoTask(int start, int end, String mediapath, String name) {
            try {
                this.start = start;

                AddAudio.this.end = end;
                this.mediapath = mediapath;

                this.name = name;
            } catch (Exception e) {
                this.start = 0;
                AddAudio.this.end = 15;
            }
        }

        /**
         * Reads the stream line by line until the process closes it and passes each line to
         * processDuration. The stream is always closed afterwards, even on an IOException.
         */
        private void convertStream(InputStream stream, int duration) {
            BufferedReader bufferedReader = null;
            InputStreamReader inputStreamReader;

            try {

                inputStreamReader = new InputStreamReader(stream);
                bufferedReader = new BufferedReader(inputStreamReader);

                String line;
                // readLine blocks until a full line arrives or the stream ends, so this loop lasts
                // as long as the process keeps writing.
                while ((line = bufferedReader.readLine()) != null) {
                    processDuration(line, duration);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (stream != null) {
                        stream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Finds each value that follows "time=" in a log line, converts it to seconds and
         * publishes it as a percentage of the duration. For example, "time=00:01:05.50" with a
         * duration of 100 gives 0 h, 1 min and 5.5 s, a total of 65.5, and a progress of 65.
         */
        private void processDuration(String logmessage, int duration) {
            try {
                Scanner scanner = new Scanner(logmessage);
                String match;
                String token = "[\\d:.]*";
                // The lookbehind makes the match contain only the digits, colons and dots that
                // come after "time=".
                Pattern pattern = Pattern.compile("(?<=time=)" + token);
                while ((match = scanner.findWithinHorizon(pattern, 0)) != null) {
                    // A match without three colon-separated fields throws, and the catch below
                    // ends the scan for that line.
                    String fields[] = match.split(":");

                    int hour = Integer.parseInt(fields[0]);
                    int min = Integer.parseInt(fields[1]);
                    double sec = Double.parseDouble(fields[2]);
                    double total = hour * 60 * 60 + min * 60 + sec;
                    int progress = (int) ((total / duration) * 100);
                    publishProgress(progress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds the output path from the folder and the name, then gets the command from
         * addAudioVideo using the audio path, duration, start, video path and rotation. It runs
         * the command and keeps the path only if the process exits with 0.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                outPath = outPutFolder + "/" + name + ".mp4";
                // If videoDuration is missing or not a whole number, such as "15.5", the duration
                // stays at 15 seconds.
                int duration = 15;
                try {
                    duration = Integer.parseInt(videoDuration);
                } catch (Exception e) {

                }
                // If the rotation lookup throws, an empty rotation string is passed to the command
                // builder.
                String rotation = "";

                try {
                    rotation = getRotationAngle(videoPath, currentApiVersion);
                } catch (Exception e) {

                }

                try {

                    Process process;
                    List<String> command = addAudioVideo(mediapath, duration, start, videoPath, rotation, outPath);
                    process = new ProcessBuilder().command(command).start();

                    //Consume the error stream from the process otherwise the ffmpeg process will stuck .
                    convertStream(process.getErrorStream(), duration);

                    // The exit code starts as a failure value, so an interrupted wait is treated
                    // as a failed run.
                    int exitCode = 1;
                    try {
                        exitCode = process.waitFor();
                    } catch (Exception ignored) {

                    }
                    // A failed run deletes the partial output and returns null, so onPostExecute
                    // shows the error dialog.
                    if (exitCode != 0) {
                        AddAudio.this.fileDelete(outPath);
                        outPath = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    outPath = null;
                }
            } catch (Exception ex) {
                outPath = null;
            }

            return outPath;
        }

        /**
         * Dismisses the dialog and releases the audio player. On success it returns the new path
         * to the caller and closes; on failure it returns the original path and shows the error
         * dialog, which closes the activity.
         */
        @Override
        protected void onPostExecute(String resultString) {
            super.onPostExecute(resultString);
            try {
                dialog.dismiss();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // A non-null result is the new file's path, and it replaces videoPath before being
                // returned.
                if (resultString != null) {
                    videoPath = resultString;
                    Intent intent = new Intent();
                    intent.putExtra("videoPath", videoPath);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // The unchanged input path is set as the result before the error dialog, so
                    // closing the activity still hands the caller a usable video.
                    Intent intent = new Intent();
                    intent.putExtra("videoPath", videoPath);
                    setResult(RESULT_OK, intent);
                    launchAlertDialog();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it. Its
         * progress runs from 0 to 100.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new MaterialDialog.Builder(context)
                    .backgroundColor(ContextCompat.getColor(context, R.color.white))
                    .title(R.string.rendering_audio)
                    .titleColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                    .content(R.string.please_wait)
                    .contentColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                    .progress(false, 100, showMinMax)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .show();
        }

        /**
         * Each value published by processDuration is passed to the dialog on the main thread.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            dialog.setProgress(progress[0]);
        }
    }
}
