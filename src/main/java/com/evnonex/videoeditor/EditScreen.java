/*
 * Hosts the edit flow for one video. It plays the path from its "videoPath" extra, and each button
 * opens a tool activity with that path and its length in whole seconds. When a tool returns
 * RESULT_OK with a "videoPath", that file becomes the current video and plays. Adding audio first
 * goes through the system content picker, whose Uri is resolved to a file path before AddAudio
 * starts.
 */
package com.evnonex.videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.evnonex.videoeditor.utils.ImageFilePath;

/**
 * The edit hub: shows the current video and opens each tool on it. Every tool answers with the
 * "videoPath" of its result, which becomes the current video for the next tool.
 */
public class EditScreen extends FileHandlerActivity implements View.OnClickListener {

    /**
     * Request codes: TOOL covers every editing activity, whose result carries a video path, and
     * PICK_AUDIO covers the picker, whose result carries a content Uri.
     */
    private static final int TOOL = 1, PICK_AUDIO = 2;

    private String videoPath;
    private VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editscreen);
        videoView = findViewById(R.id.editVideo);
        videoView.setMediaController(new MediaController(this));
        int[] buttons = {R.id.btnTrim, R.id.btnEffects, R.id.btnWatermark, R.id.btnAddAudio,
                R.id.btnExtractImages, R.id.btnSquare};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // When the extra is missing, videoPath stays null and nothing plays; tool intents then
        // carry a null path and a duration of "0".
        showVideo(getIntent().getStringExtra("videoPath"));
    }

    private void showVideo(String path) {
        videoPath = path;
        if (path != null) {
            videoView.setVideoPath(path);
            videoView.start();
        }
    }

    private Intent toolIntent(Class<?> tool) {
        Intent intent = new Intent(this, tool);
        intent.putExtra("videoPath", videoPath);
        // The duration is sent as a string, e.g. "12", and is "0" when the metadata can't be read.
        intent.putExtra("videoDuration", String.valueOf(getVideoDuration(videoPath)));
        return intent;
    }

    @Override
    public void onClick(View v) {
        // Playback stays paused if the tool is cancelled; it restarts only when a new path comes
        // back.
        videoView.pause();
        switch (v.getId()) {
            case R.id.btnTrim:
                Intent trim = toolIntent(TrimVideo.class);
                // Only trim receives the rotation tag, e.g. "90", or "" when it is unknown.
                trim.putExtra("videoRotation", getRotationAngle(videoPath, currentApiVersion));
                startActivityForResult(trim, TOOL);
                break;
            case R.id.btnEffects:
                startActivityForResult(toolIntent(Effects.class), TOOL);
                break;
            case R.id.btnWatermark:
                startActivityForResult(toolIntent(WaterMark.class), TOOL);
                break;
            case R.id.btnAddAudio:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("audio/*");
                pick.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(pick, PICK_AUDIO);
                break;
            case R.id.btnExtractImages:
                startActivityForResult(toolIntent(ExtractImages.class), TOOL);
                break;
            case R.id.btnSquare:
                startActivityForResult(toolIntent(VideoSquare.class), TOOL);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled tool or picker leaves the current video unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == PICK_AUDIO) {
            String audioPath = ImageFilePath.getPath(this, data.getData());
            if (audioPath == null) {
                Toast.makeText(this, "unsupported media file", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent addAudio = toolIntent(AddAudio.class);
            addAudio.putExtra("audioPath", audioPath);
            // Starting AddAudio under TOOL means its result is handled like any other tool's,
            // replacing the current video.
            startActivityForResult(addAudio, TOOL);
        } else if (data.getStringExtra("videoPath") != null) {
            showVideo(data.getStringExtra("videoPath"));
        }
    }
}
