/*
 * Runs a timed multiple-choice quiz that renders each question and up to four options as HTML in
 * WebViews, with MathML content typeset through a MathJax page prefix. Page scripts call back
 * through the "Android" JavaScript interface: questionLoaded triggers a delayed load of the
 * options. Once every non-empty option has reported through optionLoaded, the options appear and a
 * 10-second countdown starts. A tap or a timeout scores the question from the seconds left and
 * advances the shared currentQuestionIndex, with a bonus screen before the final question. After
 * the last question, or on a forfeit, the recorded answers go to the finish-test API, and
 * onAPIResponse handles the outcome by tag.
 */
package com.quavodor.school.modules.challenge.controller.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.controller.utils.LoaderUtility;
import com.quavodor.school.modules.challenge.model.data.NotificationData;
import com.quavodor.school.modules.challenge.model.data.QuestionModel;
import com.quavodor.school.modules.challenge.model.data.TestUserModel;
import com.quavodor.school.modules.challenge.model.listener.ForfeitChallengeObserver;
import com.quavodor.school.modules.challenge.model.manager.TopicManager;
import com.quavodor.school.modules.challenge.model.parser.TopicParser;
import com.quavodor.school.utils.FileUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own touch listener for the four option WebViews, its own callback for the start,
 * finish and cancel requests, and an Observer of the forfeit notifier.
 */
