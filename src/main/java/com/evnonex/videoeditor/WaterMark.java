/*
 * Lets the user type a text watermark over a video preview, pick its font, size, color and one of
 * five positions, and then renders it into a new video file. onCreate reads the video path and
 * duration from the launching intent, measures a frame's width and wires up the preview, and
 * onClick drives the editing panels. The done button turns the text into a PNG and hands that path
 * and the position string to FfmpegCreateFinalVideoTask. That task runs the command list from
 * watermark as a process, turns its stderr time stamps into progress, and returns the new path
 * through setResult. A native ad pop-up runs alongside, and while it shows, IsNativeAdVisible
 * makes onClick ignore the activity's buttons.
 */
package com.evnonex.videoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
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

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Activity that is its own click and playback-completion listener, so every button registered in
 * initviews and admobNativeAdinit is routed through the single onClick switch.
 */
public class WaterMark extends FileHandlerActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener {

    /**
     * insertText is the centered field the user types into; the four corner fields only mirror its
     * text and are shown one at a time by the align cycle.
     */
    private EditText insertText, EditTextTopRight, EditTextTopLeft, EditTextBottomLeft, EditTextBottomRight;

    private VideoView videoviewPlay;
    private MediaController mController;
    private ImageButton play;
    private TableLayout table1, table2, tableRow21;
    /**
     * Width in pixels of a frame read in onCreate; onClick's done case uses it to choose the text
     * template and scale, and it falls back to 345 when no frame can be read.
     */
    private int bmpWidth;
    /**
     * Step of the align cycle, 0 to 4, where 0 means the next press moves the text to the
     * top-right.
     */
    private int presscount = 0;
    /**
     * Text size in sp applied to the preview fields and used as the base for the rendered
     * watermark's text size in drawTextToBitmap.
     */
    private int selectedSize = 10;
    private ArrayAdapter<String> adapter;
    /**
     * Static, so it is shared by every instance of this activity; onPostExecute overwrites it with
     * the rendered file's path on success.
     */
    public static String videoPath;
    /**
     * Position string passed to the render task; the align case keeps it in step with which
     * preview field is visible.
     */
    private String position = "center";
    /**
     * ARGB color used both for the preview text and for the Paint that draws the watermark bitmap.
     */
    private int colorcode = 0xfff7fafa;
    private Context context;
    private String videoDuration;
    /**
     * Stays empty when no video path arrives with the intent, because getRotationAngle is only
     * called for a non-null path.
     */
    private String videoRotation = "";
    /**
     * Output folder for rendered videos; onCreate creates it through makeDirectory and
     * doInBackground names each file in it by the current time in seconds.
     */
    private String finalVideo = Environment.getExternalStorageDirectory() + "/VideoEditor/Watermark/";
    /**
     * Null until a font is picked from the style dialog, so drawTextToBitmap then draws with the
     * Paint's default typeface.
     */
    private Typeface typeFace;
    private String selectedFont = null;
    /**
     * Font names that are each loaded from assets as fonts/<name>.ttf; the style dialog and
     * setTypefaceAdapter both index this array by list position, so the adapter's data must be
     * this same array.
     */
    private String[] styles = {"GearedSlab", "Oswald_Regular", "DroidSans", "DroidSansMono", "DroidSans-Bold", "DroidSerif", "DroidSerif-Bold", "DroidSerif-Italic", "DroidSerif-BoldItalic", "Titania", "Shardee", "RitzFLF", "MoulinRougeFLF"};
    //popup view and other
    private LinearLayout layoutContainer, requestPopup;
    private ImageView popUpImageView;
    private FrameLayout frameLayout;
    private Animation animation;
    /**
     * Last unified native ad loaded by refreshAdPopUp; displayNativeAd renders it into
     * layoutContainer.
     */
    private UnifiedNativeAd adviewNative;
    private NativeContentAd adviewNativeContent;
    /**
     * isNativeInstall records which loader callback fired last, and displayNativeAd only inflates
     * an ad when it is true. IsNativeAdVisible is true while the ad container is open and makes
     * onClick return early.
     */
    private boolean isNativeInstall, IsNativeAdVisible = false;



