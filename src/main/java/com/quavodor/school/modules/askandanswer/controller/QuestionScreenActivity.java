package com.quavodor.school.modules.askandanswer.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.modules.askandanswer.utils.QuestionScreenUtils;

/**
 * One question with its answers (extra "questionId", optional "topAnswerId" shown first). Liking,
 * following, flagging and adding answers are handled by QuestionScreenUtils.
 */
public class QuestionScreenActivity extends BaseActivity {

	private QuestionScreenUtils questionScreenUtils;

	@Override
	public void sendInternalPageView() {
		sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("ana_question_screen"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aa_question_screen);
		setupToolbar();
		// "NAVIGATION_KEY" marks a launch from instant search, which the thread request reports.
		questionScreenUtils = new QuestionScreenUtils(this, new AQuery(this), null,
				getIntent().getStringExtra("NAVIGATION_KEY"));
	}

	@Override
	protected void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.aaQuestionToolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("");
		}
	}

	/** Shows the question's text as the title. */
	public void setToolBar(String title) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(title);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/** An answer added (request 1) reloads the thread; the full-answer page (10) slides back. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			questionScreenUtils.getQuestionAnswerApiResponse(getIntent().getStringExtra("questionId"), null);
		} else if (requestCode == 10) {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}
}