public class QuestionnaireActivity extends Activity implements View.OnTouchListener,
		OnAPIResponseListener, Observer {
	private static final String TAG = "QuestionnaireActivity";
	private ArrayList<QuestionModel> mTestQuestionList;
	private ProgressBar mHorizontalProgressBar;
	/**
	 * Countdown in tenths of a second, where 100 means 10 s. It drops by one on each 100 ms tick
	 * and also feeds the horizontal progress bar.
	 */
	private int mProgress = 100;
	private Timer mTimer;
	private Handler mHandler;
	/**
	 * Milliseconds since the seconds label was last updated. It returns to 0 on reaching 1000.
	 */
	private int timeElapsed = 0;
	private TextView mScoreTv;
	/**
	 * Index of the question on screen. Only resetDataForNextQuestion increments it, so it can
	 * equal the list size after the last question.
	 */
	private int currentQuestionIndex;
	/**
	 * These four flags are set by report order, not by slot, and are cleared for each question in
	 * resetOptionsLoadBool.
	 */
	private boolean isOptionOneLoaded;
	private boolean isOptionTwoLoaded;
	private boolean isOptionThreeLoaded;
	private boolean isOptionFourLoaded;
	private WebView mQuestionWv, mOptionOneWv, mOptionTwoWv, mOptionThreeWv,
			mOptionFourWv;
	private LinearLayout mOtionOneLl, mOtionTwoLl, mOtionThreeLl, mOtionFourLl;
	private String mTestUserId;
	/**
	 * Checked by the timer task, so a tick that is already running after cancelTimer sends no
	 * message.
	 */
	private boolean mIsCancelled;
	LoaderUtility mLoaderUtility;
	/**
	 * 1-based slot (1 to 4) of the last tapped option. computeScore compares it to the model's
	 * answer.
	 */
	private int mSelectedAnswerPos;
	private TimerTask timerTask;
	private final String mimeType = "text/html; charset=UTF-8";
	private int mTimeLeft;
	private TextView mTimeRemainingTv;
	/**
	 * Returned by getCorrectAnswerPos when the index is past the list end, and used as the
	 * exclusive lower bound in index range checks.
	 */
	private int INVALID_POS = -1;
	/**
	 * Sum of seconds left at each correct answer, with the final question counted twice. It is
	 * shown in mScoreTv and sent with the finish request.
	 */
	private int mTotalScore = 0;
	/**
	 * Page prefix for MathML content. The text appended after it closes a div, the body and the
	 * html element.
	 */
	private String mMathJx;
	private static final String HTML_END = "</p></body></html>";
	/**
	 * Page start for non-MathML questions. The table and table-cell layout centres the text both
	 * ways, a web font sets the typeface, and an open p element is closed by the suffix in
	 * loadQuestionData.
	 */
	private static final String HTML_START = "<html>" + "<head>"
			+ "<style type='text/css'>"
			+ "html,body {" + "margin: 0;" + "padding: 0;" + "width: 100%;"
			+ "height: 100%;" + "}" + "html {"
			+ "display: table;"
			+ "}"
			+ "body {"
			+ "display: table-cell;"
			+ "vertical-align: middle;"
			+ "text-align: center;"
			+ "}" + "</style>" + "</head>"
			+ "<body>"
			+ "<p> <link href='http://fonts.googleapis.com/css?family=Roboto' rel='stylesheet' type='text/css'>\n  <style>\n    body {\n      font-family: 'Roboto', sans-serif;\n      font-size: 20px;\n      \n    }\n  </style>";
	/**
	 * The same centring and font rules, inserted after the MathJax prefix for MathML questions.
	 */
	private static final String QUESTION_HTML_STYLE = "<style type='text/css'>"
			+ "html,body {" + "margin: 0;" + "padding: 0;" + "width: 100%;"
			+ "height: 100%;" + "}" + "html {"
			+ "display: table;"
			+ "}"
			+ "body {"
			+ "display: table-cell;"
			+ "vertical-align: middle;"
			+ "text-align: center;"
			+ "}" + "</style>"
			+ " <link href='http://fonts.googleapis.com/css?family=Roboto' rel='stylesheet' type='text/css'>\n  <style>\n    body {\n      font-family: 'Roboto', sans-serif;\n      font-size: 20px;\n      \n    }\n  </style>";

	/**
	 * Static, so other classes can ask via getCurrentTestId which test is running. An empty string
	 * means none; it is set when the first question loads and cleared on finish, cancel and
	 * destroy.
	 */
	private static String mCurrentTestStcMapId = "";
	
	/**
	 * Closes this screen on the local broadcast action. It is registered in addObserver and
	 * unregistered in removeObservers.
	 */
	private BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("finish_questionnaire_activity")) {
				QuestionnaireActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The MathJax prefix must be read before initViewAndData, because that call may load the
		// first question at once and its page is built from mMathJx.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questionnaire);
		getMathJxObj();
		initViewAndData();
		// Keeps the screen awake so the countdown is not interrupted by the display timing out.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		addObserver();
	}

	private void addObserver() {
		ForfeitChallengeObserver.getSharedInstance().addObserver(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mLocalBroadcastReceiver,
				new IntentFilter("finish_questionnaire_activity"));
	}

	/**
	 * Sends a "finish_activity" local broadcast to whichever receiver listens for that action.
	 */
	private void finishTimerActivity() {
		Intent intent = new Intent();
		intent.setAction("finish_activity");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}



	@Override
	protected void onResume() {
		// Sends a page-view tracking event on every resume, not just the first.
		super.onResume();
		InternalTrackingManager.getInstance().sendInternalTracking(
				InternalTrackingManager.getInstance()
						.getPageViewTrackingInstance("challenger_questionnaire"));
	}

	private void getMathJxObj() {
		// Prefers the copy held by the application and falls back to reading the asset file when
		// no application instance exists.
		if (QuavodorApplication.getInstance() == null) {
			mMathJx = FileUtils.getAssetFileAsString(this, "OnlineIndex.html");
		} else {
			mMathJx = QuavodorApplication.getInstance().getOnlineMathJx();

		}
	}

	private void initViewAndData() {
		mTestQuestionList = getIntent().getParcelableArrayListExtra(
				QuestionModel.class.getSimpleName());

		// Without the question list extra this returns before any view is bound or any start
		// request is made.
		if (mTestQuestionList == null) {
			return;
		}
		mTestUserId = getIntent().getStringExtra("testUserId");
		mTimeLeft = 10 * mTestQuestionList.size() + 10;
		mTimeRemainingTv = (TextView) findViewById(R.id.txt_time_remaining);
		mScoreTv = (TextView) findViewById(R.id.txt_score);
		mHorizontalProgressBar = (ProgressBar) findViewById(R.id.pb_question_timer);
		mQuestionWv = (WebView) findViewById(R.id.wv_question);
		mOptionOneWv = (WebView) findViewById(R.id.wv_option_one);
		mOptionTwoWv = (WebView) findViewById(R.id.wv_option_two);
		mOptionThreeWv = (WebView) findViewById(R.id.wv_option_three);
		mOptionFourWv = (WebView) findViewById(R.id.wv_option_four);
		mOtionOneLl = (LinearLayout) findViewById(R.id.ll_questionaire_option_one);
		mOtionTwoLl = (LinearLayout) findViewById(R.id.ll_questionaire_option_two);
		mOtionThreeLl = (LinearLayout) findViewById(R.id.ll_questionaire_option_three);
		mOtionFourLl = (LinearLayout) findViewById(R.id.ll_questionaire_option_four);
		// Every WebView gets the same settings, including the JavaScript bridge its page scripts
		// call back through.
		setWebViewSettings(mQuestionWv);
		setWebViewSettings(mOptionOneWv);
		setWebViewSettings(mOptionTwoWv);
		setWebViewSettings(mOptionThreeWv);
		setWebViewSettings(mOptionFourWv);
		// Called after all views are bound, because it may load the first question into
		// mQuestionWv immediately.
		makeCallToStartTestAPI();
		if (!mTestQuestionList.isEmpty()) {
			MLog.e(TAG, mTestQuestionList.get(0).getQuestion());
		}
	}

	/**
	 * WebView calls this from page script on a thread that is not the UI thread, so view work is
	 * posted with runOnUiThread. loadedOption is the count of non-empty options that came before
	 * this one, not its slot. If option two is empty, option three reports 1. The timer starts and
	 * touches count only once every non-empty option has reported.
	 */
	@JavascriptInterface
	public void optionLoaded(int loadedOption) {
		MLog.e(TAG, "OptionLoaded==" + loadedOption);
		MLog.e(TAG, "" + (currentQuestionIndex + 1));
		switch (loadedOption) {
		case 0:
			isOptionOneLoaded = true;
			break;
		case 1:
			isOptionTwoLoaded = true;
			break;
		case 2:
			isOptionThreeLoaded = true;
			break;
		case 3:
			isOptionFourLoaded = true;
			break;
		}

		// With three non-empty options, flags one to three are enough. A question with no options
		// passes at once.
		if (allOptionsLoaded()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// All four slots are shown. Because this runs on the UI thread, the Handler
					// that startTimerOnOptionsLoad may create binds to the main looper, so its
					// handleMessage can touch views.
					showOptions(View.VISIBLE);
					startTimerOnOptionsLoad();
				}
			});
		}
	}

	@JavascriptInterface
	public void questionLoaded() {
		MLog.e(TAG, "questionLoaded==");
		runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				loadOptionsForCurrentQuestion();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void setWebViewSettings(WebView wv) {
		// Gives the WebView a transparent background, enables JavaScript, disables caching, and
		// exposes this activity under the name "Android" used by the generated scripts.
		WebSettings ws = wv.getSettings();
		wv.setBackgroundColor(0);
		wv.freeMemory();
		// The name must match the Android.questionLoaded and Android.optionLoaded calls embedded
		// in the pages.
		wv.addJavascriptInterface(this, "Android");
		ws.setDefaultTextEncodingName("utf-8");
		ws.getLoadsImagesAutomatically();
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(false);
		ws.setLoadWithOverviewMode(true);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Only the question WebView gets this client. It skips the super call when a blank page
		// finishes, which happens whenever the question view is reset to about:blank.
		if (wv.getId() == R.id.wv_question) {
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					if (view.getId() == R.id.wv_question
							&& (url.contains("about:blank") || url.equals(""))) {
					} else {
						super.onPageFinished(view, url);
					}
				}
			});
		}
	}

	private boolean allOptionsLoaded() {
		// Slot k is required only when the expected count exceeds k. For example, an expected
		// count of 2 checks just the first two flags, and 4 checks all of them.
		int expected = getExpectedOptionCount();
		return (expected < 1 || isOptionOneLoaded)
				&& (expected < 2 || isOptionTwoLoaded)
				&& (expected < 3 || isOptionThreeLoaded)
				&& (expected < 4 || isOptionFourLoaded);
	}

	private int getExpectedOptionCount() {
		// Falls back to 4 when the index is out of range or the model is null. Otherwise it counts
		// raw non-empty options, which matches how many optionLoaded reports arrive, since each
		// such option page carries one script.
		if (currentQuestionIndex < 0
				|| currentQuestionIndex >= mTestQuestionList.size()) {
			return 4;
		}
		QuestionModel qM = mTestQuestionList.get(currentQuestionIndex);
		if (qM == null) {
			return 4;
		}
		int count = 0;
		if (!TextUtils.isEmpty(qM.getOptionOne())) count++;
		if (!TextUtils.isEmpty(qM.getOptionTwo())) count++;
		if (!TextUtils.isEmpty(qM.getOptionThree())) count++;
		if (!TextUtils.isEmpty(qM.getOptionFour())) count++;
		return count;
	}

	private void resetOptionsLoadBool() {
		// Clears the load flags and restores the default option backgrounds that
		// setAnswerBackground and showCorrectOption replaced.
		isOptionOneLoaded = false;
		isOptionTwoLoaded = false;
		isOptionThreeLoaded = false;
		isOptionFourLoaded = false;
		mOtionOneLl.setBackgroundResource(R.drawable.webview_option_background);
		mOptionOneWv.setBackgroundColor(getResources().getColor(R.color.white));
		mOtionTwoLl.setBackgroundResource(R.drawable.webview_option_background);
		mOptionTwoWv.setBackgroundColor(getResources().getColor(R.color.white));
		mOtionThreeLl
				.setBackgroundResource(R.drawable.webview_option_background);
		mOptionThreeWv
				.setBackgroundColor(getResources().getColor(R.color.white));
		mOtionFourLl
				.setBackgroundResource(R.drawable.webview_option_background);
		mOptionFourWv
				.setBackgroundColor(getResources().getColor(R.color.white));
	}

	private void loadOptionsForCurrentQuestion() {
		// Reattaches the touch listener that onTouch removed after the previous tap.
		setAnswersOnTouchListener(this);
		// Options are loaded after a short delay.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The index is checked when the delayed runnable fires, because it may have moved
				// during the 3-second wait.
				if (currentQuestionIndex < mTestQuestionList.size()
						&& currentQuestionIndex > INVALID_POS) {
					loadOptionsForQuestion(mTestQuestionList
							.get(currentQuestionIndex));
				}
			}
		}, 3000);

	}

	private boolean textHasMathMl(String text) {
		// A plain substring test, so any text containing "<math" is treated as MathML.
		if (text.contains("<math")) {
			return true;
		} else {
			return false;
		}

	}

	private void setAnswersOnTouchListener(QuestionnaireActivity qActivity) {
		mOptionOneWv.setOnTouchListener(qActivity);
		mOptionTwoWv.setOnTouchListener(qActivity);
		mOptionThreeWv.setOnTouchListener(qActivity);
		mOptionFourWv.setOnTouchListener(qActivity);
	}

	@SuppressLint("NewApi")
	private void loadOptionsForQuestion(QuestionModel qM) {
		String ansOneData = "";
		String ansTwoData = "";
		String ansThreeData = "";
		String ansFourData = "";
		if (qM == null) {
			return;
		}

		int optionsLoadCount = 0;
		optionsLoadCount = loadOptionDataAndUpdateCount(optionsLoadCount,
				qM.getOptionOne(), ansOneData, mOptionOneWv);
		optionsLoadCount = loadOptionDataAndUpdateCount(optionsLoadCount,
				qM.getOptionTwo(), ansTwoData, mOptionTwoWv);
		optionsLoadCount = loadOptionDataAndUpdateCount(optionsLoadCount,
				qM.getOptionThree(), ansThreeData, mOptionThreeWv);
		optionsLoadCount = loadOptionDataAndUpdateCount(optionsLoadCount,
				qM.getOptionFour(), ansFourData, mOptionFourWv);
		// Everything is hidden first so the previous question's visibility does not carry over.
		// The switch then reveals the first count slots in slot order, and all four reappear once
		// the loads report.
		showOptions(View.GONE);
		switch (optionsLoadCount) {
		case 0:
			// no options
			break;

		case 1:
			// one option
			mOtionOneLl.setVisibility(View.VISIBLE);
			mOptionOneWv.setVisibility(View.VISIBLE);
			break;
		case 2:
			// two options
			mOtionOneLl.setVisibility(View.VISIBLE);
			mOptionOneWv.setVisibility(View.VISIBLE);
			mOtionTwoLl.setVisibility(View.VISIBLE);
			mOptionTwoWv.setVisibility(View.VISIBLE);
			break;
		case 3:
			// three options
			mOtionOneLl.setVisibility(View.VISIBLE);
			mOptionOneWv.setVisibility(View.VISIBLE);
			mOtionTwoLl.setVisibility(View.VISIBLE);
			mOptionTwoWv.setVisibility(View.VISIBLE);
			mOtionThreeLl.setVisibility(View.VISIBLE);
			mOptionThreeWv.setVisibility(View.VISIBLE);
			break;
		case 4:
			// all the options are there.
			mOtionOneLl.setVisibility(View.VISIBLE);
			mOptionOneWv.setVisibility(View.VISIBLE);
			mOtionTwoLl.setVisibility(View.VISIBLE);
			mOptionTwoWv.setVisibility(View.VISIBLE);
			mOtionThreeLl.setVisibility(View.VISIBLE);
			mOptionThreeWv.setVisibility(View.VISIBLE);
			mOtionFourLl.setVisibility(View.VISIBLE);
			mOptionFourWv.setVisibility(View.VISIBLE);
			break;
		case 5:
			showOptions(View.VISIBLE);
			break;

		}

	}

	/**
	 * Even an empty option is loaded, so stale content is replaced. The count is taken on the
	 * processed text; non-empty text always gains a script suffix, so the count rises exactly for
	 * non-empty raw options.
	 */
	private int loadOptionDataAndUpdateCount(int optionsLoadCount,
			String optionData, String ansData, WebView wV) {
		if (!TextUtils.isEmpty(optionData)) {
			boolean hasMathJax = textHasMathMl(optionData);
			optionData = getOptionTextAfterProcessing(optionsLoadCount,
					optionData, ansData);
		}
		wV.loadData(optionData, mimeType, null);

		optionsLoadCount = updateOptionCount(optionsLoadCount, optionData);
		return optionsLoadCount;
	}

	@NonNull
	private String getOptionTextAfterProcessing(int optionsLoadCount,
			String optionData, String ansData) {
		if (optionData.contains("<math")) {
			try {
				// URLEncoder turns spaces into '+', and the next line turns those back into
				// spaces. A literal '+' is already %2B, so "x + 1" becomes "x+%2B+1" and then "x
				// %2B 1".
				optionData = URLEncoder.encode(optionData, "utf-8");
				optionData = optionData.replaceAll("\\+", " ");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// On an encoding failure the option falls back to ansData, which every caller
				// passes as an empty string.
				optionData = ansData;
			}
			optionData = mMathJx
					+ optionData
					+ "</div><script type=\"text/javascript\">MathJax.Hub.Queue(function () {Android.optionLoaded("
					+ optionsLoadCount + ");});</script></body></html>";

		} else {
			optionData = optionData
					+ "</div><script type=\"text/javascript\">Android.optionLoaded("
					+ optionsLoadCount + ");</script></body></html>";
		}
		return optionData;
	}

	private int updateOptionCount(int optionsLoadCount, String optionData) {
		// Null or whitespace-only text leaves the count unchanged.
		if (optionData == null || optionData.trim().equals("")) {

		} else {
			optionsLoadCount++;
		}
		return optionsLoadCount;
	}

	private void setColorAndText(int color, String txt) {
		mTimeRemainingTv.setTextColor(color);
		mTimeRemainingTv.setText(txt);
	}

	private void startTimerOnOptionsLoad() {
		// Builds a new Timer for each question. The first tick comes after 500 ms and then one
		// every 100 ms, and each tick posts an empty message to mHandler. mIsCancelled is cleared
		// here because cancelTimer set it.
		if (mHandler == null)
			initializeHandler();
		mIsCancelled = false;
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (mIsCancelled) {
					return;
				}
				mHandler.obtainMessage().sendToTarget();
			}
		};
		mTimer = new Timer();
		mTimer.schedule(timerTask, 500, 100);

	}

	private void initializeHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The bar receives the current value before the decrement, so the first tick shows
				// 100 and leaves mProgress at 99.
				mHorizontalProgressBar.setProgress(mProgress--);
				timeElapsed = timeElapsed + 100;
				/*
				 * Updates the remaining seconds once every second.
				 */
				if (timeElapsed == 1000) {

					// After ten ticks mProgress is 90, so the label reads "9". On the hundredth
					// tick it is 0, the label reads "0", and the timeout branch below runs.
					setProgressAsPerRange(mProgress);
					timeElapsed = 0;
				}
				if (mProgress == 0) {

					// On a timeout, any question before the last moves to the next question. The
					// last question finishes the test.
					if (currentQuestionIndex < mTestQuestionList.size() - 1) {
						// On a timeout no response details are recorded. computeScore then parses
						// the label "0", so even a matching position adds nothing.
						loadNextQuestion();
					} else {
						makeCallToFinishTestAPI("finish_test_tag");
					}

					// The timer is stopped after advancing. The next one starts when the new
					// question's options report loaded.
					cancelTimer();
				}
			}
		};
	}

	private void makeCallToFinishTestAPI(String tag) {
		// When offline, the screen closes without sending anything. Otherwise the reply arrives in
		// onAPIResponse under the given tag, either the finish tag or the cancel tag.
		if (!NetworkUtils.isConnected(this)) {
			Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}

		showLoader();
		new TopicManager(new TopicParser(), this)
				.requestFinishTest(getFinishTestRequestMap(), tag);
	}

	private Map<String, String> getFinishTestRequestMap() {
		Map<String, String> requestMap = null;
		Intent intent = getIntent();
		// The test id comes from "test_id", falling back to "testStcMapId" when that is null or
		// blank. The same value is then sent under three keys.
		String testStcMapId = intent.getStringExtra("test_id");
		if (testStcMapId == null || testStcMapId.trim().equals("")) {
			testStcMapId = intent.getStringExtra("testStcMapId");
		}
		requestMap = new HashMap<String, String>();
		requestMap.put("testId", testStcMapId);
		requestMap.put("test_id", testStcMapId);
		requestMap.put("testStcMapId", testStcMapId);
		requestMap
				.put("textbookID",
						ChallengeUtility.getUserTextBookId(QuavodorApplication
								.getInstance().getNewProfileData().getGradeId())
								+ "");
		requestMap.put("testExpirationId", "0");
		requestMap.put("testUserId", mTestUserId);
		requestMap.put("full_qestion_resp",
				getQuestionResponseMap(testStcMapId, mTestUserId));
		// The key "timeLeft" carries mTotalScore.
		requestMap.put("timeLeft", "" + mTotalScore);

		return requestMap;
	}

	private String getQuestionResponseMap(String testStcMapId, String mTestUserId) {
		// Builds a JSON string keyed by question id, with each value holding that question's
		// details and its 1-based position. With duplicate question ids, the HashMap keeps only
		// the last one.
		String questionResponse = "";
		HashMap<String, Object> responseMap = new HashMap<String, Object>();
		for (int i = 0; i < mTestQuestionList.size(); i++) {
			QuestionModel qM = mTestQuestionList.get(i);
			responseMap.put(qM.getQuestionId(), getQuestionDetailMap(
					testStcMapId, mTestUserId, qM, (i + 1)));
		}
		// key is the question id, value is the map of question details.

		JSONObject questionResponseMap = new JSONObject(responseMap);
		questionResponse = questionResponseMap.toString();
		return questionResponse;
	}

	private HashMap<String, Object> getQuestionDetailMap(String testStcMapId,
			String mTestUserId, QuestionModel qM, int questionOrder) {
		HashMap<String, Object> questionMap = new HashMap<String, Object>();
		questionMap.put("test_id", testStcMapId);
		questionMap.put("testId", testStcMapId);
		questionMap.put("testExpirationId", "0");
		questionMap.put("testUserId", mTestUserId);
		questionMap.put("questionResponse",
				getQuestionAndAnswerResponseMap(qM));
		questionMap.put("currentQuestion", questionOrder + "");
		questionMap.put("timeLeft", mTotalScore);
		questionMap.put("isReview", "0");
		questionMap.put("testSource", "0");

		return questionMap;
	}

	/*
	 * This method creates the answer map for every question.
	 */
	private HashMap<String, String> getQuestionAndAnswerResponseMap(
			QuestionModel qM) {
		HashMap<String, String> answerResponseMap = new HashMap<String, String>();
		answerResponseMap.put("TestQuestionId",
				qM.getQuestionId());
		answerResponseMap.put("TestQuestionAnswer", qM
				.getChoosenOption() + "");
		answerResponseMap.put("TestQuestionTimeTaken", qM
				.getTimeTakenToAnswerQuesiton() + "");
		answerResponseMap.put("TestQuestionisSkipped", qM
				.getSkipped() + "");
		return answerResponseMap;

	}

	private void loadNextQuestion() {

		computeScore();
		resetDataForNextQuestion();

		if (currentQuestionIndex == mTestQuestionList.size()) {
			makeCallToFinishTestAPI("finish_test_tag");
			cancelTimer();
		} else {
			if (isLastQuestion()) {
				showBonusQuestionUIAndLoadNextQuestion();
			} else {
				if (currentQuestionIndex < mTestQuestionList.size()
						&& currentQuestionIndex > INVALID_POS) {
					loadQuestionData(mTestQuestionList.get(currentQuestionIndex)
							.getQuestion());
				}
			}
		}
	}

	private void cancelTimer() {
		// mIsCancelled is set first so a task run already in progress returns without posting.
		// purge drops the cancelled tasks. Without a running timer, nothing happens.
		if (mTimer != null) {
			mIsCancelled = true;
			mTimer.cancel();
			mTimer.purge();
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}

			mTimer = null;
		}
	}

	private void showBonusQuestionUIAndLoadNextQuestion() {
		// Swaps the question area for the bonus panel for 3 seconds and blanks the question view:
		// clearView below API 18, a second about:blank load otherwise. It then restores the area
		// and loads the final question, whose score computeScore doubles.
		findViewById(R.id.rl_question).setVisibility(View.GONE);
		findViewById(R.id.ll_bonus_question).setVisibility(View.VISIBLE);
		mQuestionWv.loadUrl("about:blank");
		if (android.os.Build.VERSION.SDK_INT < 18) {
			mQuestionWv.clearView();
		} else {
			mQuestionWv.loadUrl("about:blank");
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				findViewById(R.id.rl_question).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_bonus_question).setVisibility(View.GONE);
				if (currentQuestionIndex < mTestQuestionList.size()
						&& currentQuestionIndex > INVALID_POS) {
					loadQuestionData(mTestQuestionList.get(currentQuestionIndex)
							.getQuestion());
				}
			}
		}, 3000);
	}

	private boolean isLastQuestion() {
		return (currentQuestionIndex == (mTestQuestionList.size() - 1));
	}

	private void resetDataForNextQuestion() {
		// The only place the index moves forward. The option views are blanked so old content does
		// not show during the 3-second option delay.
		resetOptionsLoadBool();
		resetProgress();
		showOptions(View.GONE);
		currentQuestionIndex++;
		setOptionsEnabled(true);
		mOptionOneWv.loadUrl("about:blank");
		mOptionTwoWv.loadUrl("about:blank");
		mOptionThreeWv.loadUrl("about:blank");
		mOptionFourWv.loadUrl("about:blank");
		if (android.os.Build.VERSION.SDK_INT < 18) {
			mOptionOneWv.clearView();
			mOptionTwoWv.clearView();
			mOptionThreeWv.clearView();
			mOptionFourWv.clearView();
		} else {
			mOptionOneWv.loadUrl("about:blank");
			mOptionTwoWv.loadUrl("about:blank");
			mOptionThreeWv.loadUrl("about:blank");
			mOptionFourWv.loadUrl("about:blank");
		}

	}

	private void setOptionsEnabled(boolean enabled) {
		mOptionOneWv.setEnabled(enabled);
		mOptionTwoWv.setEnabled(enabled);
		mOptionThreeWv.setEnabled(enabled);
		mOptionFourWv.setEnabled(enabled);
	}

	/**
	 * The argument is a View visibility constant applied to all four option containers and
	 * WebViews.
	 */
	private void showOptions(int responseCode) {
		mOtionOneLl.setVisibility(responseCode);
		mOptionOneWv.setVisibility(responseCode);
		mOtionTwoLl.setVisibility(responseCode);
		mOptionTwoWv.setVisibility(responseCode);
		mOtionThreeLl.setVisibility(responseCode);
		mOptionThreeWv.setVisibility(responseCode);
		mOtionFourLl.setVisibility(responseCode);
		mOptionFourWv.setVisibility(responseCode);
	}

	private void resetProgress() {
		// computeScore and setQuestionResponseDetails parse the label as an integer, so it must
		// hold plain digits.
		this.mProgress = 100;
		timeElapsed = 0;
		mTimeRemainingTv.setText("10");
		mTimeRemainingTv.setTextColor(getResources().getColor(
				R.color.ten_seconds));
		mHorizontalProgressBar.setProgress(100);
	}

	private void computeScore() {
		// For example, a correct answer while "6" is showing adds 6, or 12 on the final question.
		if (mSelectedAnswerPos == getCorrectAnswerPos()) {
			int currentScore = Integer.parseInt(mTimeRemainingTv.getText()
					.toString());
			if (currentQuestionIndex == mTestQuestionList.size() - 1) {
				mTotalScore += currentScore * 2;
			} else {
				mTotalScore += currentScore;
			}
			mScoreTv.setText(mTotalScore + "");
		}
	}

	private void showScoreActivity() {
		// Forwards the score plus pass-through extras from this screen's own intent.
		Intent intent = new Intent(this, ScoreActivity.class);
		intent.putExtra("score", mTotalScore);
		intent.putExtra("is_from_push",
				getIntent().getBooleanExtra("is_from_push", false));
		intent.putExtra(NotificationData.class.getSimpleName(), (Parcelable) getIntent()
				.getParcelableExtra(NotificationData.class.getSimpleName()));
		intent.putExtra("testStcMapId",
				getIntent().getStringExtra("testStcMapId"));
		intent.putExtra("is_last_set",
				getIntent().getIntExtra("is_last_set", 0));
		intent.putExtra("is_from_notificaiton",
				getIntent().getBooleanExtra("is_from_notificaiton", false));
		intent.putExtra("slo_title", getIntent().getStringExtra("slo_title"));
		intent.putExtra("set_name", getIntent().getStringExtra("set_name"));
		startActivity(intent);
	}

	private void setProgressAsPerRange(int progress) {
		/*
		 * This will change the color as per - mProgress
		 */

		if (progress == 0) {
			setColorAndText(getResources().getColor(R.color.one_second), "0");
			return;
		}

		if (progress > 80 && progress <= 90) {
			setColorAndText(getResources().getColor(R.color.nine_seconds), "9");
		} else if (progress > 70 && progress <= 80) {
			setColorAndText(getResources().getColor(R.color.eight_seconds), "8");
		} else if (progress > 60 && progress <= 70) {
			setColorAndText(getResources().getColor(R.color.seven_seconds), "7");
		} else if (progress > 50 && progress <= 60) {
			setColorAndText(getResources().getColor(R.color.six_seconds), "6");
		} else if (progress > 40 && progress <= 50) {
			setColorAndText(getResources().getColor(R.color.five_seconds), "5");
		} else if (progress > 30 && progress <= 40) {
			setColorAndText(getResources().getColor(R.color.four_seconds), "4");
		} else if (progress > 20 && progress <= 30) {
			setColorAndText(getResources().getColor(R.color.three_second), "3");
		} else if (progress > 10 && progress <= 20) {
			setColorAndText(getResources().getColor(R.color.two_seconds), "2");
		} else if (progress > 0 && progress <= 10) {
			setColorAndText(getResources().getColor(R.color.one_second), "1");
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so no tick reaches views after destroy, detaches both listeners and
		// clears the static test id.
		super.onDestroy();
		mProgress = 100;
		cancelTimer();
		removeObservers();
		setCurrentTestId("");
	}

	private void removeObservers() {
		ForfeitChallengeObserver.getSharedInstance().deleteObserver(this);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mLocalBroadcastReceiver);
	}

	private void lockAnswerAndProcessNextQuestion(int pos, View view) {
		// pos is the 1-based slot. mSelectedAnswerPos is stored before the range check, and later
		// computeScore reads it. When the index is past the list end, nothing is recorded or
		// shown.
		this.mSelectedAnswerPos = pos;
		int correctAnswerInt = getCorrectAnswerPos();
		if (correctAnswerInt == INVALID_POS) {
			return;
		}

		setQuestionResponseDetails(pos);

		hideRestOptions(correctAnswerInt, mSelectedAnswerPos, view);

		if (correctAnswerInt == mSelectedAnswerPos) {
			setAnswerBackground(mSelectedAnswerPos, R.color.correct_answer_bg_color);
		} else {
			setAnswerBackground(mSelectedAnswerPos, R.color.incorrect_answer_bg_color);
			setAnswerBackground(correctAnswerInt, R.color.correct_answer_bg_color);
		}
		setOptionsEnabled(false);
		// The timer is stopped immediately, so the countdown cannot time out during the 2-second
		// reveal before the next question.
		cancelTimer();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadNextQuestion();
			}
		}, 2000);
	}

	private void setQuestionResponseDetails(int pos) {
		// Time taken is 10 minus the label; for example, a label of "7" records 3. The question is
		// marked as not skipped.
		if (currentQuestionIndex >= mTestQuestionList.size()) {
			return;
		}
		// set the response and other related question data.
		QuestionModel qM = mTestQuestionList.get(currentQuestionIndex);
		qM.setChoosenOption(pos);
		qM.setTimeTakenToAnswerQuesiton(10 - Integer.parseInt(mTimeRemainingTv
				.getText().toString()));
		qM.setSkipped(0);

	}

	private void setAnswerBackground(int selectedAnswerInt, int selectedColor) {
		// Only slots 1 to 4 are coloured; any other value changes nothing.
		switch (selectedAnswerInt) {
		case 1:
			mOtionOneLl.setBackgroundColor(getResources().getColor(
					selectedColor));
			mOptionOneWv
					.setBackgroundColor(getResources().getColor(selectedColor));
			break;
		case 2:
			mOtionTwoLl.setBackgroundColor(getResources().getColor(
					selectedColor));
			mOptionTwoWv
					.setBackgroundColor(getResources().getColor(selectedColor));
			break;
		case 3:
			mOtionThreeLl.setBackgroundColor(getResources().getColor(
					selectedColor));
			mOptionThreeWv.setBackgroundColor(getResources().getColor(
					selectedColor));
			break;
		case 4:
			mOtionFourLl.setBackgroundColor(getResources().getColor(
					selectedColor));
			mOptionFourWv
					.setBackgroundColor(getResources().getColor(selectedColor));
			break;
		}
	}

	private int getCorrectAnswerPos() {
		// Returns the model's answer as stored. It is compared directly with the 1-based slot
		// numbers from onTouch.
		if (currentQuestionIndex >= mTestQuestionList.size()) {
			return INVALID_POS;
		}
		int correctAnswer = mTestQuestionList.get(currentQuestionIndex)
				.getAnswer();

		return correctAnswer;
	}

	private void hideRestOptions(int correctAnswerInt,
			int selectedAnswerInteger, View selectedView) {

		// The correct option is always left visible. A wrong pick is shown alongside it so both
		// colours can be seen.
		if (correctAnswerInt == selectedAnswerInteger) {
			showCorrectOption(correctAnswerInt);
		} else {
			showCorrectOption(correctAnswerInt);
			showSelectedOption(selectedAnswerInteger);
		}

	}

	private void showSelectedOption(int optionInt) {
		// Makes both the container and the WebView visible for the given 1-based slot.
		switch (optionInt) {
		case 1:
			mOtionOneLl.setVisibility(View.VISIBLE);
			mOptionOneWv.setVisibility(View.VISIBLE);
			break;
		case 2:
			mOtionTwoLl.setVisibility(View.VISIBLE);
			mOptionTwoWv.setVisibility(View.VISIBLE);
			break;
		case 3:
			mOtionThreeLl.setVisibility(View.VISIBLE);
			mOptionThreeWv.setVisibility(View.VISIBLE);
			break;
		case 4:
			mOtionFourLl.setVisibility(View.VISIBLE);
			mOptionFourWv.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void showCorrectOption(int optionInt) {
		// Shows the given slot's WebView, hides the other WebViews and makes their container
		// backgrounds transparent. The containers' own visibility is left as it was.
		switch (optionInt) {
		case 1:
			mOptionOneWv.setVisibility(View.VISIBLE);
			mOptionTwoWv.setVisibility(View.GONE);
			mOtionTwoLl.setBackgroundColor(0);
			mOptionThreeWv.setVisibility(View.GONE);
			mOtionThreeLl.setBackgroundColor(0);
			mOptionFourWv.setVisibility(View.GONE);
			mOtionFourLl.setBackgroundColor(0);
			break;
		case 2:
			mOptionOneWv.setVisibility(View.GONE);
			mOtionOneLl.setBackgroundColor(0);
			mOptionTwoWv.setVisibility(View.VISIBLE);
			mOptionThreeWv.setVisibility(View.GONE);
			mOtionThreeLl.setBackgroundColor(0);
			mOptionFourWv.setVisibility(View.GONE);
			mOtionFourLl.setBackgroundColor(0);
			break;
		case 3:
			mOptionOneWv.setVisibility(View.GONE);
			mOtionOneLl.setBackgroundColor(0);
			mOptionTwoWv.setVisibility(View.GONE);
			mOtionTwoLl.setBackgroundColor(0);
			mOptionThreeWv.setVisibility(View.VISIBLE);
			mOptionFourWv.setVisibility(View.GONE);
			mOtionFourLl.setBackgroundColor(0);
			break;
		case 4:
			mOptionOneWv.setVisibility(View.GONE);
			mOtionOneLl.setBackgroundColor(0);
			mOptionTwoWv.setVisibility(View.GONE);
			mOtionTwoLl.setBackgroundColor(0);
			mOptionThreeWv.setVisibility(View.GONE);
			mOtionThreeLl.setBackgroundColor(0);
			mOptionFourWv.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are ignored until every option has reported. Only ACTION_DOWN on one of the four
		// option WebViews picks an answer, and the listeners are then removed so only one answer
		// counts per question. Returning true consumes every touch, so the WebViews never receive
		// it themselves.
		if (allOptionsLoaded()) {
			boolean isTouchSuccess = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (v.getId() == R.id.wv_option_one) {
					lockAnswerAndProcessNextQuestion(1, v);
					isTouchSuccess = true;

				} else if (v.getId() == R.id.wv_option_two) {
					lockAnswerAndProcessNextQuestion(2, v);

					isTouchSuccess = true;
				} else if (v.getId() == R.id.wv_option_three) {
					lockAnswerAndProcessNextQuestion(3, v);

					isTouchSuccess = true;
				} else if (v.getId() == R.id.wv_option_four) {
					lockAnswerAndProcessNextQuestion(4, v);

					isTouchSuccess = true;
				}
			}
			MLog.e(TAG, "Set listener to null");
			if (isTouchSuccess) {
				setAnswersOnTouchListener(null);
			}
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Shows the exit dialog instead of the default finish.
		ChallengeUtility.showExitTestDialog(this);
	}

	private void makeCallToStartTestAPI() {
		// A passed-in test user id means the test already exists, so the first question loads
		// directly. Otherwise the server must create one, and the first question loads once the
		// start tag arrives in onAPIResponse. With no questions or no network, only a toast
		// appears and the screen stays open.
		if (mTestUserId != null && !mTestUserId.trim().equals("")) {
			loadQuestionData(mTestQuestionList.get(0).getQuestion());
			setCurrentTestId(mTestQuestionList.get(0).getTestStcMapId());
		} else {
			if (mTestQuestionList == null || mTestQuestionList.size() == 0
					|| !NetworkUtils.isConnected(this)) {
				ChallengeUtility
						.showToast(this,
								"Unable to start test, please try again later.");
			} else {
				showLoader();
				new TopicManager(new TopicParser(), this).requestStartTest(
						mTestQuestionList.get(0).getTestStcMapId());
			}
		}
	}

	@Override
	public void onAPIResponse(AppData appData, String tag) {
		// The loader is hidden for every response. Any failure runs the module's common error
		// handling and closes the screen.
		hideLoader();
		if (appData != null && appData.isSucceeded()) {
			switch (tag) {
			case "start_test_tag":
				mTestUserId = ((TestUserModel) appData).getTestUserId();
				loadQuestionData(mTestQuestionList.get(0).getQuestion());
				setCurrentTestId(mTestQuestionList.get(0).getTestStcMapId());
				break;
			case "finish_test_tag":
				// A successful finish shows the server's message, opens the score screen, clears
				// the current test id and broadcasts "test_finished".
				ChallengeUtility.showToast(this, appData.getData().toString());
				showScoreActivity();
				setCurrentTestId("");
				notifyToUpdateNotification();
				break;
			case "cancel_test_tag":
				handleCancelTestResponse();
				setCurrentTestId("");
				break;
			}
		} else {
			ChallengeUtility.handleChallengeModuleCommonErrors("", appData,
					this);
			finish();
		}
	}

	private void notifyToUpdateNotification() {
		// The action is set after constructing the Intent with an empty action.
		Intent intent = new Intent("");
		intent.setAction("test_finished");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void handleCancelTestResponse() {
		notifyChallengeHomeProgressUpdate();
		finish();
	}

	private void notifyChallengeHomeProgressUpdate() {
		// Carries this test's id so listeners can refresh that test's progress.
		Intent intent = new Intent("");
		intent.setAction("activity_resuming");
		intent.putExtra("message", "activity_resuming");
		intent.putExtra("testStcMapId",
				getIntent().getStringExtra("testStcMapId"));
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void showLoader() {
		// Creates the loader on first use.
		if (mLoaderUtility == null) {
			mLoaderUtility = new LoaderUtility(this);
		}
		mLoaderUtility.showLoader(this);
	}

	private void hideLoader() {
		// Does nothing when the loader was never shown.
		if (mLoaderUtility == null) {
			return;
		}
		mLoaderUtility.hideLoader();
	}

	@Override
	public void onInternalServerError(String message, String errorLevel) {
		ChallengeUtility.handleChallengeModuleCommonErrors(message, null, this);
		hideLoader();
		finish();
	}

	@Override
	public void onAPIParsingException(JSONException e, String tag) {
		ChallengeUtility.handleChallengeModuleCommonErrors("", null, this);
		hideLoader();
		finish();
	}

	/**
	 * Sends the same finish request as a normal end, but under the cancel tag, so the reply closes
	 * the screen instead of opening the score.
	 */
	public void callFinishTestAPIOnUserCancelAction() {
		makeCallToFinishTestAPI("cancel_test_tag");
	}

	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof ForfeitChallengeObserver) {
			callFinishTestAPIOnUserCancelAction();
		}
	}

	private void setTimeLeft(QuestionModel currentQuestion, int timeLeft) {
	
	}

	private void loadQuestionData(String question) {
		// Unlike options, the question text is always percent-encoded. Its page ends with a script
		// that calls questionLoaded, which starts the option load for this question. If encoding
		// fails, an empty question still loads with that script, so the chain continues.
		String quesFinalData = "";
		boolean hasMathMl = question.contains("<math");
		try {
			question = URLEncoder.encode(question, "utf-8");
			question = question.replaceAll("\\+", " ");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			question = "";
		}
		if (hasMathMl) {
			quesFinalData = mMathJx
					+ QUESTION_HTML_STYLE
					+ question
					+ "</div><script type=\"text/javascript\">MathJax.Hub.Queue(function () {Android.questionLoaded();});</script></body></html>";
		} else {
			quesFinalData = HTML_START + question
					+ "<script type=\"text/javascript\">Android.questionLoaded();</script></p></body></html>";
		}
		mQuestionWv.loadData(quesFinalData, mimeType, null);
	}

	/**
	 * Static, so the running test id can be set or read without an instance.
	 */
	public static void setCurrentTestId(String testStcMapId) {
		mCurrentTestStcMapId = testStcMapId;
	}

	public static String getCurrentTestId() {
		return mCurrentTestStcMapId;
	}

}
