/*
 * Runs the launch screen: three buttons start editing or open store searches, a web banner shows
 * when online, and a pulsing popup button previews a loaded native ad. refreshAd asks for one
 * native ad of either the install or the content kind. Whichever arrives is stored in a field and
 * marked in isNativeInstall, its icon goes into the popup button, and the button starts pulsing.
 * Tapping the button runs displayNativeAd, which inflates the matching layout, fills it and sets
 * IsNativeAdVisible. Closing the ad with its close button or Back empties the container and calls
 * refreshAd again.
 */
package com.evnonex.videoeditor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.evnonex.category.EditCategory;

public class LaunchActivity extends FileHandlerActivity implements View.OnClickListener {
    /**
     * Page loaded into the WebView banner in onCreate, only when a connection is available.
     */
    String startAdUrl = "http://ads.example/BadgeAd/Android/startad.php?id=com.evnonex.videoeditor";
    /**
     * Debounce flag for the navigation buttons: a click sets it and a Runnable posted for one
     * second later clears it, so taps inside that window are dropped.
     */
    private boolean isClicked = false;
    /**
     * Assigned in onCreate before any other method runs; actionView, the dialog builder and
     * refreshAd all read it, so they must not run earlier.
     */
    private Context context;
    
    private LinearLayout requestPopup, layoutContainer;
    private FrameLayout frameLayout;
    /**
     * Latest install ad from refreshAd; displayNativeAd reads it only while isNativeInstall is
     * true.
     */
    private NativeAppInstallAd adviewNative;
    private NativeContentAd adviewNativeContent;
    private Animation animation;
    /**
     * True while the ad container is showing; onClick returns at once while it is set, so no
     * button responds until the ad is closed.
     */
    private boolean IsNativeAdVisible = false;
    /**
     * Records which ad listener fired last, and so which layout and fill method displayNativeAd
     * uses.
     */
    private boolean isNativeInstall;
    private ImageView popUpImageView;
    /**
     * Opens url with ACTION_VIEW only when online, otherwise shows a toast; exceptions from
     * startActivity, such as no app handling a market: URI, are caught and logged so the screen
     * stays open.
     */
    private void actionView(String url) {
        if (isConnectedToInternet()){
            try {
                Intent rateAppIntent = new Intent(Intent.ACTION_VIEW);
                rateAppIntent.setData(Uri.parse(url));
                startActivity(rateAppIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            Toast.makeText(context, "Please Check Internet Connection..",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Must run after setContentView because it looks views up by id; it hides the ad container and
     * sends the first ad request.
     */
    private void admobNativeAdinit() {
        requestPopup = findViewById(R.id.popupButton);
        frameLayout = findViewById(R.id.popup_adplaceholder);
        layoutContainer = findViewById(R.id.layoutContainer);
        animation = AnimationUtils.loadAnimation(context, R.anim.scale);
        popUpImageView=findViewById(R.id.popUpImageView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.ic_action_freeapps);
        // Both sides take the bitmap's width, so the image view is square; a drawable 96 px wide
        // gives a 96 x 96 view.
        params.width=bitmap.getWidth();
        params.height=bitmap.getWidth();
        popUpImageView.setLayoutParams(params);
        // INVISIBLE keeps the container's layout space at start, unlike the GONE used when an ad
        // is closed.
        layoutContainer.setVisibility(View.INVISIBLE);
        requestPopup.setOnClickListener(this);
        // Pulsing repeats until displayNativeAd cancels and resets the animation.
        animation.setRepeatCount(Animation.INFINITE);
        refreshAd(popUpImageView,requestPopup,animation);
    }
    /**
     * Exit dialog shown on Back when no ad is open; both answers finish the activity, and the
     * positive one first opens the publisher search through actionView.
     */
    private void launchAlertDialog(){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .backgroundColor(ContextCompat.getColor(context, R.color.white))
                .title(R.string.dialog_title)
                .titleColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                .content(R.string.dialog_message)
                .contentColor(ContextCompat.getColor(context, R.color.textColorSecondary))
                .positiveText(R.string.yes)
                .positiveColor(ContextCompat.getColor(context, R.color.textBackgroundSecondary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        actionView("market://search?q=pub:EXAMPLE APPS");
                        finish();
                    }
                })
                .negativeText(R.string.no)
                .negativeColor(ContextCompat.getColor(context, R.color.textBackgroundSecondary))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                });

        builder.show();
    }

    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView,LinearLayout layoutContainer,FrameLayout frameLayout,LinearLayout requestPopup,ImageView popUpImageView,Animation animation) {
        VideoController vc = nativeAppInstallAd.getVideoController();
        // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
        // VideoController will call methods on this object when events occur in the video
        // lifecycle.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        MediaView mediaView = adView.findViewById(R.id.popup_app_install_media);
        ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
        // Media height is the inherited height divided by 3.5 and truncated; a height of 1920
        // gives 548.
        layoutParams.height = (int) (height / 3.5f);
        mediaView.setLayoutParams(layoutParams);
        adView.setMediaView(mediaView);
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
        // Closing the ad empties the frame, hides the container, clears the visible flag and
        // requests a new ad, so the popup button shows again only once that ad loads.
        adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                frameLayout.removeAllViews();
                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible=false;
                refreshAd(popUpImageView,requestPopup,animation);
            }
        });


        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        // The call-to-action view is forced visible, since the layout's default visibility isn't
        // relied on.
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        // The ad is registered only after every asset view is set and filled, so the SDK receives
        // a complete view.
        adView.setNativeAd(nativeAppInstallAd);

    }
    /**
     * Fills a content ad view in the same way as the install version, but its logo is optional and
     * only the first image is shown.
     */
    private void showNativeContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView,LinearLayout layoutContainer,FrameLayout frameLayout,LinearLayout requestPopup,ImageView popUpImageView,Animation animation) {


        adView.setHeadlineView(adView.findViewById(R.id.contentAdsTitle));
        adView.setBodyView(adView.findViewById(R.id.contentAdsBody));
        ImageView imageView = adView.findViewById(R.id.contentAdsImage);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Same sizing rule as the install ad: height divided by 3.5, so 1920 gives 548.
        layoutParams.height = (int) (height / 3.5f);
        imageView.setLayoutParams(layoutParams);
        adView.setImageView(imageView );
        adView.setCallToActionView(adView.findViewById(R.id.contentAction));
        adView.setLogoView(adView.findViewById(R.id.contentAdsLogo));
        adView.findViewById(R.id.close_ad_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                frameLayout.removeAllViews();

                layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible=false;
                refreshAd(popUpImageView,requestPopup,animation);
            }
        });


        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        adView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        NativeAd.Image logo =nativeContentAd.getLogo();

        // A null logo hides the logo view; an exception while setting the drawable is logged, and
        // the view keeps whatever state it had.
        try {
            if (logo == null){
                adView.getLogoView().setVisibility(View.GONE);
            }else {
                ((ImageView)adView.getLogoView()).setImageDrawable(logo.getDrawable());

                adView.getLogoView().setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Only the first image is used; with none, the image view keeps its layout default.
        if (nativeContentAd.getImages().size()>0){
            ((ImageView)adView.getImageView()).setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
        }
        adView.setNativeAd(nativeContentAd);

    }
    /**
     * Stops the pulse, hides and disables the popup button, and shows the container before
     * inflating. It depends on refreshAd having stored an ad of the kind isNativeInstall names,
     * which holds because the button only becomes visible after an ad loads.
     */
    public void displayNativeAd(LinearLayout layoutContainer,FrameLayout frameLayout,LinearLayout requestPopup,ImageView popUpImageView,Animation animation) {
        animation.cancel();
        animation.reset();
        requestPopup.clearAnimation();
        requestPopup.setVisibility(View.GONE);
        requestPopup.setEnabled(false);
        layoutContainer.setVisibility(View.VISIBLE);
        IsNativeAdVisible=true;
        if (layoutContainer.getVisibility()==View.VISIBLE) {
            NativeAdView adView ;

            if (isNativeInstall) {
                adView = (NativeAppInstallAdView) getLayoutInflater().inflate(R.layout.ad_app_install_popup, null);
                populateAppInstallAdView(adviewNative, (NativeAppInstallAdView) adView,layoutContainer,frameLayout,requestPopup,popUpImageView,animation);
            } else {
                adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.native_content_ads, null);
                showNativeContentAd(adviewNativeContent, (NativeContentAdView) adView,layoutContainer,frameLayout,requestPopup,popUpImageView,animation);
            }
            // Clearing before adding keeps exactly one ad view in the frame.
            frameLayout.removeAllViews();
            frameLayout.addView(adView);


        }
    }

    @Override
    public void onClick(View view) {
        // Every click, the popup button's included, is ignored while an ad is shown.
        if(IsNativeAdVisible ){
            return;
        }
        switch (view.getId()) {
            case R.id.popupButton:
                displayNativeAd(layoutContainer,frameLayout,requestPopup,popUpImageView,animation);
                break;
            case R.id.btnFree:
                if (isClicked) return;
                isClicked = true;
                // Re-enables the buttons after 1000 ms; two taps 300 ms apart open only one
                // screen.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isClicked = false;
                    }
                }, 1000);
                actionView("market://search?q=pub:EXAMPLE APPS");
                break;


            case R.id.btnMore:
                if (isClicked) return;
                isClicked = true;
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isClicked = false;
                    }
                }, 1000);
                actionView("market://search?q=pub:Alex+Sample");
                break;

            case R.id.btnStart:

                if (isClicked) return;
                isClicked = true;
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isClicked = false;
                    }
                }, 1000);
                // Opens the category screen, the entry into the editor.
                startActivity(new Intent(this, EditCategory.class));
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        context = LaunchActivity.this;
        // The ads SDK is started before the task-root check, so it runs even for an instance that
        // finishes right away.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // When this activity is not the root of its task, it finishes and returns before any views
        // or listeners are wired.
        if (!this.isTaskRoot()) {
            finish();
            return;
        }

        // Asks for the whole inherited permission array when either of the first two is missing;
        // code 1 matches the case in onRequestPermissionsResult.
        if (!hasPermission(permissions[0]) || !hasPermission(permissions[1])) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
        // The start-button area is pushed down by a third of the inherited height, truncated; 1920
        // gives 640.
        int topPadding= this.height/3;
        admobNativeAdinit();
        findViewById(R.id.btnMore).setOnClickListener(this);
        findViewById(R.id.btnFree).setOnClickListener(this);
        findViewById(R.id.btnStart).setOnClickListener(this);
        findViewById(R.id.startbuttonlayout).setPadding(0,topPadding,0,0);
        WebView webView =findViewById(R.id.webView);
        try {
            if (isConnectedToInternet()) {
                ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();

                // Banner height is 66 percent of the width in integer math; a width of 1080 gives
                // 71280 / 100 = 712.
                layoutParams.height = (width * 66) / 100;
                webView.setLayoutParams(layoutParams);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.loadUrl(startAdUrl);
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.setVisibility(View.VISIBLE);
            }else {
                webView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        super.onKeyDown(keyCode, event);

        // Checking the repeat count means a held Back key acts once.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
             // Back while an ad is showing closes it and requests another in place of the exit
             // dialog.
             if (layoutContainer.getVisibility()==View.VISIBLE){
                 refreshAd(popUpImageView,requestPopup,animation);
                 frameLayout.removeAllViews();

                 layoutContainer.setVisibility(View.GONE);
                 IsNativeAdVisible=false;

            } else
                launchAlertDialog();
              }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Only the first result is checked, and a grant is only logged; a denial changes
                // nothing here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("permission granted", "");
                }
                break;
        }
    }


    /**
     * Builds a loader for both native ad kinds; whichever kind loads stores its ad, records its
     * kind, puts an icon in imageView, then shows, enables and pulses popupButton. Load failures
     * do nothing, so the button stays hidden until the next refresh.
     */
    public void refreshAd(final ImageView imageView,final LinearLayout popupButton,final Animation animation) {
        AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                // The install ad's icon is cast to BitmapDrawable and shown as a bitmap in the
                // popup image.
                isNativeInstall=true;
                Drawable icon=appInstallAd.getIcon().getDrawable();
                Bitmap bitmap=((BitmapDrawable)icon).getBitmap();

                imageView.setImageBitmap(bitmap);
                adviewNative = appInstallAd;
                popupButton.setVisibility(View.VISIBLE);
                popupButton.setEnabled(true);
                popupButton.startAnimation(animation);
            }
        });


        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                isNativeInstall =false;
                Bitmap bitmap=null;
                try {
                    // Uses the logo bitmap when present; a null logo or a failing cast falls back
                    // to the bundled ads icon.
                    if(contentAd.getLogo()!=null && contentAd.getLogo().getDrawable()!=null) {
                         bitmap = ((BitmapDrawable) contentAd.getLogo().getDrawable()).getBitmap();
                    }
                    if(bitmap==null){
                        bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.ic_action_ads);
                    }

                }catch (Exception e){
                    bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.ic_action_ads);
                }

                imageView.setImageBitmap(bitmap);
                adviewNativeContent = contentAd;
                popupButton.setVisibility(View.VISIBLE);
                popupButton.setEnabled(true);
                popupButton.startAnimation(animation);
            }
        });

        // Any video ad starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);
        // The failure callback is empty, so a failed request leaves the popup button as it was.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        }).build();
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        adLoader.loadAd(requestBuilder.build());
    }


}
