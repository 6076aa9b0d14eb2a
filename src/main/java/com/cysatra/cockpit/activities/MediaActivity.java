package com.cysatra.cockpit.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysatra.cockpit.R;

/**
 * Plays the video at the "url" extra full screen, with the standard playback controls. Without
 * a url there is nothing to play, so the screen closes at once.
 */
public class MediaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (url == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_media);
        VideoView videoView = findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        // Anchored to the video so the controls appear over it.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(url));
        // Calling start() before the video is prepared is allowed, and playback begins once it has
        // loaded.
        videoView.start();
    }
}
