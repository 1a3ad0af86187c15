/*
 * Plays one class recording in this screen. It parses the "videoUrl" extra into a Uri, attaches
 * standard playback controls to the VideoView and starts playback right away.
 */
package com.quavodor.school.modules.onlinetution.controller;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quavodor.school.R;

/** The recording of a live class: extra "videoUrl" (and "sessionId", the class). */
public class SessionVideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_video);
        VideoView video = (VideoView) findViewById(R.id.vvSession);
        // MediaController supplies the play, pause and seek bar overlay, anchored to this video
        // view.
        video.setMediaController(new MediaController(this));
        // The extra is parsed exactly as passed, with no check for a missing or empty value before
        // playback is requested.
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
        video.start();
    }
}
