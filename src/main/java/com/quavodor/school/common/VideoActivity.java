/*
 * Plays one video full screen: onCreate reads the path extra, hands its parsed URI to the layout's
 * VideoView with playback controls and starts it, while sendInternalPageView reports the screen to
 * internal tracking as "Video Screen".
 */
package com.quavodor.school.common;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;

/** Plays one video full screen, from the URL or file path in the "passedVideoPath" extra. */
public class VideoActivity extends BaseActivity {

	@Override
	public void sendInternalPageView() {
		sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Video Screen"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		String path = getIntent().getStringExtra("passedVideoPath");
		// Without a path there is nothing to play, so the screen closes before the view is set up.
		if (path == null) {
			finish();
			return;
		}
		VideoView videoView = (VideoView) findViewById(R.id.vvVideo);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(path));
		videoView.start();
	}
}