    ////////////=====   Admob NativeAd =====//////////////
    private void admobNativeAdinit() {
        // Sets up the pulsing ad button and the hidden ad container, then starts the first ad
        // request. It must run after context is set in onCreate, because the animation is loaded
        // with it.
        requestPopup = findViewById(R.id.popupButton);
        frameLayout = findViewById(R.id.popup_adplaceholder);
        layoutContainer = findViewById(R.id.layoutContainer);
        animation = AnimationUtils.loadAnimation(context, R.anim.scale);
        popUpImageView = findViewById(R.id.popUpImageView);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.done);
        // The pop-up icon is made square from the width of the done drawable: a 40 px wide
        // drawable gives a 48 by 48 px icon.
        imgParams.width = (int) (icon.getWidth() * 1.2f);
        imgParams.height = (int) (icon.getWidth() * 1.2f);
        popUpImageView.setLayoutParams(imgParams);
        // The container stays hidden until the user taps the ad button, while requestPopup itself
        // is only shown once an ad has loaded.
        layoutContainer.setVisibility(View.INVISIBLE);
        requestPopup.setOnClickListener(this);
        // The scale animation repeats until displayNativeAd cancels it, so the button keeps
        // pulsing while an ad is waiting.
        animation.setRepeatCount(Animation.INFINITE);
        refreshAdPopUp();
    }

    /**
     * Opens a color dialog that starts on green. show does not block, so the returned value is the
     * color in effect before the user chooses; the choice itself is applied later in onOk.
     */
    private int colorpicker() {
        AmbilWarnaDialog ambilWarnaDialog = new AmbilWarnaDialog(this, Color.GREEN, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {
            }

            public void onOk(AmbilWarnaDialog ambilWarnaDialog, int color) {
                // The picked color is stored for drawTextToBitmap and applied to all five preview
                // fields, so the corner the align cycle shows next already has it.
                colorcode = color;
                insertText.setTextColor(colorcode);
                EditTextTopRight.setTextColor(colorcode);
                EditTextTopLeft.setTextColor(colorcode);
                EditTextBottomLeft.setTextColor(colorcode);
                EditTextBottomRight.setTextColor(colorcode);
            }
        });
        ambilWarnaDialog.show();
        return colorcode;
    }

    /**
     * Called from the popupButton click. It stops and hides the pulsing button, opens the
     * container and sets the flag that blocks onClick.
     */
    private void displayNativeAd(LinearLayout layoutContainer, FrameLayout frameLayout, LinearLayout requestPopup, ImageView imageView, Animation animation) {
        animation.cancel();
        animation.reset();
        requestPopup.clearAnimation();
        requestPopup.setVisibility(View.GONE);
        requestPopup.setEnabled(false);
        layoutContainer.setVisibility(View.VISIBLE);
        IsNativeAdVisible = true;
        // The ad view is only inflated when the last loaded ad came from the unified loader and
        // the device is online; otherwise the container is opened without new content.
        if (layoutContainer.getVisibility() == View.VISIBLE && isNativeInstall && isConnectedToInternet()) {
            UnifiedNativeAdView view = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
            populateUnifiedNativeAdView(adviewNative, view);
            // Earlier ad views are removed first so the container only ever holds one ad.
            layoutContainer.removeAllViews();
            layoutContainer.addView(view);
        }
    }

    /**
     * Error dialog shown after a failed render; both the exit button and cancelling the dialog
     * dismiss it and finish the activity, so the result set in onPostExecute is returned.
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
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    /**
     * Binds an app-install ad's headline, body, button, icon and media into adView, with the media
     * view set to the screen height divided by 3.5, which is 548 px for a 1920 px height.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView, final LinearLayout layoutContainer, final FrameLayout frameLayout, final LinearLayout requestPopup, final ImageView imageView, final Animation animation) {
        VideoController vc = nativeAppInstallAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        MediaView mediaView = adView.findViewById(R.id.popup_app_install_media);
        ViewGroup.LayoutParams param = mediaView.getLayoutParams();
        // height is an int field of the parent class, so the division is done in float and then
        // truncated to int.
        param.height = (int) (height / 3.5f);
        mediaView.setLayoutParams(param);
        adView.setMediaView(mediaView);
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        // The close button hides the container, clears the block on onClick and asks refreshAd for
        // another ad, so the pop-up button can return.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
                refreshAd(imageView, requestPopup, animation);
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        // setNativeAd is called last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Requests either an app-install or a content ad; whichever callback fires decides
     * isNativeInstall and shows the pulsing button with that ad's icon or logo.
     */
    private void refreshAd(final ImageView imageView, final LinearLayout requestPopup, final Animation animation) {
        AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                // The install ad's icon drawable is cast to BitmapDrawable, so an icon of another
                // drawable type would throw here.
                isNativeInstall = true;
                Bitmap bmp = ((BitmapDrawable) ad.getIcon().getDrawable()).getBitmap();
                imageView.setImageBitmap(bmp);
                requestPopup.setVisibility(View.VISIBLE);
                requestPopup.setEnabled(true);
                requestPopup.startAnimation(animation);
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                isNativeInstall = false;
                // The content ad's logo is used when it is a bitmap; a missing logo, or any
                // exception while reading it, falls back to the ic_action_ads drawable.
                Bitmap logo = null;
                try {
                    if (contentAd.getLogo() != null && contentAd.getLogo().getDrawable() != null) {
                        logo = ((BitmapDrawable) contentAd.getLogo().getDrawable()).getBitmap();
                    }
                    if (logo == null) {
                        logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                    }
                } catch (Exception e) {
                    logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                }
                imageView.setImageBitmap(logo);
                adviewNativeContent = contentAd;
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
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Requests a unified native ad only while online. When the ad loads, its icon goes on the
     * pop-up button and the button starts pulsing.
     */
    private void refreshAdPopUp() {
        if (isConnectedToInternet()) {
            AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                    isNativeInstall = true;
                    Bitmap icon = null;
                    // Only a missing icon falls back to ic_action_ads; an icon whose drawable is
                    // null leaves the button image empty.
                    if (ad.getIcon() != null) {
                        if (ad.getIcon().getDrawable() != null)
                            icon = ((BitmapDrawable) ad.getIcon().getDrawable()).getBitmap();
                    } else
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                    popUpImageView.setImageBitmap(icon);
                    // Stored for displayNativeAd, which renders this ad when the user taps the
                    // button.
                    adviewNative = ad;
                    requestPopup.setVisibility(View.VISIBLE);
                    requestPopup.setEnabled(true);
                    requestPopup.startAnimation(animation);
                }
            });
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On a failed load it requests again straight away, and this repeats as long
                    // as the device stays online and loads keep failing.
                    refreshAdPopUp();
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Applies one size in sp to all five preview fields, so switching position with align keeps
     * the same size.
     */
    private void setSizeBounds(int size) {
        insertText.setTextSize(size);
        EditTextTopRight.setTextSize(size);
        EditTextTopLeft.setTextSize(size);
        EditTextBottomLeft.setTextSize(size);
        EditTextBottomRight.setTextSize(size);
    }

    /**
     * Binds a content ad's headline, body, button, logo and first image into adView, with the
     * image height set to the screen height divided by 3.5.
     */
    private void showNativeContentAd(NativeContentAd contentAd, NativeContentAdView adView, final LinearLayout layoutContainer, final FrameLayout frameLayout, final LinearLayout requestPopup, final ImageView imageView, final Animation animation) {
        adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
        adView.setBodyView(adView.findViewById(R.id.contentAdsBody));
        ImageView contentIconView = adView.findViewById(R.id.contentAdsImage);
        ViewGroup.LayoutParams param = contentIconView.getLayoutParams();
        param.height = (int) (height / 3.5f);
        contentIconView.setLayoutParams(param);
        adView.setImageView(contentIconView);
        adView.setCallToActionView(adView.findViewById(R.id.contentAction));
        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));
        // Same close handling as the app-install layout: hide the container, unblock onClick and
        // ask refreshAd for another ad.
        adView.findViewById(R.id.close_ad_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameLayout.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
                refreshAd(imageView, requestPopup, animation);
            }
        });
        ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(contentAd.getBody());
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        NativeAd.Image logoImage = contentAd.getLogo();
        // A null logo hides the logo view. Any exception while setting the drawable is only
        // logged, so the rest of the ad is still bound.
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
        // Only the first image of the ad is shown; with no images the image view keeps the
        // layout's content.
        if (contentAd.getImages().size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(contentAd.getImages().get(0).getDrawable());
        }
        adView.setNativeAd(contentAd);
    }

    /**
     * Binds a unified ad into the ad_unified layout. A video ad uses the MediaView, any other ad
     * shows its first image, and each of the two views is given one third of the screen height.
     */
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams mediaParam = mediaView.getLayoutParams();
        // For example, a 1920 px tall screen gives 640 px for the media or image view.
        mediaParam.height = (int) (screenHeight / 3.0f);
        ImageView contentImageView = adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams imageParam = contentImageView.getLayoutParams();
        imageParam.height = mediaParam.height;
        // video ads use the media view, other ads show their first image instead
        if (vc.hasVideoContent()) {
            mediaView.setLayoutParams(mediaParam);
            adView.setMediaView(mediaView);
            contentImageView.setVisibility(View.GONE);
        } else {
            contentImageView.setLayoutParams(imageParam);
            adView.setImageView(contentImageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                contentImageView.setImageDrawable(images.get(0).getDrawable());
            }
        }
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        // Closing re-enables the play button, which the popupButton case disables, empties the
        // container, unblocks onClick and requests a fresh ad.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play.setEnabled(true);
                layoutContainer.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
                refreshAdPopUp();
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // An ad without an icon hides the icon view instead of leaving an empty frame.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }
    //////==========   Ending of Admob NativeAd =======//////////////////

    public void processFinalVideo(String videoToProcess, String watermarkPath, String position) {
        // Runs the render off the UI thread. The three arguments arrive in doInBackground as
        // params[0], [1] and [2], so their order must match.
        new FfmpegCreateFinalVideoTask().execute(videoToProcess, watermarkPath, position);
    }

    /**
     * Writes the bitmap as a PNG to the fixed file watermarkimage.png at the external storage
     * root, replacing the previous watermark, and returns that path whether or not the write
     * worked.
     */
    public String convertBitmaptoFile(Bitmap mBitmap) {
        FileOutputStream out = null;
        File file = new File(Environment.getExternalStorageDirectory(), "watermarkimage.png");
        try {
            boolean created = false;
            if (!file.exists()) {
                // createNewFile failing is only logged; the FileOutputStream below also creates
                // the file when it is missing.
                created = file.createNewFile();
                Log.d("fileCreation", created + "");
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        // The whole PNG is compressed into memory first and then written in one call; the quality
        // value 100 does not change PNG output.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
        byte[] byteArray = bs.toByteArray();
        try {
            out = new FileOutputStream(file);
            out.write(byteArray);
            out.flush();
            bs.flush();
            out.close();
            bs.close();
            // The caller's bitmap is recycled after a successful write, so it must not be drawn or
            // reused afterwards.
            mBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write leaves no stale image behind, so the render fails with its error.
            try {
                if (out != null)
                    out.close();
            } catch (IOException ignored) {
            }
            file.delete();
        }
        return file.toString();
    }

    /**
     * Draws gText centered on a transparent copy of the gResId drawable, so the template's size
     * sets the watermark's pixel size. The text size is selectedSize divided by div, with div
     * doubled first on tablets.
     */
    public Bitmap drawTextToBitmap(Context gContext, int gResId, float div, String gText) {
        Resources resources = gContext.getResources();
        float scale = div;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, gResId);
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // A decoded resource bitmap is immutable, so a mutable copy is needed before a Canvas can
        // draw on it.
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        // CLEAR wipes the template's pixels, leaving only its size and a fully transparent
        // background for the text.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colorcode);
        float textSize;
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        // Example: with size 20 and div 1.5 a phone draws at 13.3 px, while a tablet uses a scale
        // of 3.0 and draws at 6.7 px.
        if (isTablet) {
            textSize = selectedSize;
            scale *= 2;
            textSize = textSize / scale;
        } else {
            textSize = selectedSize;
            textSize = textSize / scale;
        }
        paint.setTextSize(textSize);
        paint.setTypeface(typeFace);
        Rect textRect = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), textRect);
        // Both divisions are integer divisions before the float conversion. A 300 by 60 template
        // with 100 by 20 px text gives left 100 and baseline top 40, which centers the text's
        // height around the middle.
        float left = (bitmap.getWidth() - textRect.width()) / 2;
        float top = (bitmap.getHeight() + textRect.height()) / 2;
        canvas.drawText(gText, left, top, paint);
        return bitmap;
    }

    /**
     * Binds the views and sends all buttons and the play control to onClick. onCreate calls it
     * before reading any of these fields.
     */
    public void initviews() {
        findViewById(R.id.text).setOnClickListener(this);
        findViewById(R.id.done).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.style).setOnClickListener(this);
        findViewById(R.id.size).setOnClickListener(this);
        findViewById(R.id.align).setOnClickListener(this);
        findViewById(R.id.color).setOnClickListener(this);
        play = findViewById(R.id.play);
        videoviewPlay = findViewById(R.id.videoplay);
        videoviewPlay.setOnCompletionListener(this);
        table1 = findViewById(R.id.tablelayout);
        table2 = findViewById(R.id.tablelayout2);
        insertText = findViewById(R.id.EditTextCenter);
        EditTextTopRight = findViewById(R.id.EditTextTopRight);
        EditTextTopLeft = findViewById(R.id.EditTextTopLeft);
        EditTextBottomRight = findViewById(R.id.EditTextBottomRight);
        EditTextBottomLeft = findViewById(R.id.EditTextBottomLeft);
        tableRow21 = findViewById(R.id.tableRow21);
        play.setOnClickListener(this);
    }

    /**
     * Copies the centered field's text into the four corner fields so each stop of the align cycle
     * shows the same text. Only insertText has a watcher, so these setText calls do not feed back
     * into it.
     */
    public void insertTextinAllEditTexts(Editable editableText) {
        EditTextTopRight.setText((editableText));
        EditTextBottomRight.setText(editableText);
        EditTextBottomLeft.setText(editableText);
        EditTextTopLeft.setText(editableText);
    }

    @Override
    public void onBackPressed() {
        // While the ad pop-up is open, Back closes it, unblocks onClick, re-enables play and
        // requests a new ad instead of leaving the screen.
        if (layoutContainer.getVisibility() == View.VISIBLE) {
            refreshAdPopUp();
            play.setEnabled(true);
            frameLayout.removeAllViews();
            layoutContainer.setVisibility(View.GONE);
            IsNativeAdVisible = false;
        } else
            super.onBackPressed();
    }

    public void onClick(View view) {
        // An open ad pop-up blocks every button handled here, including the play controls, until
        // its close button or Back clears the flag.
        if (IsNativeAdVisible)
            return;
        switch (view.getId()) {
            case R.id.videoplay:
                if (videoviewPlay.isPlaying()) {
                    videoviewPlay.pause();
                    play.setVisibility(View.VISIBLE);
                } else {
                    videoviewPlay.setBackgroundColor(Color.TRANSPARENT);
                    // The path is set again before every start, so a video paused by the text or
                    // ad cases replays from its beginning rather than resuming.
                    videoviewPlay.setVideoPath(videoPath);
                    videoviewPlay.setMediaController(mController);
                    videoviewPlay.start();
                    play.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.done:
                // Only the centered field's text is rendered; the corner fields are copies, and
                // the chosen corner travels separately as the position string.
                if (insertText.getText().toString().length() != 0) {
                    String watermarkImagePath;
                    Bitmap mBitmap = null;
                    // Narrow videos get smaller templates and smaller divisors: a 345 px frame,
                    // which is also the fallback width, takes the txtmedium template with divisor
                    // 1.5.
                    if (bmpWidth < 320)
                        mBitmap = drawTextToBitmap(this, R.drawable.txtsmall, 1.75f, insertText.getText().toString());
                    else if (bmpWidth >= 320 && bmpWidth < 480)
                        mBitmap = drawTextToBitmap(this, R.drawable.txtmedium, 1.5f, insertText.getText().toString());
                    else if (bmpWidth >= 480 && bmpWidth < 720)
                        mBitmap = drawTextToBitmap(this, R.drawable.textlarge, 1.25f, insertText.getText().toString());
                    else {
                        insertText.setBackgroundColor(Color.TRANSPARENT);
                        insertText.setDrawingCacheEnabled(true);
                        // For the 720 px and wider branch, the background was cleared just above
                        // so the cached image holds only the text. The cache bitmap belongs to the
                        // view, so convertBitmaptoFile gets a copy that it can recycle.
                        mBitmap = insertText.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
                    }

                    // Both the image path and the current position are captured at the moment of
                    // the click and passed on as plain strings.
                    watermarkImagePath = convertBitmaptoFile(mBitmap);
                    processFinalVideo(videoPath, watermarkImagePath, position);
                } else {
                    Toast toast = Toast.makeText(context, "please add watermark..", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;

            case R.id.text:
                // Text editing needs a loaded video, because the fields are sized from the
                // preview's width.
                if (videoPath != null) {
                    table1.setVisibility(View.GONE);
                    table2.setVisibility(View.VISIBLE);
                    tableRow21.setVisibility(View.VISIBLE);
                    videoviewPlay.pause();
                    insertText.setVisibility(View.VISIBLE);
                    play.setVisibility(View.INVISIBLE);
                    // The preview fields are half the video view's width, for example 360 px for a
                    // 720 px wide view.
                    int width = videoviewPlay.getWidth() / 2;

                    insertText.setWidth(width);
                    EditTextTopRight.setWidth(width);
                    EditTextTopLeft.setWidth(width);
                    EditTextBottomLeft.setWidth(width);
                    EditTextBottomRight.setWidth(width);
                    insertText.setEnabled(true);
                    EditTextTopRight.setEnabled(true);
                    EditTextTopLeft.setEnabled(true);
                    EditTextBottomLeft.setEnabled(true);
                    EditTextBottomRight.setEnabled(true);

                    // Editing always starts with only the centered field visible, even if the
                    // align cycle had moved to a corner; presscount and position are not reset
                    // here.
                    EditTextTopRight.setVisibility(View.INVISIBLE);
                    EditTextTopLeft.setVisibility(View.INVISIBLE);
                    EditTextBottomLeft.setVisibility(View.INVISIBLE);
                    EditTextBottomRight.setVisibility(View.INVISIBLE);
                    // Disabling the video view stops taps on it from starting playback while text
                    // is being edited.
                    videoviewPlay.setEnabled(false);
                } else {
                    Toast toast = Toast.makeText(this, "Please select a video before adding text.", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            // Closes the editing panel but keeps the text and the chosen position; the fields are
            // disabled so the preview cannot be edited until the text button is pressed again.
            case R.id.ok:
                table1.setVisibility(View.VISIBLE);
                table2.setVisibility(View.INVISIBLE);
                tableRow21.setVisibility(View.INVISIBLE);
                insertText.clearFocus();
                insertText.setEnabled(false);
                EditTextTopRight.clearFocus();
                EditTextTopRight.setEnabled(false);
                EditTextTopLeft.clearFocus();
                EditTextTopLeft.setEnabled(false);
                EditTextBottomLeft.clearFocus();
                EditTextBottomLeft.setEnabled(false);
                EditTextBottomRight.clearFocus();
                EditTextBottomRight.setEnabled(false);
                videoviewPlay.setEnabled(true);
                break;

            case R.id.play:
                // Unlike the videoplay case, a press while playing does not pause; it only shows
                // the play button again.
                if (videoviewPlay.isPlaying()) {
                    play.setVisibility(View.VISIBLE);
                } else {
                    videoviewPlay.setBackgroundColor(Color.TRANSPARENT);
                    videoviewPlay.setVideoPath(videoPath);
                    videoviewPlay.setMediaController(mController);
                    videoviewPlay.start();
                    play.setVisibility(View.INVISIBLE);
                }
                break;

            case R.id.style:
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                builder.setTitle("Pick a font style");
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes styles directly, so the adapter's list order and this
                        // array must stay the same.
                        selectedFont = styles[which];
                        // The chosen typeface is kept in typeFace for drawTextToBitmap as well as
                        // applied to all five preview fields.
                        typeFace = Typeface.createFromAsset(getAssets(), "fonts/" + selectedFont + ".ttf");
                        insertText.setTypeface(typeFace);
                        EditTextTopRight.setTypeface(typeFace);
                        EditTextTopLeft.setTypeface(typeFace);
                        EditTextBottomLeft.setTypeface(typeFace);
                        EditTextBottomRight.setTypeface(typeFace);
                    }
                });
                builder.show();
                break;
            case R.id.size:
                final CharSequence[] size = {"10", "15", "20", "25", "30"};
                android.app.AlertDialog.Builder sizeDialogBuilder = new android.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                sizeDialogBuilder.setTitle("Pick a font size");
                sizeDialogBuilder.setItems(size, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Each label maps to the size with the same number, and any other value
                        // leaves selectedSize unchanged and returns before setSizeBounds.
                        if (size[which] == "10")
                            selectedSize = 10;
                        else if (size[which] == "15")
                            selectedSize = 15;
                        else if (size[which] == "20")
                            selectedSize = 20;
                        else if (size[which] == "25")
                            selectedSize = 25;
                        else if (size[which] == "30")
                            selectedSize = 30;
                        else
                            return;

                        setSizeBounds(selectedSize);
                    }
                });
                sizeDialogBuilder.show();
                break;

            case R.id.color:
                colorpicker();
                break;
            case R.id.align:
                // Each press moves the preview through top-right, top-left, bottom-left,
                // bottom-right and back to center. Only the field for the current position is
                // shown. The position string is what processFinalVideo passes on, so the two must
                // stay in step.
                if (presscount == 0) {
                    insertText.setVisibility(View.INVISIBLE);
                    EditTextTopRight.setVisibility(View.VISIBLE);
                    EditTextTopLeft.setVisibility(View.INVISIBLE);
                    EditTextBottomLeft.setVisibility(View.INVISIBLE);
                    EditTextBottomRight.setVisibility(View.INVISIBLE);
                    presscount++;
                    position = "top-right";

                } else if (presscount == 1) {
                    insertText.setVisibility(View.INVISIBLE);
                    EditTextTopRight.setVisibility(View.INVISIBLE);
                    EditTextTopLeft.setVisibility(View.VISIBLE);
                    EditTextBottomLeft.setVisibility(View.INVISIBLE);
                    EditTextBottomRight.setVisibility(View.INVISIBLE);
                    presscount++;
                    position = "top-left";
                } else if (presscount == 2) {
                    insertText.setVisibility(View.INVISIBLE);
                    EditTextTopRight.setVisibility(View.INVISIBLE);
                    EditTextTopLeft.setVisibility(View.INVISIBLE);
                    EditTextBottomLeft.setVisibility(View.VISIBLE);
                    EditTextBottomRight.setVisibility(View.INVISIBLE);
                    presscount++;
                    position = "bottom-left";
                } else if (presscount == 3) {
                    insertText.setVisibility(View.INVISIBLE);
                    EditTextTopRight.setVisibility(View.INVISIBLE);
                    EditTextTopLeft.setVisibility(View.INVISIBLE);
                    EditTextBottomLeft.setVisibility(View.INVISIBLE);
                    EditTextBottomRight.setVisibility(View.VISIBLE);
                    presscount++;
                    position = "bottom-right";
                } else if (presscount == 4) {
                    insertText.setVisibility(View.VISIBLE);
                    EditTextTopRight.setVisibility(View.INVISIBLE);
                    EditTextTopLeft.setVisibility(View.INVISIBLE);
                    EditTextBottomLeft.setVisibility(View.INVISIBLE);
                    EditTextBottomRight.setVisibility(View.INVISIBLE);
                    presscount = 0;
                    position = "center";
                }
                break;
            case R.id.popupButton:
                // Playback is paused and the play button disabled while the ad is open; the ad's
                // close handler or Back re-enables it.
                if (videoviewPlay.isPlaying()) {
                    videoviewPlay.pause();
                    play.setVisibility(View.VISIBLE);
                    play.setEnabled(false);
                }
                displayNativeAd(layoutContainer, frameLayout, requestPopup, popUpImageView, animation);
                break;
            // Cancels text editing: unlike the ok case, it clears the typed text and hides every
            // field, but leaves presscount and position where the align cycle left them.
            case R.id.close:
                table1.setVisibility(View.VISIBLE);
                table2.setVisibility(View.INVISIBLE);
                tableRow21.setVisibility(View.INVISIBLE);
                insertText.clearFocus();
                insertText.getText().clear();
                insertText.setEnabled(false);
                insertText.setVisibility(View.INVISIBLE);
                EditTextTopRight.clearFocus();
                EditTextTopRight.setEnabled(false);
                EditTextTopRight.setVisibility(View.INVISIBLE);
                EditTextTopLeft.clearFocus();
                EditTextTopLeft.setEnabled(false);
                EditTextTopLeft.setVisibility(View.INVISIBLE);
                EditTextBottomLeft.clearFocus();
                EditTextBottomLeft.setEnabled(false);
                EditTextBottomLeft.setVisibility(View.INVISIBLE);
                EditTextBottomRight.clearFocus();
                EditTextBottomRight.setEnabled(false);
                EditTextBottomRight.setVisibility(View.INVISIBLE);
                videoviewPlay.setEnabled(true);
                break;
        }
    }

    /**
     * Reloads the path after playback ends and shows the play button, so the next press starts
     * from the beginning.
     */
    public void onCompletion(MediaPlayer mediaPlayer) {
        videoviewPlay.setVideoPath(videoPath);
        play.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the video path and duration from the launching intent, sizes the preview, loads a
     * thumbnail background, measures a frame's width and wires the text mirroring and font list.
     * The render task later parses videoDuration as an int.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watermrk);
        // context must be set before admobNativeAdinit, which loads its animation with it.
        context = this;
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        initviews();
        RelativeLayout layout = findViewById(R.id.parent);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // squareSize comes from the parent class and makes the preview container square.
        params.width = squareSize;
        params.height = squareSize;
        layout.setLayoutParams(params);
        // initialize popupAds
        admobNativeAdinit();
        videoPath = getIntent().getStringExtra("videoPath");
        videoDuration = getIntent().getStringExtra("videoDuration");
        makeDirectory(finalVideo);
        if (videoPath != null)
            videoRotation = getRotationAngle(videoPath, currentApiVersion);
        // The thumbnail is a placeholder background until playback starts and the play cases clear
        // it to transparent.
        Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        BitmapDrawable thumbnailBackground = new BitmapDrawable(getResources(), bmThumbnail);
        videoviewPlay.setBackground(thumbnailBackground);

        Bitmap bmp = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // The frame at one millisecond is read only to learn the video's pixel width for
            // choosing the watermark template.
            bmp = retriever.getFrameAtTime(1000); // unit in microsecond
            bmpWidth = bmp.getWidth();
        } catch (Exception e) {
            // Any failure, including a null path or a null frame, falls back to 345, which selects
            // the txtmedium template.
            bmpWidth = 345;
        } finally {
            release(retriever);
            // The frame bitmap is recycled right away because only its width is kept.
            if (bmp != null)
                bmp.recycle();
        }
        mController = new MediaController(this);
        mController.setAnchorView(videoviewPlay);
        mController.setMediaPlayer(videoviewPlay);
        play.setVisibility(View.VISIBLE);
        videoviewPlay.setOnClickListener(this);
        videoviewPlay.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                // Any playback error closes the screen with a toast, and returning true tells
                // MediaPlayer the error was handled.
                finish();
                Toast.makeText(context, "Sorry, problem while loading video..", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        insertText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher ignores its argument and re-reads insertText, so the four corner
                // fields always hold the centered field's current text.
                Editable editable = insertText.getText();
                insertTextinAllEditTexts(editable);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        // Built after the fonts array is in place; the style case of onClick hands it to the font
        // picker dialog.
        adapter = new setTypefaceAdapter(this, R.layout.drawer_list_item, styles);

    }

    public void onDestroy() {
        super.onDestroy();
        try {
            videoviewPlay.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // suspend releases the player when the activity pauses; onRestart only shows the play
            // button, so playback starts again from a user press.
            videoviewPlay.suspend();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onRestart() {
        super.onRestart();
        // Shows the play button again after the activity returns, since playback was stopped in
        // onStop.
        play.setVisibility(View.VISIBLE);
    }

    public void onStop() {
        super.onStop();
        try {
            videoviewPlay.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///// ============= Listtypeface adapter starting======///////////////////////////////
    private class setTypefaceAdapter extends ArrayAdapter<String> {
        Context context;
        int layoutResourceId;
        String data[] = null;

        private setTypefaceAdapter(Context context, int layoutResourceId,
                                   String[] data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            StringHolder holder = null;


            // Rows are reused through the view holder, so a recycled row only has its typeface and
            // text replaced.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new StringHolder();
                holder.txtTitle = row.findViewById(R.id.text1);
                row.setTag(holder);
            } else {
                holder = (StringHolder) row.getTag();
            }
            // The typeface is loaded from assets on every getView call, using the outer styles
            // array at the same index as data.
            Typeface myTypefaceReg = Typeface.createFromAsset(getAssets(), "fonts/" + styles[position] + ".ttf");
            holder.txtTitle.setTypeface(myTypefaceReg);
            holder.txtTitle.setText(data[position]);

            return row;

        }


        class StringHolder {
            TextView txtTitle;
        }
    }


    /**
     * Runs the watermark command as an external process on a background thread while a modal
     * progress dialog shows its progress. It returns the output path, or null on failure.
     */
    private class FfmpegCreateFinalVideoTask extends AsyncTask<String, Integer, String> {

        /**
         * Passed to the progress dialog so it shows its min and max numbers.
         */
        boolean showMinMax = true;
        private MaterialDialog dialog;
        private String inputpath, imagepath, pos;

        /**
         * Feeds each stderr line to processDuration until end of stream, then closes the reader;
         * an IOException is only logged and ends the reading early.
         */
        private void convertStream(InputStream error, int totalTime) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(error));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    processDuration(line, totalTime);
                }
                reader.close();
                error.close();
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
         * Finds each time=H:M:S value in a line and publishes it as a percentage of totalTime. For
         * time=00:01:05.50 and totalTime 131 the seconds are 65.5 and the progress is 50, so
         * totalTime must be in seconds.
         */
        private void processDuration(String output, int totalTime) {
            try {
                Scanner input = new Scanner(output);
                Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");
                String match;
                while ((match = input.findWithinHorizon(timePattern, 0)) != null) {
                    String[] parts = match.split(":");
                    // A value without two colons or with non-numeric parts throws, and the catch
                    // below skips the rest of that line.
                    double currentTime = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2]);
                    this.publishProgress((int) (currentTime / totalTime * 100));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            // outputPath is empty until the inputs are read; any exception while reading params
            // returns null before a file name is made.
            String outputPath = "";
            boolean success = true;
            try {
                inputpath = params[0];
                imagepath = params[1];
                pos = params[2];
                // The file name is the current time in whole seconds, for example 1700000000.mp4
                // in finalVideo.
                outputPath = finalVideo + System.currentTimeMillis() / 1000 + ".mp4";
                int exitValue = 1;
                try {
                    // If building or starting the command throws, nothing is written, and the
                    // catch below marks the run as failed.
                    List<String> options = watermark(inputpath, imagepath, outputPath, Integer.parseInt(videoDuration), videoRotation, pos);
                    Process process = new ProcessBuilder().command(options).start();
                    // Stderr is drained on this thread before waitFor, so the child process keeps
                    // writing and progress keeps updating while it runs. videoDuration must parse
                    // as an int here. A null or non-numeric extra makes parseInt throw before the
                    // process starts, and that failure is caught below.
                    convertStream(process.getErrorStream(), Integer.parseInt(videoDuration));
                    try {
                        exitValue = process.waitFor();
                    } catch (Exception e) {
                    }
                    // Only a zero exit code counts as success; an interrupted waitFor leaves
                    // exitValue at 1, which counts as failure.
                    if (exitValue != 0) {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
            } catch (Exception e) {
                return null;
            }
                // On failure the watermark PNG is deleted through fileDelete and null is returned;
                // on success the PNG is left in place and the new path is returned.
                if (!success) {
                    try {
                        fileDelete(imagepath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                } else {
                    return outputPath;
                }
            }

            @Override
            protected void onPostExecute (String outputFile){
                super.onPostExecute(outputFile);
                try {
                    dialog.dismiss();
                    // refreshGallery is called with the result even when it is null.
                    refreshGallery(outputFile);
                    videoviewPlay.stopPlayback();
                    if (outputFile != null) {
                        videoPath = outputFile;
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("videoPath", videoPath);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("videoPath", videoPath);
                        setResult(RESULT_OK, returnIntent);
                        launchAlertDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected void onPreExecute () {
                super.onPreExecute();
                dialog = new MaterialDialog.Builder(context)
                        .backgroundColor(ContextCompat.getColor(context, R.color.white))
                        .title(R.string.rendering_video)
                        .titleColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                        .content(R.string.please_wait)
                        .contentColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                        .progress(false, 100, showMinMax)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .show();
            }

            @Override
            protected void onProgressUpdate (Integer...progress){
                super.onProgressUpdate(progress);
                // Receives the percentages published by processDuration; only the first value of
                // each update is used.
                dialog.setProgress(progress[0]);
            }

        }
    }
