/*
 * Lets the user pick a time range of one video, runs an external trim command on that range in the
 * background, and returns the resulting file path to the caller. onCreate reads the path from the
 * intent and starts playback. On the first prepare it builds a range seek bar whose thumbs write
 * the whole-second start, end and duration fields. The save button hands those fields to
 * VideoTrimTask, which parses the process's error output to drive a progress dialog, then finishes
 * with the new path or shows an error dialog. Alongside this, a pulsing popup button appears once
 * a native ad loads; tapping it pauses the video and fills layoutContainer with the ad, and
 * IsNativeAdVisible blocks other clicks until the ad is closed.
 */
package com.evnonex.videoeditor;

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
import android.util.Log;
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

public class TrimVideo extends FileHandlerActivity implements MediaPlayer.OnPreparedListener, View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Holds this activity, set in onCreate, so anonymous listeners and the trim task can build
	 * dialogs and ad loaders from it.
	 */
	private Context context;

	private VideoView videoView;

	/**
	 * Static, so every instance of this class shares it; onCreate overwrites it from the intent,
	 * and a successful trim replaces it with the output file path.
	 */
	public static String videoPath;

	/**
	 * Folder under external storage where each trimmed file is written.
	 */
	private String outPutFolder;

	/**
	 * Trim bounds in whole seconds. duration is computed once here, giving 15, and is only
	 * recomputed when the seek bar moves.
	 */
	private int start = 0;
	private int end = 15;
	private int duration = end - start;

	private TextView startValue, endValue;
	private ImageButton btnVideo;

	/**
	 * Passed to the trim command; replaced by the probed angle whenever a video path is present.
	 */
	String videoRotation = "";
	/**
	 * True only when a path arrived, so that onPrepared builds the seek bar once and later
	 * prepares just refresh the labels.
	 */
	private boolean selected = false;

	Animation animation;
	private LinearLayout requestPopup;
	ImageView popUpImageView;
	/**
	 * Set when a unified ad loads; displayNativeAd inflates an ad view only while this is true.
	 */
	private boolean isNativeInstall;
	LinearLayout layoutContainer;
	FrameLayout frameLayout;
	private NativeContentAd adviewNativeContent;
	/**
	 * Most recently loaded unified ad, rendered by displayNativeAd.
	 */
	private UnifiedNativeAd adviewNative;
	/**
	 * While true, onClick ignores every click, so the save and popup buttons cannot act behind an
	 * open ad.
	 */
	private boolean IsNativeAdVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trim);
		context = this;
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		Intent intent = getIntent();
		if (intent != null) {
			videoPath = intent.getStringExtra("videoPath");
			// Reads the rotation extra, but the if block below replaces it whenever videoPath is
			// non-null.
			videoRotation = getIntent().getStringExtra("videoRotation");
		}

		if (videoPath != null) {
			selected = true;
			videoRotation = getRotationAngle(videoPath, currentApiVersion);
		}

		// Output folder path, created right below before any trim can run.
		outPutFolder = Environment.getExternalStorageDirectory().toString() + "/VideoEditor/VideoTrimmer";

		makeDirectory(outPutFolder);

		LinearLayout btnSave = findViewById(R.id.btn_save);
		btnVideo = findViewById(R.id.btnVideo2);
		startValue = findViewById(R.id.editText1);
		endValue = findViewById(R.id.editText2);

		btnSave.setOnClickListener(this);
		btnVideo.setOnTouchListener(this);

		// Forces the player's parent to a square of squareSize pixels on each side.
		RelativeLayout parent = findViewById(R.id.parent);
		ViewGroup.LayoutParams params = parent.getLayoutParams();
		params.width = squareSize;
		params.height = squareSize;
		parent.setLayoutParams(params);
		admobNativeAdinit();

		videoInit();
		// Playback already started in videoInit, so the play overlay starts hidden.
		btnVideo.setVisibility(View.GONE);
	}

	private void admobNativeAdinit() {
		requestPopup = findViewById(R.id.popupButton);
		frameLayout = findViewById(R.id.popup_adplaceholder);
		layoutContainer = findViewById(R.id.layoutContainer);
		animation = AnimationUtils.loadAnimation(context, R.anim.scale);
		popUpImageView = findViewById(R.id.popUpImageView);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both sides come from the bitmap width, so the image view is square: a 100 px wide
		// drawable gives 120 by 120.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.done);
		params.width = (int) ((bitmap.getWidth()) * 1.2f);
		params.height = (int) ((bitmap.getWidth()) * 1.2f);
		popUpImageView.setLayoutParams(params);

		// The ad container stays hidden until the popup button is tapped.
		layoutContainer.setVisibility(View.INVISIBLE);
		requestPopup.setOnClickListener(this);

		// Infinite repeat keeps the popup pulsing until displayNativeAd cancels the animation.
		animation.setRepeatCount(Animation.INFINITE);
		// Starts the first ad load; the popup only becomes visible when it succeeds.
		refreshAdPopUp();
	}

	private void videoInit() {
		videoView = findViewById(R.id.videoView1);
		videoView.setVideoPath(videoPath);
		videoView.setKeepScreenOn(true);
		videoView.requestFocus();
		// onPrepared reads the length for the labels and seek bar once the file is ready.
		videoView.setOnPreparedListener(this);
		// A touch on the video toggles play and pause, the same as on the overlay button.
		videoView.setOnTouchListener(this);

		videoView.start();

	}

	@Override
	public void onBackPressed() {
		// When an ad is open, back closes it instead of leaving: it requests the next ad,
		// re-enables the play button and clears the blocking flag.
		if (layoutContainer.getVisibility() == View.VISIBLE) {
			refreshAdPopUp();
			btnVideo.setEnabled(true);
			frameLayout.removeAllViews();
			layoutContainer.setVisibility(View.GONE);
			IsNativeAdVisible = false;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Failures while stopping are only logged, so teardown continues.
			videoView.stopPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (IsNativeAdVisible)
			return;
		switch (v.getId()) {

		case R.id.btn_save:

			// Pauses the preview and shows the play overlay while rendering runs.
			videoView.pause();
			btnVideo.setVisibility(View.VISIBLE);

			try {
				// The task copies the current start and end; duration is read from the activity
				// field when the task runs.
				VideoTrimTask trimTask = new VideoTrimTask(start, end, videoPath);
				trimTask.execute();

			} catch (Exception ex) {

				// If the task cannot be started, the caller gets back the unchanged source path
				// and the error dialog finishes the activity.
				Intent intent = new Intent();
				intent.putExtra("videoPath", videoPath);
				setResult(RESULT_OK, intent);
				launchAlertDialog();

			}

			break;

		case R.id.btnVideo2:
			videoView.start();
			btnVideo.setVisibility(View.GONE);
			break;

		case R.id.popupButton: {
			// Pausing and disabling the play button keeps the video from being restarted behind
			// the ad; the ad's close handler re-enables it.
			if (videoView.isPlaying()) {
				videoView.pause();
				btnVideo.setVisibility(View.VISIBLE);
				btnVideo.setEnabled(false);
			}
			displayNativeAd(layoutContainer, frameLayout, requestPopup, popUpImageView, animation);

		}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Releases the player while paused; onResume calls resume to restore it.
			videoView.suspend();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		videoView.resume();
		btnVideo.setVisibility(View.GONE);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Labels show the current position and the total length, both in milliseconds, formatted
		// by Utilities.
		int startTime = videoView.getCurrentPosition();
		int endTime = videoView.getDuration();
		startValue.setText(Utilities.milliSecondsToTimer(startTime));
		endValue.setText(Utilities.milliSecondsToTimer(endTime));

		if (selected) {
			setRangeViewSeekBar(startTime, endTime);
			selected = false;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// Only ACTION_DOWN is consumed: a playing video pauses and shows the overlay, a paused one
		// starts and hides it. Other actions return false.
		case MotionEvent.ACTION_DOWN: {
			int status;
			if (videoView.isPlaying()) {
				videoView.pause();
				status = View.VISIBLE;
			} else {
				videoView.start();
				status = View.GONE;
			}
			btnVideo.setVisibility(status);
			return true;
		}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			videoView.stopPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setRangeViewSeekBar(int startTime, int endTime) {
		final RelativeLayout rangeView = findViewById(R.id.rangeView);
		// The bar's range is in milliseconds, from the prepared position to the video length.
		final RangeSeekBar rangeSeekBar = new RangeSeekBar<Integer>(startTime, endTime, this);

		rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				startValue.setText(Utilities.milliSecondsToTimer(minValue));
				endValue.setText(Utilities.milliSecondsToTimer(maxValue));
				// Integer division truncates to whole seconds, so a thumb at 12,750 ms trims from
				// 12 s.
				start = minValue / 1000;
				end = maxValue / 1000;
				// duration is the only value that scales the progress bar in processDuration.
				// Until the range is first moved it is the length of the default range.
				duration = end - start;
				rangeSeekBar.setSelectedMinValue(minValue);
				rangeSeekBar.setSelectedMaxValue(maxValue);
				// Seeking to the new start lets the preview show where the trim will begin.
				videoView.seekTo(minValue);
			}
		});
		// Added once, since onPrepared only calls this while selected is true.
		rangeView.addView(rangeSeekBar);
	}

	private void launchAlertDialog() {

		// The exit button and a cancel both finish the activity, so the result set before this
		// call reaches the caller.
		new MaterialDialog.Builder(this).backgroundColor(ContextCompat.getColor(context, R.color.white)).title(R.string.error)
				.titleColor(ContextCompat.getColor(context, R.color.textColorSecondary))
				.content(R.string.error_message)
				.contentColor(ContextCompat.getColor(context, R.color.textColorSecondary))
				.positiveText(R.string.exit)
				.positiveColor(ContextCompat.getColor(context, R.color.textBackgroundSecondary))
				.onPositive(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(MaterialDialog dialog,
							DialogAction action) {
						dialog.dismiss();
						finish();
					}
				}).cancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						dialogInterface.dismiss();
						finish();
					}
				}).show();

	}

	/**
	 * Runs the trim off the UI thread and reports percent progress to a dialog. start and end are
	 * copied at construction, so moving the bar afterwards does not change a running trim.
	 */
	private class VideoTrimTask extends AsyncTask<String, Integer, String> {

		private MaterialDialog dialog;
		boolean showMinMax;
		private String mediapath;
		private int start;
		private int end;

		private String outPath;

		private VideoTrimTask(int start, int end, String mediapath) {
			this.showMinMax = true;
			this.start = start;
			this.end = end;
			this.mediapath = mediapath;
		}

		/**
		 * Reads the process's error output line by line until the process closes it; each line is
		 * logged and scanned for progress. Draining the pipe before waitFor keeps the process from
		 * blocking on a full pipe.
		 */
		private void convertStream(final InputStream is, final int duration) {

			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(is));
				String line = null;
				while ((line = reader.readLine()) != null) {

					// Setting current progress
					Log.d("ffmpeg trim process : ", line);
					processDuration(line, duration);

				}
				reader.close();
				is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		private void processDuration(String line, int duration) {
			try {

				Scanner scanner = new Scanner(line);
				// Lookbehind takes the digits, colons and dots after "time=", e.g. "00:01:05.40"
				// from a progress line.
				Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");

				String match;
				while ((match = scanner.findWithinHorizon(timePattern, 0)) != null) {

					String[] matchSplit = match.split(":");
					// "00:01:05.40" gives 0*3600 + 1*60 + 5.40 = 65.4 s; with duration 130 that is
					// 50 percent. A zero duration gives Infinity, which casts to
					// Integer.MAX_VALUE.
					double seconds = Integer.parseInt(matchSplit[0]) * 3600;
					seconds += Integer.parseInt(matchSplit[1]) * 60;
					seconds += Double.parseDouble(matchSplit[2]);
					int percent = (int) ((seconds / duration) * 100);
					publishProgress(percent);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Determinate dialog with a maximum of 100 that cannot be cancelled, so it stays until
			// onPostExecute dismisses it.
			dialog = new MaterialDialog.Builder(context)
					.backgroundColor(ContextCompat.getColor(context, R.color.white)).title(R.string.rendering_video)
					.titleColor(ContextCompat.getColor(context, R.color.textColorSecondary))
					.content(R.string.please_wait)
					.contentColor(ContextCompat.getColor(context, R.color.textColorSecondary))
					.progress(false, 100, showMinMax).cancelable(false).canceledOnTouchOutside(false).show();

		}

		@Override
		protected String doInBackground(String... arg0) {
			// Starts non-zero so that if waitFor throws, the run counts as failed.
			int error = 1;
			try {
				// Output name is the current Unix time in seconds plus ".mp4".
				outPath = outPutFolder + "/" + System.currentTimeMillis() / 1000 + ".mp4";

				try {
					List<String> commandLine = trimVideo(mediapath, start, end, videoRotation, outPath);
					Process process = new ProcessBuilder().command(commandLine).start();
					// Progress is scaled by the activity's duration field, not by this task's
					// copied bounds.
					convertStream(process.getErrorStream(), duration);
					try {
						error = process.waitFor();
					} catch (Exception ex) {

					}

					// A non-zero exit removes the partial output and returns null, which
					// onPostExecute treats as failure.
					if (error != 0) {
						try {
							fileDelete(outPath);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						return null;
					}
				}

				catch (Exception ex) {
					ex.printStackTrace();
					// Any failure building or running the command also yields null.
					outPath = null;
				}

			} catch (Exception ex) {
				outPath = null;
			}

			return outPath;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread with each percent passed to publishProgress.
			dialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				dialog.dismiss();
				refreshGallery(result);
				videoView.stopPlayback();
				// On success the caller gets the new path and the activity finishes; on null it
				// gets the source path and sees the error dialog.
				if (result != null) {
					videoPath = result;
					Intent intent = new Intent();
					intent.putExtra("videoPath", videoPath);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("videoPath", videoPath);
					setResult(RESULT_OK, intent);
					launchAlertDialog();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void refreshAdPopUp() {
		// Nothing is requested while offline, so the popup stays hidden.
		if (isConnectedToInternet()) {
			AdLoader.Builder builder = new AdLoader.Builder(context,
					"ca-app-pub-0000000000000000/0000000000");

			builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
				@Override
				public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
					isNativeInstall = true;

					Bitmap bitmap = null;

					// With an icon whose drawable is null, bitmap stays null and the image view is
					// cleared; only a missing icon uses the fallback drawable.
					if (unifiedNativeAd.getIcon() != null) {

						if (unifiedNativeAd.getIcon().getDrawable() != null)
							bitmap = ((BitmapDrawable) unifiedNativeAd.getIcon().getDrawable()).getBitmap();

					} else {
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
					}

					popUpImageView.setImageBitmap(bitmap);
					adviewNative = unifiedNativeAd;
					requestPopup.setVisibility(View.VISIBLE);
					requestPopup.setEnabled(true);
					// The popup is made visible and starts pulsing only after an ad has arrived.
					requestPopup.startAnimation(animation);
				}
			});

			// Video ads start muted.
			VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

			NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

			builder.withNativeAdOptions(adOptions);

			// A failed load starts another load at once, so retries continue while loads keep
			// failing.
			AdLoader adLoader = builder.withAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					// refresh admob ad.
					refreshAdPopUp();
				}
			}).build();

			adLoader.loadAd(new AdRequest.Builder().build());
		}
	}

	private void displayNativeAd(LinearLayout layoutContainer, FrameLayout frameLayout, LinearLayout requestPopup,
			ImageView popUpImageView, Animation animation) {
		// Stops the pulse and hides the popup so it cannot be tapped again while the ad is open.
		animation.cancel();
		animation.reset();
		requestPopup.clearAnimation();

		requestPopup.setVisibility(View.GONE);
		requestPopup.setEnabled(false);

		layoutContainer.setVisibility(View.VISIBLE);

		// The flag is set before the check below, so clicks are blocked even when no ad view is
		// inflated; back still closes the container.
		this.IsNativeAdVisible = true;

		if (layoutContainer.getVisibility() == View.VISIBLE && isNativeInstall && isConnectedToInternet()) {
			UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
			populateUnifiedNativeAdView(adviewNative, adView);
			// Clears any previous ad view so only the newly inflated one is shown.
			layoutContainer.removeAllViews();
			layoutContainer.addView(adView);
		}
	}

	/**
	 * Requests an app-install or a content ad and, whichever arrives, shows its icon on the
	 * pulsing popup. Its failure listener is empty, so a failed load is not retried.
	 */
	private void refreshAd(ImageView popUpImageView, LinearLayout requestPopup, Animation animation) {
		AdLoader.Builder builder = new AdLoader.Builder(context,
				"ca-app-pub-0000000000000000/0000000000");
		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
				isNativeInstall = true;
				Bitmap bitmap = ((BitmapDrawable) nativeAppInstallAd.getIcon().getDrawable()).getBitmap();
				popUpImageView.setImageBitmap(bitmap);
				requestPopup.setVisibility(View.VISIBLE);
				requestPopup.setEnabled(true);
				requestPopup.startAnimation(animation);
			}
		});
		builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
			@Override
			public void onContentAdLoaded(NativeContentAd nativeContentAd) {
				// A content ad marks isNativeInstall false and is kept in adviewNativeContent.
				isNativeInstall = false;
				Bitmap adIcon = null;

				try {
					if (nativeContentAd.getLogo() != null && nativeContentAd.getLogo().getDrawable() != null)
						adIcon = ((BitmapDrawable) nativeContentAd.getLogo().getDrawable()).getBitmap();
					// Falls back to the bundled ad icon when the ad has no logo drawable or
					// reading it throws.
					if (adIcon == null) {
						adIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
					}
				} catch (Exception e) {
					adIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
				}
				popUpImageView.setImageBitmap(adIcon);
				adviewNativeContent = nativeContentAd;
				requestPopup.setVisibility(View.VISIBLE);
				requestPopup.setEnabled(true);
				requestPopup.startAnimation(animation);
			}
		});

		VideoOptions videoOption3 = new VideoOptions.Builder().setStartMuted(true).build();

		NativeAdOptions adOptions3 = new NativeAdOptions.Builder().setVideoOptions(videoOption3).build();

		builder.withNativeAdOptions(adOptions3);

		AdListener adListener = new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
		};

		AdLoader adLoader = builder.withAdListener(adListener).build();
		adLoader.loadAd(new AdRequest.Builder().build());
	}

	private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView,
			LinearLayout layoutContainer, FrameLayout frameLayout, LinearLayout requestPopup, ImageView popUpImageView,
			Animation animation) {

		VideoController vc = nativeAppInstallAd.getVideoController();

		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});

		adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
		MediaView mediaView = adView.findViewById(R.id.popup_app_install_media);

		ViewGroup.LayoutParams params = mediaView.getLayoutParams();
		// Media height is a fraction of height: 1400 px gives 400 px.
		params.height = (int) (height / 3.5f);

		mediaView.setLayoutParams(params);

		adView.setMediaView(mediaView);
		adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
		adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
		adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

		// Closing clears the frame, hides the container, unblocks clicks and requests the next ad
		// through refreshAd.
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
		// Bound after every asset view is registered and filled.
		adView.setNativeAd(nativeAppInstallAd);

	}

	private void showNativeContentAd(NativeContentAd nativeContentAd, NativeContentAdView contentView,
			LinearLayout layoutContainer, FrameLayout frameLayout, LinearLayout requestPopup, ImageView popUpImageView,
			Animation animation) {

		contentView.setHeadlineView(contentView.findViewById(R.id.contentAdsTitle));
		contentView.setBodyView(contentView.findViewById(R.id.contentAdsBody));

		ImageView Image = contentView.findViewById(R.id.contentAdsImage);
		ViewGroup.LayoutParams paramsNativeContent = Image.getLayoutParams();
		// Same sizing as the app-install view: height divided by 3.5.
		int heightNativeContent = (int) (height / 3.5f);
		paramsNativeContent.height = heightNativeContent;

		Image.setLayoutParams(paramsNativeContent);

		contentView.setImageView(Image);
		contentView.setCallToActionView(contentView.findViewById(R.id.contentAction));
		contentView.setLogoView(contentView.findViewById(R.id.contentAdsLogo));

		contentView.findViewById(R.id.close_ad_content).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing re-enables the play button, hides the container and requests the next
				// ad.
				btnVideo.setEnabled(true);
				frameLayout.removeAllViews();
				layoutContainer.setVisibility(View.GONE);
				IsNativeAdVisible = false;
				refreshAd(popUpImageView, requestPopup, animation);
			}
		});

		((TextView) contentView.getHeadlineView()).setText(nativeContentAd.getHeadline());
		((TextView) contentView.getBodyView()).setText(nativeContentAd.getBody());
		contentView.getCallToActionView().setVisibility(View.VISIBLE);
		((Button) contentView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
		((TextView) contentView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
		NativeAd.Image logoImage = nativeContentAd.getLogo();

		try {
			// A missing logo hides its view; a failure while setting it is only logged.
			if (logoImage == null) {
				contentView.getLogoView().setVisibility(View.GONE);
			} else {
				((ImageView) contentView.getLogoView()).setImageDrawable(logoImage.getDrawable());
				contentView.getLogoView().setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the first image is shown, and only when the ad has any.
		if (nativeContentAd.getImages().size() > 0) {
			((ImageView) contentView.getImageView())
					.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
		}

		contentView.setNativeAd(nativeContentAd);
	}

	/**
	 * Fills the inflated unified ad view: a video ad uses the media view, otherwise the first
	 * image goes in the image view, then headline, body, button and icon are set and the ad is
	 * bound.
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
		// One third of the screen height: 1920 px gives 640 px for both the media and the image
		// view.
		int mediaViewHeight = (int) (screenHeight / (float) 3);

		MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
		ViewGroup.LayoutParams mediaParams = mediaView.getLayoutParams();
		mediaParams.height = mediaViewHeight;
		ImageView contentImageView = adView.findViewById(R.id.popup_content_image);
		ViewGroup.LayoutParams imageParams = contentImageView.getLayoutParams();
		imageParams.height = mediaParams.height;

		// The VideoController's hasVideoContent property tells whether
		// the ad has a video asset.
		if (vc.hasVideoContent()) {

			mediaView.setLayoutParams(mediaParams);
			adView.setMediaView(mediaView);
			contentImageView.setVisibility(View.GONE);

		} else {
			contentImageView.setLayoutParams(imageParams);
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

		adView.findViewById(R.id.close_ad_popup).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the ad re-enables the play button that the popup click disabled, then
				// loads the next ad.
				btnVideo.setEnabled(true);
				// Removes the inflated ad view so the next displayNativeAd starts from an empty
				// container.
				layoutContainer.removeAllViews();
				layoutContainer.setVisibility(View.GONE);
				IsNativeAdVisible = false;
				refreshAdPopUp();
			}
		});

		((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) adView.getBodyView()).setText(nativeAd.getBody());
		((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

		// An ad without an icon hides the icon view instead of leaving it empty.
		if (nativeAd.getIcon() == null) {
			adView.getIconView().setVisibility(View.GONE);
		} else {
			((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
			adView.getIconView().setVisibility(View.VISIBLE);
		}
		// Bound last, after every asset view is registered and filled.
		adView.setNativeAd(nativeAd);
	}
}
