/*
 * Builds the URLs and form fields for the content module's server requests: chapter unlocking,
 * bookmarks and live classes. Each request goes to the inherited getData or postData along with
 * the caller's request tag. User and course ids are read from the QuavodorApplication singleton at
 * call time rather than held in fields. Wherever subject, textbook and chapter ids appear, they
 * follow one rule: a value of "", "0" or "-1" counts as absent and is left out of the request.
 */
package com.quavodor.school.modules.content.model.manager;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;

import java.util.HashMap;
import java.util.Map;

public class ContentManager extends Manager {

	private static final String TAG = "ContentManager";

	public ContentManager() {
		super();
	}

	/**
	 * Hands Manager a parser and a response listener; the no-argument constructor supplies
	 * neither.
	 */
	public ContentManager(ApiParser apiParser, OnAPIResponseListener listener) {
		super(apiParser,listener);
	}

/**
	 * This method is used to get the chapter unlock count
	 * 
	 * @param requestTag
	 */
	public void getChapterUnlockCount(String requestTag) {
		NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
		String apiUrl;
		// Reading the user id sits inside the try, so a null profile ends the call here without
		// any request being sent.
		try {
			apiUrl = "https://www.studyportal.example/mobileapi/unlock_content/"
					+ data.getUserId() + "?entity=mobile&course_id="
					+ QuavodorApplication.getInstance().getCourseId();
			getData(apiUrl, null, requestTag);
		} catch (Exception e) {

		}
	}

	/**
	 * This method is used to unlock a chapter with course Id
	 * 
	 * @param requestTag
	 */
	public void unlockChapter(String requestTag, String subject_id,
			String textbook_id, String chapter_id) {
		NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();

		String apiUrl;
		try {
			apiUrl = "https://www.studyportal.example/mobileapi/unlock_content/"
					+ data.getUserId() + "?entity=mobile";

			// Unlike the count query, the course id travels in the POST body, along with board,
			// grade and the three ids of the chapter to unlock.
			Map<String, String> map = new HashMap<String, String>();
			map.put("course_id", QuavodorApplication.getInstance().getCourseId());
			map.put("board_id", String.valueOf(data.getBoardId()));
			map.put("grade_id", String.valueOf(data.getGradeId()));
			map.put("subject_id", subject_id);
			map.put("textbook_id", textbook_id);
			map.put("chapter_id", chapter_id);
			postData(apiUrl, null, map, requestTag);
		} catch (Exception e) {
		}
	}

	public void bookmarkContent(String requestTag, int contentType,
			int contentId, String subjectId, String textbookId,
			String chapterId, int sloId, boolean isBookmarked) {
		Map<String, String> map = new HashMap<String, String>();
		// The flag pair is the reverse of the current state: an item already bookmarked (true)
		// sends bm=-1, ubm=1, and an unbookmarked one sends bm=1, ubm=-1.
		if (isBookmarked) {
			map.put("bm", "-1");
			map.put("ubm", "1");
		} else {
			map.put("bm", "1");
			map.put("ubm", "-1");
		}
		map.put("activity", "bookmark_content");
		map.put("contentId", contentId + "");
		map.put("contentType", contentType + "");
		map.put("userId", QuavodorApplication.getInstance()
				.getNewProfileData().getUserId() + "");
		map.put("courseId", QuavodorApplication.getInstance().getCourseId());
		// All three string ids must be non-null, since equals is called on them outside any try;
		// e.g. subjectId "0" leaves subjectId out, while textbookId "12" is sent.
		if (!subjectId.equals("") && !subjectId.equals("0")
				&& !subjectId.equals("-1")) {
			map.put("subjectId", subjectId);
		}
		if (!textbookId.equals("") && !textbookId.equals("0")
				&& !textbookId.equals("-1")) {
			map.put("textbookId", textbookId);
		}
		if (!chapterId.equals("") && !chapterId.equals("0")
				&& !chapterId.equals("-1")) {
			map.put("chapterId", chapterId);
		}
		// For sloId, 0 and -1 mean none, so sloId=0 adds no key.
		if (!(sloId == 0 || sloId == -1)) {
			map.put("sloId", sloId + "");
		}
		postData("https://www.studyportal.example/trackingapi/v1/rate_content", null, map,
				requestTag);

	}

	public void getLiveClassData(String classId, String requestTag) {
		// based on classId
		String apiUrl;
		// Filters classes by the current course and by con_class_id, and asks for the details
		// projection.
		apiUrl = "https://www.studyportal.example/etutorapi/v1/"
				+ "classes/?projection=details&filter[course_id]="
				+ QuavodorApplication.getInstance().getCourseId()
				+ "&filter[con_class_id]=" + classId;
		getData(apiUrl, null, requestTag);
	}

	public void getLiveClassTeacherProfile(String teacherId, String requestTag) {
		String apiUrl;
		apiUrl = "https://www.studyportal.example/etutorapi/v1/professors/" + teacherId;
		getData(apiUrl, null, requestTag);
	}

	public void getBookMarkedContent(String requestTag, int contentType,
			String subjectId, String textbookId, String chapterId, String sloId) {
		String apiUrl;
		try {
			// Queries the same rate_content endpoint that bookmarkContent posts to, filtered to
			// bookmark_content rows for this user, course and content type.
			apiUrl = "https://www.studyportal.example/trackingapi/v1/rate_content" + "?filters[otype]=bookmark_content&filters[user_id]="
					+ QuavodorApplication.getInstance().getNewProfileData()
							.getUserId() + "&filters[courseId]="
					+ QuavodorApplication.getInstance().getCourseId()
					+ "&filters[contentType]=" + contentType;
			if (!subjectId.equals("") && !subjectId.equals("0")
					&& !subjectId.equals("-1")) {
				apiUrl += "&filters[subjectId]=" + subjectId;
			}
			if (!textbookId.equals("") && !textbookId.equals("0")
					&& !textbookId.equals("-1")) {
				apiUrl += "&filters[textbookId]=" + textbookId;
			}
			if (!chapterId.equals("") && !chapterId.equals("0")
					&& !chapterId.equals("-1")) {
				apiUrl += "&filters[chapterId]=" + chapterId;
			}
			// sloId is only checked against the empty string, so "0" or "-1" is still sent as a
			// filter, unlike the other ids.
			if (!sloId.equals("")) {
				apiUrl += "&filters[sloId]=" + sloId;
			}
			getData(apiUrl, null, requestTag);
		} catch (Exception e) {

		}
	}
	/**
	 * Narrows the bookmark lookup to one subject and, when contentId is non-empty, to a single
	 * content id; e.g. subjectId "-1" with contentId "88" yields only the id filter.
	 */
	public void getBookMarkedQuestionsStatus(String requestTag, int contentType,
			String subjectId, String contentId) {
		String apiUrl;
		try {
			apiUrl = "https://www.studyportal.example/trackingapi/v1/rate_content" + "?filters[otype]=bookmark_content&filters[user_id]="
					+ QuavodorApplication.getInstance().getNewProfileData()
							.getUserId() + "&filters[courseId]="
					+ QuavodorApplication.getInstance().getCourseId()
					+ "&filters[contentType]=" + contentType;
			if (!subjectId.equals("") && !subjectId.equals("0")
					&& !subjectId.equals("-1")) {
				apiUrl += "&filters[subjectId]=" + subjectId;
			}
			if (!contentId.equals("")) {
				apiUrl += "&filters[id]=" + contentId;
			}
			getData(apiUrl, null, requestTag);
		} catch (Exception e) {

		}
	}
}
