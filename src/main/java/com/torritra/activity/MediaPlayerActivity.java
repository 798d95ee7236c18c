/*
 * Plays the video at the "videoUrl" extra full-screen, with the standard media controls.
 */
package com.torritra.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the extra videoUrl.
 */
public class MediaPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Video");
        // The VideoView is built in code and set as the whole content view, so no layout resource
        // is used.
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
        // Calling start before the video is prepared lets VideoView begin playback as soon as
        // preparation finishes.
        videoView.start();
    }
}
