package com.quavodor.school.modules.askandanswer.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.askandanswer.utils.SimilarQuestionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Questions similar to the one just asked (kept in the application), offered before it is posted:
 * re-ask one of them, "Ask anyway" or "Done". Closes with the rest of the ask flow.
 */
public class SimilarQuestionActivity extends BaseActivity {

	private BroadcastReceiver finishReceiver;

	@Override
	public void sendInternalPageView() {
		sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("ana_similar_questions"));
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aa_similar_questions);
		setSupportActionBar((Toolbar) findViewById(R.id.aaSimilarToolbar));
		// "Ask anyway" reopens the selection screen with the typed question and its images, which
		// the launch carries only as the response array and the image files.
		Intent intent = getIntent();
		String[] asked = intent.getStringArrayExtra("basicarray");
		if (!intent.hasExtra("Askquestion") && asked != null && asked.length > 5) {
			intent.putExtra("Askquestion", asked[5]);
		}
		HashMap<String, File> images = (HashMap<String, File>) intent.getSerializableExtra("images_map");
		if (!intent.hasExtra("ask_ques_images") && images != null) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (File file : new TreeMap<String, File>(images).values()) {
				uris.add(Uri.fromFile(file));
			}
			intent.putParcelableArrayListExtra("ask_ques_images", uris);
		}
		new SimilarQuestionUtils(this, new AQuery(this));
		finishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		IntentFilter filter = new IntentFilter("com.meritnaton.ACTION_FINISH");
		filter.addAction("com.meritnaton.ACTION_LOGOUT");
		registerReceiver(finishReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiver);
	}
}
