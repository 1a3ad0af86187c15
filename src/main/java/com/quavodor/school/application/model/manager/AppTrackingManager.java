/*
 * Builds tracking events from app, device and profile state and posts them as form parameters
 * through the inherited postData, each under a request tag. The page-view and login methods fill
 * one map kept on the instance, so values from an earlier call stay in it unless they are
 * overwritten. setScreenEvents adds screen details to a shared JSON object, which the next
 * page-view call serializes into the trackingData parameter. sendEvents instead builds a fresh map
 * from a ContentEvents object. Only the parameterized constructor stores a context and creates the
 * map used by the page-view and login methods.
 */
package com.quavodor.school.application.model.manager;

import android.content.Context;
import android.text.TextUtils;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.dashboard.feed.utils.ContentEvents;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppTrackingManager extends Manager{


	/**
	 * Screen details gathered by setScreenEvents and the page-view methods; it is never reset
	 * here, so keys from earlier screens are sent again until they are overwritten.
	 */
	private JSONObject mJsonObject;
	/**
	 * Reused across calls: after trackDataOnLogin, for example, currId, gradeId and authSource are
	 * still present in later page-view posts.
	 */
	private HashMap<String, String> mParamsMap;
	private static final String TRACKING_DATA = "trackingData";
	private static final String SCREEN_NAME = "screenName";
	private Context mContext;


	public AppTrackingManager(ApiParser apiParser, OnAPIResponseListener listener,Context context) {
		super(apiParser, listener);
		this.mContext=context;
		mParamsMap = new HashMap<String, String>();
	}

	public AppTrackingManager() {
	}


	public void trackingData(String currentPageName)
			throws JSONException {

			// When no profile is loaded, the event is sent for user 0.
			if (QuavodorApplication.getInstance().getNewProfileData()
					!= null)
				mParamsMap.put("userId", ""
						+ QuavodorApplication.getInstance().getNewProfileData()
						.getUserId());
			else
				mParamsMap.put("userId", "0");

			// Reads the previous page before storing the current one, so the referer names the
			// page the user came from; for example, moving from page A to page B sends screenName
			// B with referer A.
			final String pageViewRefrer = QuavodorApplication.getInstance().getPageViewRefrer();
			QuavodorApplication.getInstance().setPageViewRefrer(currentPageName);
			mParamsMap.put("requestSource", "ANDROID");
			mParamsMap.put("otype", "PAGEVIEW");
			mParamsMap.put("trackInfo", "1");
	        mParamsMap.put("appId", "com.example.board_paper_solutions");
	        mParamsMap.put("OS", "Android " + android.os.Build.VERSION.RELEASE);
	        mParamsMap.put("appVersion", CommonUtils.getVersion(mContext));
	        mParamsMap.put("deviceId", CommonUtils.getUniqueDeviceId(mContext));
			if (mJsonObject == null)
				mJsonObject = new JSONObject();

			  mJsonObject.put(SCREEN_NAME, currentPageName);
			  // Time spent on the referring page, as reported by the application object.
			  long timeSpent = QuavodorApplication.getInstance().getPageViewTimeSpent();
			  mParamsMap.put("referer", pageViewRefrer);
			  mParamsMap.put("refererTimeSpent", ""+timeSpent);
			if(mJsonObject !=null)
				mParamsMap.put(TRACKING_DATA, mJsonObject.toString());
			else
				mParamsMap.put(TRACKING_DATA, "{}");

				postData("https://www.tracking.example/trackingapi/v1/activity",
						new HashMap<String, String>(), mParamsMap,"track_app_events");

	}

	/**
	 * Sends the same page-view post, but the caller supplies the referer, and the stored previous
	 * page is neither read nor updated.
	 */
	public void trackingData(String currentPageName,String referer)
			throws JSONException {

			if (QuavodorApplication.getInstance().getNewProfileData()
					!= null)
				mParamsMap.put("userId", ""
						+ QuavodorApplication.getInstance().getNewProfileData()
						.getUserId());
			else
				mParamsMap.put("userId", "0");

			mParamsMap.put("requestSource", "ANDROID");
			mParamsMap.put("otype", "PAGEVIEW");
			mParamsMap.put("trackInfo", "1");
	        mParamsMap.put("appId", "com.example.board_paper_solutions");
	        mParamsMap.put("OS", "Android " + android.os.Build.VERSION.RELEASE);
	        mParamsMap.put("appVersion", CommonUtils.getVersion(mContext));
	        mParamsMap.put("deviceId", CommonUtils.getUniqueDeviceId(mContext));
	        mParamsMap.put("referer", referer);
			if (mJsonObject == null)
				mJsonObject = new JSONObject();

			  mJsonObject.put(SCREEN_NAME, currentPageName);
			  long timeSpent = QuavodorApplication.getInstance().getPageViewTimeSpent();
			  mParamsMap.put("refererTimeSpent", ""+timeSpent);
			if(mJsonObject !=null)
				mParamsMap.put(TRACKING_DATA, mJsonObject.toString());
			else
				mParamsMap.put(TRACKING_DATA, "{}");

				postData("https://www.tracking.example/trackingapi/v1/activity",
						new HashMap<String, String>(), mParamsMap,"track_app_events");

	}

	public void setScreenEvents(String subId,
            String textId,
            String chapterId,
            String testId,
            String testQuestionId,
            String quizTestId,
			String textName) throws JSONException
    {
		if (mJsonObject == null)
			mJsonObject = new JSONObject();
		// Only non-empty arguments are written, so passing null or an empty string keeps any value
		// already stored under that key.
		if(!TextUtils.isEmpty(subId))
        mJsonObject.put("subjectId", subId);
		if(!TextUtils.isEmpty(textId))
		mJsonObject.put("textbookId", textId);
		if(!TextUtils.isEmpty(chapterId))
		mJsonObject.put("chapterId", chapterId);
		if(!TextUtils.isEmpty(testId))
		mJsonObject.put("testId", testId);
		if(!TextUtils.isEmpty(testQuestionId))
		mJsonObject.put("TestQuestionId", testQuestionId);
		if(!TextUtils.isEmpty(quizTestId))
		mJsonObject.put("testUserId", quizTestId);
		if(!TextUtils.isEmpty(textName))
		mJsonObject.put("textName", textName);
	}

	/**
	 * Adds the current board id and the grade id derived from it and the profile's grade; the
	 * profile data is dereferenced without a check, so it has to be loaded first.
	 */
	public void setScreenEvents() throws JSONException
	{
		if (mJsonObject == null)
			mJsonObject = new JSONObject();

		String currId = Integer.toString(CommonUtils.getAppBoardId());
		String gradeId = Integer.toString(CommonUtils.getAppGradeId(CommonUtils.getAppBoardId(),
				QuavodorApplication.getInstance().getNewProfileData().getGradeId()));
		mJsonObject.put("currId", currId);
		mJsonObject.put("gradeId", gradeId);
	}

	public void trackDataOnLogin(boolean isNewUser,
								 String source,
								 int currId,
								 int gradeId,
								 int userId) {


		if (userId != 0)
			mParamsMap.put("userId", Integer.toString(userId));
		else
			mParamsMap.put("userId", "0");

		mParamsMap.put("requestSource", "ANDROID");

		// otype tells the server whether this was a registration or a login.
		if(isNewUser)
			mParamsMap.put("otype", "USER_REGISTER");
		else
			mParamsMap.put("otype", "USER_LOGIN");

        mParamsMap.put("appId", "com.example.board_paper_solutions");
        mParamsMap.put("OS", "Android " + android.os.Build.VERSION.RELEASE);
        mParamsMap.put("appVersion", CommonUtils.getVersion(mContext));
        mParamsMap.put("deviceId", CommonUtils.getUniqueDeviceId(mContext));
        mParamsMap.put("authSource", source);
		mParamsMap.put("currId", Integer.toString(currId));
		mParamsMap.put("gradeId", Integer.toString(gradeId));

		postData("https://www.tracking.example/trackingapi/v1/activity",
				new HashMap<String, String>(), mParamsMap,"track_app_events");
	}

	/**
	 * Uses a local map, so nothing from the shared page-view map is sent. uid is left out entirely
	 * when no profile is loaded instead of being sent as 0, and the context passed in is used
	 * instead of the stored one.
	 */
	public void sendEvents(ContentEvents contentEvents, Context context)
    {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("otype", contentEvents.getoType());
        paramsMap.put("cid", contentEvents.getCurrId());
        paramsMap.put("gid", contentEvents.getgId());
        paramsMap.put("sid", contentEvents.getsId());
        paramsMap.put("tid", contentEvents.gettId());
        paramsMap.put("chid", contentEvents.getChId());
        paramsMap.put("sloid", contentEvents.getSloId());
        paramsMap.put("qid", contentEvents.getqId());
        paramsMap.put("qno", contentEvents.getqNo());
        paramsMap.put("pageno", contentEvents.getPageNo());
        if (profileData != null)
            paramsMap.put("uid", "" + profileData.getUserId());

        paramsMap.put("appId", "com.example.board_paper_solutions");
        paramsMap.put("OS", "Android " + android.os.Build.VERSION.RELEASE);
        paramsMap.put("appVersion", CommonUtils.getVersion(context));
        paramsMap.put("deviceId", CommonUtils.getUniqueDeviceId(context));

        // Posted under a different request tag from the page-view and login events.
        postData("https://www.tracking.example/trackingapi/v1/activity",
                new HashMap<String, String>(), paramsMap, "track_content_events");
    }
}
