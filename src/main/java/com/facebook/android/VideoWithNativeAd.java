/*
 * Plays the video whose path comes in the "filepath" extra, when it is present, and passes the
 * native ad container and an ad unit id to AdmobAds.refreshAd.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evnonex.videoeditor.R;

/**
 * Plays the merged video named by the "filepath" extra, with a native ad below it.
 */
public class VideoWithNativeAd extends Activity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_with_native_ad);
        videoView = findViewById(R.id.mergedVideo);
        videoView.setMediaController(new MediaController(this));
        String path = getIntent().getStringExtra("filepath");
        if (path != null) {
            videoView.setVideoPath(path);
            videoView.start();
        }
        new AdmobAds(this, findViewById(R.id.nativeAdContainer))
                .refreshAd("ca-app-pub-0000000000000000/0000000000");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped whenever the screen is no longer visible.
        videoView.stopPlayback();
    }
}
