/*
 * Previews a video, lets the user pick one of the fifteen gallery entries, renders that effect in
 * an external process, and hands the resulting path back to the caller. A gallery tap sets
 * selectedEffect and starts ApplyEffectsTask. The task builds a command from the source path,
 * tracks progress by parsing time= stamps from the process's error output, and on success stores
 * the output in tempVideoPath for playback and saving. Save returns tempVideoPath as the videoPath
 * extra with RESULT_OK. Alongside this, a pulsing popup button is filled from a loaded native ad,
 * and while the ad overlay is open the IsNativeAdVisible flag makes clicks and gallery taps do
 * nothing.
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
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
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
import com.evnonex.videoeditor.adapters.EffectsAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Scanner;

public class Effects extends FileHandlerActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Thumbnails for the gallery, in the same order as effectName. The position tapped in
	 * onItemClick indexes effectName directly, so both arrays must keep the same length and order.
	 */
	int[] effects = {R.drawable.original,
			R.drawable.bnw,
			R.drawable.colorswing,
			R.drawable.blur,
			R.drawable.negative,
			R.drawable.noise,
			R.drawable.unsharp,
			R.drawable.sharp,
			R.drawable.vignette,
			R.drawable.oldfilm,
			R.drawable.sepia,
			R.drawable.redboost,
			R.drawable.blue,
			R.drawable.contrast,
			R.drawable.brightness};
	
	boolean isEffectSelected = false;
	
	
	/**
	 * Effect identifiers passed to effects(...) when building the render command. Index 0,
	 * "original", skips rendering and keeps the source video.
	 */
	String[] effectName = {"original", "blacknwhite", "colorswing", "blur", "negative", "noise", "unsharp", "sharp", "vignette", "oldfilm", "sepia", "redboost", "blue", "contrast", "bright" };// name without spaces and special characters
	
	/**
	 * Source video from the launching intent. Each render reads from this path, so choosing a new
	 * effect replaces the previous result rather than stacking on it.
	 */
	public static String videoPath;
	String videoDuration;
	
	/**
	 * onItemClick sets selectedEffect just before ApplyEffectsTask runs. tempVideoPath holds the
	 * latest successful render, or the source at start, and is what play and save use.
	 */
	String selectedEffect, tempVideoPath = null;

	ImageButton playButton;
	Context context;

	FrameLayout frameLayout;
	private LinearLayout requestPopup;
	LinearLayout layoutContainer;
	Animation animation;
	ImageView popUpImageView;

	private UnifiedNativeAd adviewNative;
	private NativeContentAd adviewNativeContent;
	MediaController controller;

	Gallery gallery;
	VideoView videoView;
	private boolean isNativeInstall;
	/**
	 * Rotation of the source as returned by getRotationAngle, passed into each render command; it
	 * stays empty when no path was given.
	 */
	private String videoRotation = "";

    /**
     * Each render writes a new file here, named by the current time in seconds.
     */
    String outputFolder = Environment.getExternalStorageDirectory()+"/VideoEditor/Effects/";

    /**
     * True while the ad overlay is open; onClick and onItemClick return early while it is set.
     */
    private boolean IsNativeAdVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.effects);
		context = this;
		// Initializes the ads SDK before admobNativeAdinit issues its first ad request.
		MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        // The output folder has to exist before a render process tries to write into it.
        makeDirectory(outputFolder);

		RelativeLayout parent= findViewById(R.id.parent);
		ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
		// Forces the preview container to a square of squareSize on both sides.
		parentParams.width=squareSize;
		parentParams.height=squareSize;
		parent.setLayoutParams(parentParams);


		// Looks up the popup and overlay views that onClick and onBackPressed use later, so it has
		// to run before either can fire.
		admobNativeAdinit();

		try {
			videoPath = getIntent().getStringExtra("videoPath");
			videoDuration = getIntent().getStringExtra("videoDuration");
		}
		catch (Exception e)
		{
			// Used only if reading the extras throws. A null or unparsable duration is caught
			// again in doInBackground, which then falls back to 15 seconds.
			videoDuration ="15";
		}

		if (videoPath != null)
		{
			videoRotation = getRotationAngle(videoPath, currentApiVersion);
			// Until a render succeeds, play and save use the source video.
			tempVideoPath = videoPath;
		}
		// Find views
		LinearLayout btnSave = findViewById(R.id.btn_save);
		playButton = findViewById(R.id.btnEffectPlay);
        btnSave.setOnClickListener(this);
		playButton.setOnClickListener(this);
		videoView = findViewById(R.id.effectsVideo);
		gallery = findViewById(R.id.effectsGallery);

		gallery.setAdapter(new EffectsAdapter(context, effects));

		gallery.setOnItemClickListener(this);

		if (videoPath != null) {
			videoView.setVideoPath(videoPath);
			videoView.requestFocus();

			// Set Video thumbnail as view background
			Bitmap thumb =
					ThumbnailUtils.createVideoThumbnail(videoPath,
							MediaStore.Video.Thumbnails.MINI_KIND);
			BitmapDrawable thumbDrawable = new BitmapDrawable(getResources(), thumb);
			// Shows a frame of the video before playback starts; the play button later clears this
			// background to transparent.
			videoView.setBackground(thumbDrawable);

			controller = new MediaController(context);
			videoView.setMediaController(controller);

			videoView.setOnPreparedListener(this);
			videoView.setOnCompletionListener(this);
		}
	}

	/**
	 * Renders selectedEffect on a worker thread behind a modal progress dialog, then switches the
	 * preview to the result or shows the error dialog.
	 */
	private class ApplyEffectsTask extends AsyncTask<String, Integer, String> {

		private MaterialDialog dialog;
		boolean showMinMax = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled and shows determinate progress out of 100, matching
			// the percentages that processDuration publishes.
			dialog = new MaterialDialog.Builder(context).backgroundColor(ContextCompat.getColor(context,R.color.white))
					.title(R.string.rendering_video)
					.titleColor(ContextCompat.getColor(context,R.color.textColorSecondary))
					.content(R.string.please_wait)
					.contentColor(ContextCompat.getColor(context,R.color.textColorSecondary))
					.progress(false, 100, showMinMax)
					.cancelable(false)
					.canceledOnTouchOutside(false).show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				// The name is the clock in whole seconds; for example, a reading of 1234567 ms
				// gives 1234.mp4 in outputFolder.
				String outputPath = outputFolder + (System.currentTimeMillis() / 1000) + ".mp4";
				int duration = 15;// 15 Seconds

				// take the video duration passed in, if it parses
				try {
					// Duration in seconds is the denominator for progress. If videoDuration is
					// null or not an integer, parseInt throws and the value stays at 15.
					duration = Integer.parseInt(videoDuration);
				} catch (Exception e) {

				}
				
				// "original" returns the source path unchanged, so onPostExecute just reloads it.
				if (selectedEffect.equals(effectName[0])) {
					return videoPath;
				}
				else 
				{
					try {

						// Run the effect command in a new process
						Process process = new ProcessBuilder().command(effects(videoPath, selectedEffect, duration, videoRotation, outputPath)).start();
						// Reads the error output to its end before waiting. That output is where
						// progress comes from, and draining the pipe also keeps the process from
						// stalling on a full buffer.
						convertStream(process.getErrorStream(), duration);

						// Starts at 1, so an interrupted wait counts as a failure.
						int exitValue = 1;
						try {
							exitValue = process.waitFor();
						} catch (Exception e) {

						}
						
						if (exitValue == 0) {
							
							return outputPath;
						} else {
							try {
								// After a non-zero exit, the partial output is removed, and
								// returning null makes onPostExecute show the error dialog.
								fileDelete(outputPath);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							return null;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					// The effect process could not be started, so nothing was written.
					return null;
				}
			}
			catch (Exception e)
			{

			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);


			// Runs on the UI thread with the percentages published by processDuration.
			dialog.setProgress(values[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {

				dialog.dismiss();

				// Called before the null check, so it also receives null when the render failed.
				refreshGallery(result);
				videoView.stopPlayback();

				if (result != null) {
					try {
						// On success tempVideoPath is replaced, so play and save now use the new
						// file.
						tempVideoPath = result;
						videoView.setVideoPath(tempVideoPath);
						Bitmap thumb = ThumbnailUtils.createVideoThumbnail(tempVideoPath, MediaStore.Video.Thumbnails.MINI_KIND);
						BitmapDrawable thumbDrawable = new BitmapDrawable(getResources(), thumb);
						videoView.setBackground(thumbDrawable);

						playButton.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						launchAlertDialog(videoPath);
					}
				} else {
					// On failure tempVideoPath keeps its previous value, and the dialog's exit
					// button reloads the source video into the view.
					launchAlertDialog(videoPath);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Passes each line of the process's error output to processDuration until end of stream.
		 * The reader is closed again in finally, so it is released even after an IOException.
		 */
		private void convertStream(InputStream is, int totalSecs) {
			BufferedReader reader = null;
			String line = "";

			try {
				reader = new BufferedReader(new InputStreamReader(is));

				while ((line = reader.readLine()) != null) {
					processDuration(line, totalSecs);
				}
                reader.close();
				is.close();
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

		private void processDuration(String stringLine, int totalSecs) {
			try {
				Scanner sc = new Scanner(stringLine);

				String time;
				double timeInSecs;

				// Finds each time=HH:mm:ss.ms value on the line; one line can hold several, and
				// each publishes its own progress.
				while (sc.findWithinHorizon("(?<=time=)[\\d:.]*", 0) != null) { // time=HH:mm:ss.ms format

					time = sc.match().group();

					String[] fields = time.split(":");// split values (HH, mm, ss.ms)

					// Example: time=00:01:05.50 splits into 00, 01 and 05.50 and gives 0 + 60 +
					// 5.5 = 65.5 seconds.
					timeInSecs = (Integer.parseInt(fields[0]) * 3600) + (Integer.parseInt(fields[1]) * 60) + Double.parseDouble(fields[2]);// HH * 3600 + mm * 60 + ss.ms

					// With totalSecs of 130, 65.5 / 130 * 100 = 50.38, truncated to 50. A
					// malformed stamp throws and is logged, and the progress stays unchanged.
					publishProgress((int) (timeInSecs / totalSecs * 100.0));// update the progress by calculating percentage

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Back closes the ad overlay when it is VISIBLE and requests a fresh ad. Only when the overlay
	 * is not VISIBLE does Back leave the screen.
	 */
	public void onBackPressed() {
		if(layoutContainer.getVisibility() == View.VISIBLE){
			refreshAdPopUp();
			frameLayout.removeAllViews();
			layoutContainer.setVisibility(View.GONE);
			IsNativeAdVisible=false;
		}else{
			super.onBackPressed();
		}
	}
	public void onClick(View v) {
        // While the ad overlay is open, play, save and the popup button itself are ignored.
        if (IsNativeAdVisible)
            return;
		switch (v.getId()) {
		case R.id.btnEffectPlay:
			
			// Plays the latest render if there is one, otherwise the source.
			if(tempVideoPath != null)
			videoView.setVideoPath(tempVideoPath);
			else
			videoView.setVideoPath(videoPath);

			// Clears the thumbnail background, which would otherwise cover the playing video.
			videoView.setBackgroundColor(Color.TRANSPARENT);
			videoView.setMediaController(controller);
			videoView.start();
			playButton.setVisibility(View.INVISIBLE);
			break;
		case R.id.popupButton:
			// Playback pauses before the ad overlay opens, and the play button comes back so it
			// can be resumed afterwards.
			if(videoView.isPlaying()){
				videoView.pause();
				playButton.setVisibility(View.VISIBLE);
			}
			displayNativeAd(layoutContainer,frameLayout,requestPopup,popUpImageView,animation);
			break;
		// Hands the chosen path to the caller as the videoPath extra and closes the screen; the
		// source path is returned when nothing was rendered.
		case R.id.btn_save:
			videoView.pause();
			playButton.setVisibility(View.VISIBLE);
			Intent intent;
			if (tempVideoPath != null) {
				intent = new Intent();
				intent.putExtra("videoPath", tempVideoPath);
				setResult(RESULT_OK, intent);
				finish();
			}
			else
			{
				intent = new Intent();
				intent.putExtra("videoPath", videoPath);
				setResult(RESULT_OK, intent);
				finish();
			}
			
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	
	public void onCompletion(MediaPlayer mp) {
		// Brings the play button back when playback ends, so the video can be replayed.
		playButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (IsNativeAdVisible)
            return;
		isEffectSelected = true;
		// The tapped position indexes effectName, which follows the thumbnail order in effects.
		selectedEffect = effectName[position];
		videoView.pause();
		playButton.setVisibility(View.VISIBLE);

		// Each tap starts a new task; its modal dialog blocks further taps until the task
		// finishes.
		new ApplyEffectsTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			// Suspends playback when the screen leaves the foreground; onRestart then shows the
			// play button again.
			videoView.suspend();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		playButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStop() {
		super.onStop();

		try {
			// Releases the player when the screen is no longer visible; any exception is only
			// logged.
			videoView.stopPlayback();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			// Releases the player again on teardown; any exception is only logged.
			videoView.stopPlayback();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the ad popup views, sizes the popup icon, hides the overlay and starts the first ad
	 * request. The popup button gets this screen as its click listener.
	 */
	private void admobNativeAdinit() {
		requestPopup = findViewById(R.id.popupButton);
		frameLayout = findViewById(R.id.popup_adplaceholder);
		layoutContainer = findViewById(R.id.layoutContainer);
		animation = AnimationUtils.loadAnimation(context, R.anim.scale);
		popUpImageView = findViewById(R.id.popUpImageView);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.done);
		// The icon area is square at 1.2 times the width of the done drawable; for example, a 100
		// px drawable gives 120 by 120.
		buttonParams.width = ((int) (bitmap.getWidth() * 1.2f));
		buttonParams.height = ((int) (bitmap.getWidth() * 1.2f));
		popUpImageView.setLayoutParams(buttonParams);

		// The overlay starts INVISIBLE, and onBackPressed treats only VISIBLE as open.
		layoutContainer.setVisibility(View.INVISIBLE);
		requestPopup.setOnClickListener(this);
		// The pulse repeats until displayNativeAd cancels it.
		animation.setRepeatCount(Animation.INFINITE);
		refreshAdPopUp();
	}

	/**
	 * Requests either an app install ad or a content ad. Whichever arrives puts its icon or logo
	 * on the popup button, enables the button and starts the pulse, and isNativeInstall records
	 * which kind it was.
	 */
	private void refreshAd(final ImageView popUpImageView, final LinearLayout requestPopup, final Animation animation) {

		AdLoader.Builder builder = new AdLoader.Builder(context,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
				isNativeInstall = true;
				Bitmap bitmap = ((BitmapDrawable) appInstallAd.getIcon().getDrawable()).getBitmap();
				popUpImageView.setImageBitmap(bitmap);
				requestPopup.setVisibility(View.VISIBLE);
				requestPopup.setEnabled(true);
				requestPopup.startAnimation(animation);
			}
		});
		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
			@Override
			public void onContentAdLoaded(NativeContentAd contentAd) {
				isNativeInstall = false;
				Bitmap bitmap = null;
				try {

					// A content ad falls back to ic_action_ads when its logo is missing or cannot
					// be read.
					if(contentAd.getLogo() != null && contentAd.getLogo().getDrawable() != null) {
						bitmap = ((BitmapDrawable) contentAd.getLogo().getDrawable()).getBitmap();
					}

					if (bitmap == null)
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
				}
				catch (Exception e)
				{
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
				}
				popUpImageView.setImageBitmap(bitmap);

				adviewNativeContent = contentAd;
				requestPopup.setVisibility(View.VISIBLE);
				requestPopup.setEnabled(true);
				requestPopup.startAnimation(animation);

			}
		});

		// Ad videos start muted.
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
	 * Requests a unified native ad only when online. On load, its icon goes on the popup button,
	 * the ad is kept in adviewNative and isNativeInstall is set, which displayNativeAd needs
	 * before it builds the overlay.
	 */
	private void refreshAdPopUp() {

	if(isConnectedToInternet()){
		
		AdLoader.Builder builder = new AdLoader.Builder(context,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
				@Override
				public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
					isNativeInstall = true;
					Bitmap bitmap = null;

					if(unifiedNativeAd.getIcon()!=null) {
						if (unifiedNativeAd.getIcon().getDrawable() != null) {
							bitmap = ((BitmapDrawable) unifiedNativeAd.getIcon().getDrawable()).getBitmap();
						}
					}
                    else {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
                    }

					popUpImageView.setImageBitmap(bitmap);
					adviewNative = unifiedNativeAd;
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
				// A failed load issues a new request through this same method, which checks
				// connectivity again first.
				refreshAdPopUp();
			}
		}).build();
		
		adLoader.loadAd(new AdRequest.Builder().build());
	}


	}

	/**
	 * Stops the pulse, hides the popup button, opens the overlay and sets IsNativeAdVisible. It
	 * then inflates and fills the ad layout only if a unified ad has loaded and the device is
	 * online; otherwise the container is shown as it is.
	 */
	private void displayNativeAd( LinearLayout layoutContainer, FrameLayout frameLayout,  LinearLayout requestPopup,
																																						ImageView popUpImageView, final Animation animation) {

		animation.cancel();
		animation.reset();
		requestPopup.clearAnimation();
		requestPopup.setVisibility(View.GONE);
		requestPopup.setEnabled(false);
		layoutContainer.setVisibility(View.VISIBLE);
		IsNativeAdVisible = true;
		if(layoutContainer.getVisibility()==View.VISIBLE && isNativeInstall&& isConnectedToInternet()){

			UnifiedNativeAdView nativeAppInstallAdView = (UnifiedNativeAdView)
					getLayoutInflater().inflate(R.layout.ad_unified, null);

			populateUnifiedNativeAdView(adviewNative, nativeAppInstallAdView);

			// Replaces any ad view left over from an earlier showing.
			layoutContainer.removeAllViews();
			layoutContainer.addView(nativeAppInstallAdView);

		}


	}

	/**
	 * Binds an app install ad into its view. The media view's height is the height field divided
	 * by 3.5; for example, 1920 gives 548. The close button hides the overlay, clears the flag and
	 * loads the next ad through refreshAd.
	 */
	private void populateAppInstallAdView( NativeAppInstallAd nativeAppInstallAd,  NativeAppInstallAdView adView,
			final LinearLayout layoutContainer, final FrameLayout frameLayout, final LinearLayout requestPopup,
																																						final ImageView popUpImageView,final Animation animation) {

			nativeAppInstallAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
				@Override
				public void onVideoEnd() {
					super.onVideoEnd();

				}
			});
			
			adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
			MediaView mediaView = adView.findViewById(R.id.popup_app_install_media);
			ViewGroup.LayoutParams localLayoutParams = mediaView.getLayoutParams();
			localLayoutParams.height = ((int) (height / 3.5F));
			mediaView.setLayoutParams(localLayoutParams);
			adView.setMediaView(mediaView);
			
			adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
			adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
			adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));
		 adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					frameLayout.removeAllViews();
					layoutContainer.setVisibility(View.GONE);
					IsNativeAdVisible=false;
					refreshAd(popUpImageView,requestPopup,animation);
				}
			});
			
			((TextView)adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
			((TextView)adView.getBodyView()).setText(nativeAppInstallAd.getBody());
			adView.getCallToActionView().setVisibility(View.VISIBLE);
			((Button)adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
			((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
			adView.setNativeAd(nativeAppInstallAd);
			
		
	}
	
	/**
	 * Binds a content ad, sizing its image like the app install media. The logo is hidden when the
	 * ad has none, and the first image is shown when the ad has any. Closing behaves as in
	 * populateAppInstallAdView.
	 */
	private void showNativeContentAd(final NativeContentAd adContent, NativeContentAdView nativeContentAdView,
																																						final LinearLayout layoutContainer, final FrameLayout frameLayout, final LinearLayout requestPopup,
																																						final ImageView popUpImageView,final Animation animation){

		
		
			nativeContentAdView.setHeadlineView(nativeContentAdView.findViewById(R.id.contentAdsTitle));
			nativeContentAdView.setBodyView(nativeContentAdView.findViewById(R.id.contentAdsBody));

			ImageView contentImage = nativeContentAdView.findViewById(R.id.contentAdsImage);
			ViewGroup.LayoutParams localLayoutParams = contentImage.getLayoutParams();
			localLayoutParams.height = ((int) (height / 3.5F));
			contentImage.setLayoutParams(localLayoutParams);

			nativeContentAdView.setImageView(contentImage);
			nativeContentAdView.setCallToActionView(nativeContentAdView.findViewById(R.id.contentAction));
			nativeContentAdView.setLogoView(nativeContentAdView.findViewById(R.id.contentAdsLogo));

			nativeContentAdView.findViewById(R.id.close_ad_content).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					frameLayout.removeAllViews();
					layoutContainer.setVisibility(View.GONE);
                    IsNativeAdVisible=false;
					refreshAd(popUpImageView,requestPopup,animation);
				}
			});
			
			
			((TextView)nativeContentAdView.getHeadlineView()).setText(adContent.getHeadline());
			((TextView)nativeContentAdView.getBodyView()).setText(adContent.getBody());
			nativeContentAdView.getCallToActionView().setVisibility(View.VISIBLE);
			((Button)nativeContentAdView.getCallToActionView()).setText(adContent.getCallToAction());
			((TextView)nativeContentAdView.getCallToActionView()).setText(adContent.getCallToAction());
	        NativeAd.Image logoImage = adContent.getLogo();
	        try {
                if (logoImage == null) {
                    nativeContentAdView.getLogoView().setVisibility(View.GONE);
                } else {
                    ((ImageView) nativeContentAdView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                    nativeContentAdView.getLogoView().setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

	        
	        List<NativeAd.Image> images = adContent.getImages();

	        if (images.size() > 0) {
	            ((ImageView)nativeContentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
	        }
	       
	        nativeContentAdView.setNativeAd(adContent);
		}
	
	/**
	 * Binds a unified ad into the inflated layout. The media view and the fallback image both get
	 * a third of the display height; for example, 1920 px gives 640.
	 */
	public void populateUnifiedNativeAdView(final UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        
        int displayHeight = context.getResources().getDisplayMetrics().heightPixels;
        
		MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams mediaLayoutParams = mediaView.getLayoutParams();
		mediaLayoutParams.height			 = (int) (displayHeight / 3F );
		
		ImageView contentImage = adView.findViewById(R.id.popup_content_image);
		ViewGroup.LayoutParams localLayoutParams = contentImage.getLayoutParams();
		localLayoutParams.height=((int) (mediaLayoutParams.height));
		
        // A video ad uses the media view and hides the still image. Any other ad hides the media
        // view and shows its first image, if there is one.
        if(vc.hasVideoContent()==true) {
        	
        	mediaView.setLayoutParams(mediaLayoutParams);
    		adView.setMediaView(mediaView);
    		
    		contentImage.setVisibility(View.GONE);
        }else {
            
            contentImage.setLayoutParams(localLayoutParams);
            adView.setImageView(contentImage);
            
            mediaView.setVisibility(View.GONE);
            
            List<NativeAd.Image> images = nativeAd.getImages();

	        if (images.size() > 0) {
	            ((ImageView)adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
	        }
        }
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

		// Closing empties the container, hides it, clears the flag and requests the next unified
		// ad.
		adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutContainer.removeAllViews();
				layoutContainer.setVisibility(View.GONE);
                IsNativeAdVisible = false;
                refreshAdPopUp();
			}
		});

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // The icon view is hidden when the ad has no icon.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
		
    }

	/**
	 * Error dialog shown after a failed render. Its exit button reloads the given video and its
	 * thumbnail and shows the play button; cancelling only dismisses the dialog.
	 */
	private void launchAlertDialog(final String video) {

		new MaterialDialog.Builder(this).backgroundColor(ContextCompat.getColor(context,R.color.white))
				.title(R.string.error)
				.titleColor(ContextCompat.getColor(context,R.color.textColorSecondary))
				.content(R.string.error_message)
				.contentColor(ContextCompat.getColor(context,R.color.textColorSecondary))
				.positiveText(R.string.exit).positiveColor(ContextCompat.getColor(context,R.color.textBackgroundSecondary))
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {

						dialog.dismiss();

						videoView.setVideoPath(video);// Set Video path as view path

						Bitmap thumb = ThumbnailUtils.createVideoThumbnail(video, MediaStore.Video.Thumbnails.MINI_KIND);
						BitmapDrawable thumbDrawable = new BitmapDrawable(getResources(), thumb);
						videoView.setBackground(thumbDrawable);// Set Video thumbnail as view background

						playButton.setVisibility(View.VISIBLE);
					}
				}).cancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}).show();
	}


}
