/*
 * Plays a chosen audio file over a looping background video, lets the user pick a start and end on
 * a range bar, and cuts that span into a new file under an AudioEditor/Audio folder, optionally
 * making it the default ringtone. The audio path arrives as an intent extra in onCreate. A
 * MediaPlayer plays the audio, while the VideoView's own player drives onPrepared, which builds
 * the range bar once. The range listener writes whole seconds into startSeconds and endSeconds,
 * which the two trim buttons hand to TrimTask; it runs an external process from the trimAudio
 * command list and reads progress from its error stream. A native ad loads in the background and,
 * once ready, a pulsing button opens it in a popup; while the popup is open, onClick ignores every
 * click.
 */
package com.evnonex.category;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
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
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.evnonex.videoeditor.FileHandlerActivity;
import com.evnonex.videoeditor.R;
import com.evnonex.videoeditor.utils.RangeSeekBar;
import com.evnonex.videoeditor.utils.Utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
 * Acts as its own click, touch, prepare and completion listener; the prepare and completion
 * callbacks are registered on the background VideoView, while the audio player gets its own
 * completion listener.
 */
public class AudioEditor extends FileHandlerActivity implements MediaPlayer.OnCompletionListener,
MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

  private VideoView videoView;
  private ImageButton playButton;
  private MediaPlayer mediaPlayer;
  private UnifiedNativeAd nativeAd;
  private Context context;
  private TextView startTimeText;
  private TextView endTimeText;
  private String videoPath;
  private FrameLayout popupAdPlaceholder;
  private Animation scaleAnimation;
  private LinearLayout popupButton;
  private LinearLayout popupContainer;
  private ImageView popUpImage;
  /**
   * Trim bounds in whole seconds; they start at 0 and 30 and change only when the range bar moves,
   * so a trim before any drag covers the first 30 seconds.
   */
  private int startSeconds = 0;
  private int endSeconds = 30;
  /**
   * Static, so it is shared across instances; set from the intent in onCreate and read by TrimTask
   * for both the source path and its extension.
   */
  private static String audioPath;
  private boolean saveAsRingtone = false;
  /**
   * True from onCreate until the first onPrepared builds the range bar; later preparations of the
   * video, which happen each time its path is reset, then skip adding a second bar.
   */
  private boolean pendingRangeSetup = false;
  /**
   * Set while the ad popup is open; onClick returns at once while it is true.
   */
  private boolean popupShowing=false;
  /**
   * Set by the ad load callback; showPopup inflates the ad view only when it is true.
   */
  private boolean adLoaded;

  /**
   * Cuts the audio between two second offsets into a new file: the dialog opens on the UI thread,
   * the external process runs in the background, and progress and the result come back to the UI
   * thread.
   */
  private class TrimTask extends AsyncTask<String, Integer, String> {

    private int startTime;
    private int endTime;
    private MaterialDialog progressDialog;
    private String fileName;
    /**
     * Passed as the third argument of the dialog's progress setup and never changed.
     */
    boolean active = true;
    /**
     * Target file path; set to null on any failure so the UI-thread step can tell success from
     * failure.
     */
    private String outputPath;

    private TrimTask(int startTime, int endTime, String fileName) {
      this.startTime = startTime;
      this.endTime = endTime;
      this.fileName = fileName;
    }



    /**
     * Reads the stream line by line until readLine returns null, passing each line to
     * parseProgress. Draining the pipe before waitFor also keeps the process from stalling on a
     * full buffer.
     */
    private void readProcessOutput(InputStream inputStream, int duration) {
      BufferedReader bufferedReader = null;
      try {
        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = bufferedReader.readLine()) != null) {
          parseProgress(line, duration);
        }
        bufferedReader.close();
        inputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        try {
          if (bufferedReader != null) {
            bufferedReader.close();
          }
        } catch (IOException ie) {
          ie.printStackTrace();
        }
      }
    }

    private void parseProgress(String data, int duration) {
      try {
        Scanner scanner = new Scanner(data);
        Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");// matches the value after "time=" in the ffmpeg output
        String match;

        // Horizon 0 searches the whole line, and each time= value found publishes its own progress
        // update.
        while ((match = scanner.findWithinHorizon(timePattern, 0)) != null) {
          String[] fields = match.split(":");// split the expression using colon
          int hours = Integer.parseInt(fields[0]) * 60 * 60;//took hours from the first field
          int minutes = Integer.parseInt(fields[1]) * 60;//took minutes from the second field
          double seconds = Double.parseDouble(fields[2]);// took seconds from the third field
          // For time=00:01:05.50 and a 130-second span: 0 + 60 + 5.5 = 65.5, divided by 130 is
          // about 0.504, so 50 is published.
          double percent = (hours + minutes + seconds) / duration;
          percent *= 100;//converting it into percent
          publishProgress((int) percent);//updating progress each time so that we can show progress
        }

      } catch (Exception ignored) {
        // A malformed time value ends parsing of that line only; readProcessOutput keeps reading
        // the stream.
        ignored.printStackTrace();
      }
    }


    /**
     * Runs in the background: builds the output path, starts the command, drains its error stream
     * for progress, then waits for exit. Returns the output path on exit code 0 and null on any
     * other code or exception.
     */
    protected String runTrim(String... params) {
      try {
        // Output goes under the external storage root, and makeDirectory is called before any path
        // inside it is used.
        String audioDir = Environment.getExternalStorageDirectory().toString() + "/AudioEditor/Audio";
        makeDirectory(audioDir);
        // The extension is what follows the source path's last dot, so "song.mp3" gives "mp3" and
        // "a.flac" gives "flac"; the encoder picks its format by it.
        String extension = audioPath.substring(audioPath.lastIndexOf('.') + 1);
        // The file name comes from the caller; onClick passes the current time in whole seconds,
        // and the source's extension is appended.
        outputPath = audioDir + "/" + fileName + "." + extension;
        List<String> commandList = trimAudio(audioPath, startTime, endTime, outputPath);
        // Span length in seconds, the divisor parseProgress uses to turn elapsed time into a
        // percentage.
        int duration = endTime - startTime;
        ProcessBuilder builder = new ProcessBuilder();
        builder.command(commandList);
        Process process = builder.start();
        // The error stream is read to its end before waitFor, since that is where the progress
        // lines arrive.
        readProcessOutput(process.getErrorStream(), duration);

        // Starts at 1 so a wait that throws still counts as a failure below.
        int exitCode = 1;
        try {
          exitCode = process.waitFor();
          process.destroy();
        } catch (InterruptedException e) {
          outputPath = null;
          Log.e("Ffmpeg", "Process interrupted!", e);
        } catch (Exception ignored) {
        }

        logExitCode(exitCode);
        if (exitCode != 0) {
          outputPath = null;
        }
      } catch (Exception e) {
        outputPath = null;
      }
      return outputPath;
    }

    /**
     * Runs on the UI thread with the background result: closes the dialog, then either reports the
     * saved file, sets the ringtone, or shows the error dialog, which closes the editor.
     */
    protected void onTrimFinished(String outputPath) {
      super.onPostExecute(outputPath);
      try {
        progressDialog.dismiss();
        if (outputPath != null) {
          // The ringtone flag is set by the button that started this task and cleared once its trim
          // is saved, so after a failed trim it stays set for the next one.
          if (saveAsRingtone) {
            saveAsRingtone = false;
            // Resetting the video path prepares the video again, and onPrepared then restarts both
            // players, so the play button is hidden.
            playButton.setVisibility(View.INVISIBLE);
            videoView.setVideoPath(videoPath);
            try {
              // A failure here shows a toast, and the trimmed file stays on disk.
              setAsRingtone(outputPath);
            } catch (Exception e) {
              e.printStackTrace();
              Toast.makeText(context, "Set as ringtone failed..", Toast.LENGTH_SHORT).show();
            }
          } else {
            playButton.setVisibility(View.INVISIBLE);
            videoView.setVideoPath(videoPath);
            Toast.makeText(context, "File saved to sdcard.", Toast.LENGTH_SHORT).show();
          }
        } else {
          // Null means the process exited with a nonzero code or something threw.
          showErrorDialog();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    /**
     * Receives the percentages published by parseProgress on the UI thread; the bar's maximum is
     * 100.
     */
    protected void onTrimProgress(Integer... progress) {
      super.onProgressUpdate(progress);
      progressDialog.setProgress(progress[0]);
    }

    /**
     * These AsyncTask callbacks only delegate to the named methods above.
     */
    @Override
    protected String doInBackground(String... params) {
      return runTrim(params);
    }

    @Override
    protected void onPostExecute(String outputPath) {
      onTrimFinished(outputPath);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Built before doInBackground starts, so onTrimProgress and onTrimFinished find a dialog to
      // update; the user cannot cancel or dismiss it.
      progressDialog = new MaterialDialog.Builder(context)
          .backgroundColor(ContextCompat.getColor(context, R.color.white))
          .title(R.string.rendering_audio)
          .titleColor(ContextCompat.getColor(context, R.color.textColorSecondary))
          .content(R.string.please_wait)
          .contentColor(ContextCompat.getColor(context, R.color.textColorSecondary))
          .progress(false, 100, active)
          .cancelable(false).canceledOnTouchOutside(false).show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
      onTrimProgress(progress);
    }

  }
  private void logExitCode(int exitCode) {
    Log.i("exit code >>>>>>>>..", "" + exitCode);
  }

  /**
   * Builds a range bar from the audio's current position to its length, both in milliseconds, and
   * adds it to the rangeView container.
   */
  private void setupRangeSeekBar(int startPosition, int duration) {
    final RangeSeekBar<Integer> seekBar = new RangeSeekBar<>(startPosition, duration, context);
    seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
      public void updateRange(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
        startTimeText.setText(Utilities.milliSecondsToTimer(minValue));
        endTimeText.setText(Utilities.milliSecondsToTimer(maxValue));
        // Integer division drops the fraction: 65,999 ms gives 65 seconds, so the bounds handed to
        // a trim can sit just under a second before the marks shown.
        startSeconds = minValue / 1000;
        endSeconds = maxValue / 1000;
        seekBar.setSelectedMinValue(minValue);
        seekBar.setSelectedMaxValue(maxValue);
        // Seeking the audio to the new start lets the user hear the chosen beginning.
        mediaPlayer.seekTo(minValue);
      }

      @Override
      public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
        updateRange(bar, (Integer) minValue, (Integer) maxValue);
      }
    });

    RelativeLayout rangeView = findViewById(R.id.rangeView);
    rangeView.addView(seekBar);
  }

 /**
  * Hides and disables the pulsing ad button, opens the popup container and, when an ad is ready
  * and the device is online, replaces the container's children with a freshly inflated ad view.
  */
 private void showPopup(LinearLayout popupContainer, FrameLayout adPlaceholderView,
      LinearLayout button, ImageView popupImage, Animation anim){
   anim.cancel();
   anim.reset();
   button.clearAnimation();
   button.setVisibility(View.GONE);
   button.setEnabled(false);
   popupContainer.setVisibility(View.VISIBLE);
   // From here on onClick ignores every click until the ad's close button or the back key clears
   // this.
   popupShowing=true;
   if(popupContainer.getVisibility() == View.VISIBLE){
     if(adLoaded && isConnectedToInternet()){
       UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified,null);
       populateNativeAdView(nativeAd, adView);
       popupContainer.removeAllViews();
       popupContainer.addView(adView);
     }
   }
  }

  /**
   * prepare() is synchronous, so the player is ready when it returns; the completion listener
   * restarts playback, so the audio loops.
   */
  private void setupMediaPlayer(String path) {
    mediaPlayer = new MediaPlayer();
    try {
      mediaPlayer.setDataSource(path);
      mediaPlayer.prepare();

      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
          mp.start();
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      // An audio file that cannot be played closes the editor with a message.
      mediaPlayer.release();
      Toast.makeText(context, "unsupported media file", Toast.LENGTH_SHORT).show();
      // Finishing here does not stop the rest of onCreate from running.
      finish();
    }
  }

  private void initViews() {
    popupButton = findViewById(R.id.popupButton);
    popupAdPlaceholder= findViewById(R.id.popup_adplaceholder);
    popupContainer = findViewById(R.id.layoutContainer);
    scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);
    popUpImage = findViewById(R.id.popUpImageView);
    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);

    Bitmap src = BitmapFactory.decodeResource(getResources(), com.facebook.android.R.drawable.done);
    // The popup image is made square at 1.2 times the bitmap's width: a 100 px bitmap gives 120 by
    // 120.
    layoutParams.width= (int) (src.getWidth()*1.2f);
    layoutParams.height= (int) (src.getWidth()*1.2f);
    popUpImage.setLayoutParams(layoutParams);

    // Kept hidden until showPopup opens it.
    popupContainer.setVisibility(View.INVISIBLE);
    popupButton.setOnClickListener(this);
    // Repeats without end once the ad load callback starts it on the popup button.
    scaleAnimation.setRepeatCount(Animation.INFINITE);
    // Called last, since its callback writes to popUpImage and popupButton, which are found above.
    loadNativeAd();
  }

  /**
   * Registers the trimmed file in the media store as a ringtone only, copies its bytes into the
   * new entry and makes that entry the default ringtone. IOExceptions pass to onTrimFinished,
   * which shows a failure toast.
   */
  private void setAsRingtone(String audioPath) throws IOException {
    File file = new File(audioPath);
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
    // The title is the current time in whole seconds, the same scheme onClick uses to name the
    // file.
    values.put(MediaStore.MediaColumns.TITLE, "" + System.currentTimeMillis() / 1000);
    values.put(MediaStore.MediaColumns.SIZE, 215454);
    // The MIME type is looked up from the extension, so mp3 gives audio/mpeg; an unknown extension
    // gives null.
    values.put(MediaStore.MediaColumns.MIME_TYPE,
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(audioPath.substring(audioPath.lastIndexOf('.') + 1)));
    values.put(MediaStore.Audio.Media.ARTIST, "artist");
    values.put(MediaStore.Audio.Media.DURATION, 230);
    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
    values.put(MediaStore.Audio.Media.IS_ALARM, false);
    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
    // Insert it into the database
    Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
    Uri newUri = context.getContentResolver().insert(uri, values);
    // The media store keeps its own copy of the file: the platform lets no app set its path. The
    // URI from insert can be null if the media store rejects the row; the copy then throws and no
    // ringtone is set.
    InputStream in = new FileInputStream(file);
    OutputStream out = context.getContentResolver().openOutputStream(newUri);
    byte[] buf = new byte[1024];
    int len;
    // Copies in 1 KB chunks until read reports the end.
    while ((len = in.read(buf)) > 0) {
      out.write(buf, 0, len);
    }
    in.close();
    out.close();
    // On newer Android versions this call needs the write-settings permission; a SecurityException
    // here reaches the catch in onTrimFinished.
    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
    Toast.makeText(context, "Set as ringtone success..", Toast.LENGTH_SHORT).show();
  }

  /**
   * Requests one native ad when online and does nothing offline; the result arrives later on the
   * listener below.
   */
  private void loadNativeAd() {
    if(isConnectedToInternet()){
      AdLoader.Builder builder = new AdLoader.Builder(AudioEditor.this, "ca-app-pub-0000000000000000/0000000000");
      builder.forUnifiedNativeAd(
          new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            // OnUnifiedNativeAdLoadedListener implementation.
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
              adLoaded=true;
              // Uses the ad's icon as the popup button image when it has one, else a bundled ad
              // icon.
              Bitmap bitmap = unifiedNativeAd.getIcon() != null && unifiedNativeAd.getIcon().getDrawable() != null ?
                  ((BitmapDrawable) unifiedNativeAd.getIcon().getDrawable()).getBitmap() :
                  BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_ads);
              popUpImage.setImageBitmap(bitmap);
              nativeAd = unifiedNativeAd;
              // Only now does the popup button appear and start pulsing.
              popupButton.setVisibility(View.VISIBLE);
              popupButton.setEnabled(true);
              popupButton.startAnimation(scaleAnimation);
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
          // Each failure starts a new request at once, as long as the device is online.
          loadNativeAd();
        }
      }).build();
      adLoader.loadAd(new AdRequest.Builder().build());
    }
  }

  /**
   * Copies one of two bundled videos to the external storage root and returns its absolute path.
   * The path is returned whether or not the copy succeeded.
   */
  private String copyRawVideoToStorage() {
    File inputFile;
    // Both limits must hold: a 320 by 480 size picks the first resource, while 320 by 800 falls
    // through to the second.
    if (width <= 320 && height <= 480) {
      inputFile = new File(Environment.getExternalStorageDirectory(), "alex.mp4");
      InputStream ins = getResources().openRawResource(R.raw.sizedvideo);
      try {
        // The same file is rewritten each time onCreate runs.
        FileOutputStream fos = new FileOutputStream(inputFile.toString());
        byte[] buf = new byte[1024];
        int len;
        try {
          while ((len = ins.read(buf)) > 0) {
            fos.write(buf, 0, len);
          }
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          try {
            ins.close();
            fos.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        // The output could not be opened, so the finally above never ran for this stream.
        try {
          ins.close();
        } catch (IOException ie) {
          ie.printStackTrace();
        }
      }
    } else {
      inputFile = new File(Environment.getExternalStorageDirectory(), "backgroundAudio.mp4");
      InputStream ins = getResources().openRawResource(R.raw.default_equalizer);
      try {
        FileOutputStream fos = new FileOutputStream(inputFile.toString());
        byte[] buf = new byte[1024];
        int len;
        try {
          while ((len = ins.read(buf)) > 0) {
            fos.write(buf, 0, len);
          }
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          try {
            ins.close();
            fos.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      } catch (FileNotFoundException e) {
        e.printStackTrace();
        // The output could not be opened, so the finally above never ran for this stream.
        try {
          ins.close();
        } catch (IOException ie) {
          ie.printStackTrace();
        }
      }
    }
    return inputFile.getAbsolutePath();
  }

  /**
   * The exit button and cancelling both close the editor, so a failed trim ends the screen.
   */
  private void showErrorDialog() {
    new MaterialDialog.Builder(AudioEditor.this)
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
          @Override
          public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
            finish();
          }
        }).show();
  }

  /**
   * Fills the inflated ad layout with the ad's assets, sizes the media area and wires the close
   * button.
   */
  public void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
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

    int screenHeight=context.getResources().getDisplayMetrics().heightPixels;
    MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
    ViewGroup.LayoutParams mediaViewParams = mediaView.getLayoutParams();
    // The media area is a third of the screen height: 1920 px gives 640.
    mediaViewParams.height = (int) (screenHeight/3.0f);

    final ImageView imageView = adView.findViewById(R.id.popup_content_image);
    ViewGroup.LayoutParams imageViewLayoutParams = imageView.getLayoutParams();
    // The image view gets the same height, so either asset fills the same space.
    imageViewLayoutParams.height = mediaViewParams.height;

    // Video ads show in the media view; others show their first image, and no image if the list is
    // empty.
    if (vc.hasVideoContent()) {
      mediaView.setLayoutParams(mediaViewParams);
      adView.setMediaView(mediaView);
      imageView.setVisibility(View.GONE);
    } else {
      imageView.setLayoutParams(imageViewLayoutParams);
      adView.setImageView(imageView);
      mediaView.setVisibility(View.GONE);
      List<NativeAd.Image> images = nativeAd.getImages();
      if (images.size() > 0) {
        imageView.setImageDrawable(images.get(0).getDrawable());
      }
    }

    // Set other ad assets.
    adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
    adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
    adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
    adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

    View closeButton = adView.findViewById(R.id.close_ad_popup);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Closing re-enables the play button, empties the popup, lets clicks through again and
        // requests a new ad for the next popup.
        playButton.setEnabled(true);
        popupContainer.removeAllViews();
        popupContainer.setVisibility(View.GONE);
        popupShowing=false;
        loadNativeAd();
      }
    });

    ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
    ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
    ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

    // The icon is optional, so check it before trying to use it.
    if (nativeAd.getIcon() == null) {
      adView.getIconView().setVisibility(View.GONE);
    } else {
      ((ImageView) adView.getIconView()).setImageDrawable(
          nativeAd.getIcon().getDrawable());
      adView.getIconView().setVisibility(View.VISIBLE);
    }

    // Required for any UnifiedNativeAdView object.
    adView.setNativeAd(nativeAd);
  }

  @Override
  public void onBackPressed() {
    if(popupContainer.getVisibility()==View.VISIBLE){
      loadNativeAd();
      playButton.setEnabled(true);
      popupAdPlaceholder.removeAllViews();
      popupContainer.setVisibility(View.GONE);
      popupShowing=false;
    } else {
      super.onBackPressed();
      try {
        videoView.stopPlayback();
        mediaPlayer.stop();
        mediaPlayer.release();
        // Cleared, so later lifecycle calls end in their catch blocks instead of using a released
        // player.
        mediaPlayer=null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onClick(View v) {
    if(popupShowing){
      return;
    }
    switch (v.getId()) {
      case R.id.trimButton:
        mediaPlayer.pause();
        videoView.pause();
        playButton.setVisibility(View.VISIBLE);
        // The output name is the current time in whole seconds.
        new TrimTask(startSeconds, endSeconds, "" + System.currentTimeMillis() / 1000).execute();
        break;
      case R.id.cancelButton:
        mediaPlayer.pause();
        videoView.pause();
        playButton.setVisibility(View.VISIBLE);
        // This button trims and then sets the result as ringtone; onTrimFinished reads and clears
        // the flag.
        saveAsRingtone = true;
        new TrimTask(startSeconds, endSeconds, "" + System.currentTimeMillis() / 1000).execute();
        break;
      case R.id.btnPlay:
        mediaPlayer.start();
        // Reloading the video path triggers onPrepared, which starts both players.
        videoView.setVideoPath(videoPath);
        videoView.start();
        playButton.setVisibility(View.GONE);
        break;
      case R.id.popupButton:
        // Playback is paused only if the video is running, and the play button stays disabled
        // until the popup closes.
        if (videoView.isPlaying()) {
          videoView.pause();
          mediaPlayer.pause();
          playButton.setVisibility(View.VISIBLE);
          playButton.setEnabled(false);
        }
        showPopup(popupContainer, popupAdPlaceholder, popupButton, popUpImage, scaleAnimation);

        break;
    }
  }


  /**
   * Fires when the background video ends and restarts it, so it loops.
   */
  @Override
  public void onCompletion(MediaPlayer mp) {
    mp.start();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audioeditor);
    context = AudioEditor.this;
    MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    findViewById(R.id.trimButton).setOnClickListener(this);
    findViewById(R.id.cancelButton).setOnClickListener(this);
    playButton = findViewById(R.id.btnPlay);
    playButton.setVisibility(View.GONE);
    startTimeText = findViewById(R.id.editText1);
    endTimeText = findViewById(R.id.editText2);
    videoView = findViewById(R.id.videoView);
    RelativeLayout parent = findViewById(R.id.parent);
    ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
    // The parent is made square using the squareSize field.
    layoutParams.width = squareSize;
    layoutParams.height = squareSize;
    parent.setLayoutParams(layoutParams);
    initViews();

    playButton.setOnTouchListener(this);
    // The video is copied before any path is set on the VideoView below.
    videoPath = copyRawVideoToStorage();
    audioPath = getIntent().getStringExtra("audioPath");
    // Without the audio path extra the screen closes at once.
    if (audioPath != null) {
      pendingRangeSetup = true;
      // The audio player is created before the video path is set, because onPrepared starts and
      // measures it.
      setupMediaPlayer(audioPath);
      videoView.setVideoPath(videoPath);
      videoView.setOnPreparedListener(this);
      videoView.setOnTouchListener(this);
      videoView.setOnCompletionListener(this);
    } else {
      Toast.makeText(context, "Error while loading audio...", Toast.LENGTH_SHORT).show();
      finish();
    }
  }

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

  @Override
  protected void onPause() {
    super.onPause();
    try {
      mediaPlayer.pause();
      videoView.suspend();
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    this.mediaPlayer.start();
    mediaPlayer.start();
    // Position and length come from the audio player in milliseconds, so the labels and range bar
    // describe the audio, not the video.
    int startPosition = this.mediaPlayer.getCurrentPosition();
    int duration = this.mediaPlayer.getDuration();
    startTimeText.setText(Utilities.milliSecondsToTimer(startPosition));
    endTimeText.setText(Utilities.milliSecondsToTimer(duration));
    if (pendingRangeSetup) {
      setupRangeSeekBar(startPosition, duration);
      pendingRangeSetup = false;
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
      videoView.stopPlayback();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (mediaPlayer.isPlaying()) {
        videoView.pause();
        mediaPlayer.pause();
        playButton.setVisibility(View.VISIBLE);
      } else {
        videoView.setVideoPath(videoPath);
        videoView.setBackgroundColor(Color.TRANSPARENT);
        videoView.start();
        mediaPlayer.start();
        playButton.setVisibility(View.GONE);
      }
      // The press is consumed; every other action returns false.
      return true;
    }
    return false;
  }
}
