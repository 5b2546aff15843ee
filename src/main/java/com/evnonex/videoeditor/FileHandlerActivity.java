package com.evnonex.videoeditor;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's screens: screen size, storage permissions, file and gallery helpers, and the
 * ffmpeg command lines the editing tools run. Each command overwrites its output and leaves
 * ffmpeg's progress lines ("time=HH:MM:SS.xx") on stderr. ffmpeg turns a video upright by its
 * rotation tag as it decodes and writes the result untagged, so the output shows the orientation
 * of the input; only the square video, whose caller passes its own transposes, reads the frames
 * as stored.
 */
public class FileHandlerActivity extends Activity {

    protected int width;
    protected int height;
    protected int squareSize;
    protected int currentApiVersion;
    /**
     * Both storage permissions; hasPermission checks one at a time.
     */
    protected String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The filter that gives each effect its look, by the names of Effects.effectName.
     */
    private static final Map<String, String> EFFECT_FILTERS = new HashMap<>();

    static {
        // Each value is a -vf filter chain; effects() uses the pass-through "null" for a name
        // missing here.
        EFFECT_FILTERS.put("blacknwhite", "hue=s=0");
        // The hue turns 90 degrees per second of video, e.g. 270 degrees at 3 s.
        EFFECT_FILTERS.put("colorswing", "hue=h=90*t");
        EFFECT_FILTERS.put("blur", "boxblur=4:2");
        EFFECT_FILTERS.put("negative", "negate");
        EFFECT_FILTERS.put("noise", "noise=alls=40:allf=t");
        EFFECT_FILTERS.put("unsharp", "unsharp=7:7:-1.5");
        EFFECT_FILTERS.put("sharp", "unsharp=7:7:2.0");
        EFFECT_FILTERS.put("vignette", "vignette=PI/4");
        EFFECT_FILTERS.put("oldfilm", "curves=preset=vintage,noise=alls=20:allf=t");
        // Rows mix R, G and B into each channel, e.g. red = .393R + .769G + .189B.
        EFFECT_FILTERS.put("sepia", "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131");
        // Red becomes 1.5 of itself plus 0.3 of green and blue; green and blue keep their own
        // values.
        EFFECT_FILTERS.put("redboost", "colorchannelmixer=rr=1.5:rg=0.3:rb=0.3");
        EFFECT_FILTERS.put("blue", "colorchannelmixer=bb=1.5:br=0.3:bg=0.3");
        EFFECT_FILTERS.put("contrast", "eq=contrast=1.8");
        EFFECT_FILTERS.put("bright", "eq=brightness=0.3");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // Square videos start with the screen width in pixels as their side.
        squareSize = width;
        currentApiVersion = Build.VERSION.SDK_INT;
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isConnectedToInternet() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getSystemService may give null; no manager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void makeDirectory(String path) {
        // The result is ignored: an existing folder and a failed create both return quietly.
        new File(path).mkdirs();
    }

    public void fileDelete(String path) {
        // The result is ignored, so a missing file is no error.
        new File(path).delete();
    }

    /**
     * Has the media scanner index the file; does nothing for null.
     */
    public void refreshGallery(String path) {
        if (path != null) {
            MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
        }
    }

    /**
     * Deletes the file and its media entry.
     */
    public void deleteFromGallery(String path) {
        fileDelete(path);
        try {
            // The entry is matched by its _data path, so it must be the exact path the scanner
            // stored; provider errors are only logged.
            getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The video's rotation tag, or "" when it is unknown.
     */
    public String getRotationAngle(String path, int apiVersion) {
        String rotation = null;
        // The rotation key exists from API 17 on; earlier APIs always get "".
        if (apiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Released on every path, a failed setDataSource included.
                release(retriever);
            }
        }
        return rotation == null ? "" : rotation;
    }

    /**
     * The video's length in whole seconds, or 0 when it is unknown.
     */
    public int getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Metadata is in milliseconds, cut to whole seconds: 12999 ms gives 12. A null path,
            // unreadable file or missing value throws into the catch and gives 0.
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        } catch (Exception e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    /**
     * Releases the retriever; release() declares an IOException on newer platforms.
     */
    protected static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<String> ffmpeg(String... arguments) {
        List<String> command = new ArrayList<>();
        // -y overwrites the output instead of waiting for an answer on stdin.
        command.add(getString(R.string.ffmpeg_path));
        command.add("-y");
        command.addAll(Arrays.asList(arguments));
        return command;
    }

    /**
     * Encoding for every video output: yuv420p keeps H.264 playable on platform players, and
     * ultrafast trades file size for speed.
     */
    private static final String[] CODECS = {"-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac"};

    /**
     * Codecs go after all inputs and filters, and the output last, because ffmpeg applies output
     * options to the file that follows them.
     */
    private List<String> encode(List<String> command, String output) {
        command.addAll(Arrays.asList(CODECS));
        command.add(output);
        return command;
    }

    public List<String> trimAudio(String input, int start, int end, String output) {
        // -ss before -i seeks the input, so -t counts from start: start 5 and end 12 give 7 s. -vn
        // drops video; the audio format follows output's extension.
        return ffmpeg("-ss", "" + start, "-i", input, "-t", "" + (end - start), "-vn", output);
    }

    public List<String> trimVideo(String input, int start, int end, String rotation, String output) {
        // Same seek as trimAudio, e.g. start 10 and end 25 keep 15 s, re-encoded with CODECS.
        return encode(ffmpeg("-ss", "" + start, "-i", input, "-t", "" + (end - start)), output);
    }

    public List<String> effects(String input, String effectName, int duration, String rotation, String output) {
        // Unknown or null names get "null", ffmpeg's pass-through filter, so the video is
        // re-encoded unchanged.
        String filter = EFFECT_FILTERS.containsKey(effectName) ? EFFECT_FILTERS.get(effectName) : "null";
        return encode(ffmpeg("-i", input, "-vf", filter), output);
    }

    public List<String> watermark(String input, String image, String output, int duration, String rotation,
                                  String position) {
        String place;
        // position must not be null, since a String switch throws on null; any other value centres
        // the image.
        switch (position) {
            case "top-left":
                place = "10:10";
                break;
            case "top-right":
                // W and H are the video's size, w and h the image's: on a 1280 wide video a 200 px
                // image sits at x = 1070.
                place = "W-w-10:10";
                break;
            case "bottom-left":
                place = "10:H-h-10";
                break;
            case "bottom-right":
                place = "W-w-10:H-h-10";
                break;
            default:
                place = "(W-w)/2:(H-h)/2";
        }
        // 0:a? carries the video's audio when there is some and is skipped otherwise, so silent
        // inputs don't fail.
        return encode(ffmpeg("-i", input, "-i", image, "-filter_complex", "[0:v][1:v]overlay=" + place + "[out]",
                "-map", "[out]", "-map", "0:a?"), output);
    }

    public List<String> addAudioVideo(String audio, int duration, int start, String video, String rotation,
                                      String output) {
        // -ss before the audio input starts it at start seconds and -t cuts the output to
        // duration. Only the first video and first audio stream are mapped, so the video's own
        // sound is dropped, and an audio file without audio makes ffmpeg fail.
        return encode(ffmpeg("-i", video, "-ss", "" + start, "-i", audio, "-map", "0:v:0", "-map", "1:a:0",
                "-t", "" + duration), output);
    }

    public List<String> videoToImages(String input, int start, int end, String pattern) {
        // pattern names the images, e.g. with %03d numbering; only the end - start seconds after
        // start are written.
        return ffmpeg("-ss", "" + start, "-i", input, "-t", "" + (end - start), pattern);
    }

    /**
     * The first frame as stored, without auto-rotation.
     */
    public List<String> newfirstImage(String input, String output) {
        // -noautorotate before -i applies to this input, so the frame keeps its stored
        // orientation.
        return ffmpeg("-noautorotate", "-i", input, "-frames:v", "1", output);
    }

    /**
     * A square video of side width: the overlay image scaled to the square behind the input,
     * which is turned by the caller's transpose filters, scaled to fit and centred.
     */
    public List<String> squareVideo(String overlay, int width, int height, String input, int length,
                                    String transpose, String output) {
        // yuv420p needs even sides, so an odd width loses a pixel: 1081 becomes 1080.
        int side = width - width % 2;
        // -loop 1 repeats the still image endlessly and shortest=1 ends the output with the video.
        // transpose must be empty or start with a comma, since it is appended to "null". The fit
        // keeps aspect, e.g. 2000x1000 into side 1000 gives 1000x500. The audio, 1:a?, is
        // optional.
        return encode(ffmpeg("-loop", "1", "-i", overlay, "-noautorotate", "-i", input, "-filter_complex",
                "[0:v]scale=" + side + ":" + side + ",setsar=1[bg];[1:v]null" + transpose + ",scale=" + side + ":"
                        + side + ":force_original_aspect_ratio=decrease[fg];"
                        + "[bg][fg]overlay=(W-w)/2:(H-h)/2:shortest=1[out]",
                "-map", "[out]", "-map", "1:a?"), output);
    }

    /**
     * The videos of the concat list file joined in order.
     */
    public List<String> concateVideo(String listFile, String output) {
        // -safe 0 allows absolute paths in the list; -c copy joins without re-encoding, so the
        // clips must share codecs and parameters.
        return ffmpeg("-f", "concat", "-safe", "0", "-i", listFile, "-c", "copy", output);
    }
}
