/*
 * Turns each ask-and-answer response into app data, choosing the branch by the request tag. Like
 * and flag responses are wrapped as raw text before any JSON parsing; every other tag needs a JSON
 * object, whose status 1 means success. Ask and add-answer results come back as AddAsnwerData
 * whatever their status, other failures come back as null, and subjects, chapters, instant search,
 * follow and finally question lists or threads each get their own shape. The constructor used
 * decides which stored fields the like and ask branches hand on.
 */
package com.quavodor.school.modules.askandanswer.model.parser;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.account.model.data.SubjectData;
import com.quavodor.school.modules.askandanswer.model.data.AddAsnwerData;
import com.quavodor.school.modules.askandanswer.model.data.AskAnswerInstantSearch;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.data.LikeUnlikeData;
import com.quavodor.school.modules.askandanswer.utils.InitListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses every ask-and-answer response, chosen by tag. The ask-question constructor keeps what was
 * asked so it can be handed back as the response array; the like constructor keeps the views of
 * the row being rated.
 */
public class AskAnswerParser implements ApiParser {

	/**
	 * Order is curriculumId, gradeId, textbookId, subjectId, chapterId, question, matching the
	 * response array of AddAsnwerData. It is null unless the ask-question constructor was used.
	 */
	private String[] askedValues;
	private int ratingId;
	private String isQuestion;
	private ImageView likedImageView;
	private TextView likedTextView;
	private InitListener initListener;
	private int position;
	private View progressView;
	private ImageView unLikedImageView;
	private TextView helpfullTextView;

	public AskAnswerParser() {
	}

	public AskAnswerParser(int curriculumId, int gradeId, int textbookId, int questionId, int subjectId,
			int chapterId, String question, boolean isRepeat, String action) {
		askedValues = new String[] { String.valueOf(curriculumId), String.valueOf(gradeId),
				String.valueOf(textbookId), String.valueOf(subjectId), String.valueOf(chapterId), question };
	}

	public AskAnswerParser(int msgId, int ratingId, String isQuestion, ImageView likedImageView,
			TextView likedTextView, InitListener initListener, int position, View progressView,
			ImageView unLikedImageView, TextView helpfullTextView) {
		this.ratingId = ratingId;
		this.isQuestion = isQuestion;
		this.likedImageView = likedImageView;
		this.likedTextView = likedTextView;
		this.initListener = initListener;
		this.position = position;
		this.progressView = progressView;
		this.unLikedImageView = unLikedImageView;
		this.helpfullTextView = helpfullTextView;
	}

	@Override
	public AppData parseApiResponse(String response, String tag) throws JSONException {
		// Checked before the JSONObject is built, so a like or flag response need not be JSON and
		// its status is not checked here.
		if ("ASKANSWER_LIKE_UNLIKE_TAG".equals(tag)) {
			return new LikeUnlikeData(response, isQuestion, ratingId, likedImageView, likedTextView,
					initListener, position, progressView, unLikedImageView, helpfullTextView);
		}
		if ("ASKANSWER_FLAG_MARKED_TAG".equals(tag)) {
			return new LikeUnlikeData(response);
		}
		JSONObject root = new JSONObject(response);
		// optInt yields 0 for a missing or non-numeric status, so only an explicit 1 counts as
		// success.
		boolean ok = root.optInt("status") == 1;
		if ("ASKANSWER_EXPERT_RATING_DOWN_TAG".equals(tag)) {
			LikeUnlikeData data = new LikeUnlikeData(response);
			// The data is one fixed word, "success" or "error", chosen from the status alone.
			data.setData(ok ? "success" : "error");
			return data;
		}
		if ("ASKANSWER_ASK_QUESTION_TAG".equals(tag) || "ASKANSWER_ADD_ANSWER_TAG".equals(tag)) {
			// A top-level message wins. On a failure without one, the message inside "error" is
			// used, and optString gives "" when that object has none.
			String message = root.has("message") ? root.getString("message") : null;
			if (!ok && message == null && root.has("error")) {
				message = root.getJSONObject("error").optString("message");
			}
			// Similar questions are parsed whatever the status, so a failed ask can still carry
			// them.
			AskandAnswerInitData similar = root.has("similarQuestions")
					? new Gson().fromJson(root.getJSONObject("similarQuestions").toString(), AskandAnswerInitData.class)
					: null;
			// askedValues is null when the parser was not built with the ask-question constructor.
			return new AddAsnwerData(ok, message, similar, askedValues);
		}
		// A failed list, thread, subject or chapter request reaches the screen as null data,
		// which each screen reports as "no result" or "something went wrong".
		if (!ok) {
			return null;
		}
		if ("ANA_SUBJECT".equals(tag) || "ASK_AND_ANSWER_SUBJECT".equals(tag)) {
			// getJSONArray, getInt and getString throw JSONException on a missing key, which fails
			// the whole response; hideInAskAns falls back to 0 through optInt.
			JSONArray array = root.getJSONArray("subjects");
			List<SubjectData> subjects = new ArrayList<SubjectData>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				SubjectData subject = new SubjectData();
				subject.setSubjectId(item.getInt("subjectId"));
				subject.setName(item.getString("name"));
				subject.setHideInAskAns(item.optInt("hideInAskAns"));
				subjects.add(subject);
			}
			return new AppData().setData(subjects);
		}
		if ("ANA_SUBJECT_TEXTBOOK_CHAPTERS".equals(tag)) {
			JSONArray array = root.getJSONArray("chapters");
			List<ChapterData> chapters = new ArrayList<ChapterData>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				ChapterData chapter = new ChapterData();
				chapter.setChapterId(item.getInt("chapterId"));
				chapter.setChapterName(item.getString("chapterName"));
				// A missing textbookId becomes 0.
				chapter.setChapterTextbookId(item.optInt("textbookId"));
				chapters.add(chapter);
			}
			return new AppData().setData(chapters);
		}
		if ("INSTANT_SEARCH_TAG".equals(tag)) {
			return new Gson().fromJson(response, AskAnswerInstantSearch.class);
		}
		if ("ASKANSWER_FOLLOW_TAG".equals(tag)) {
			// The raw response text is handed on unparsed.
			return new AppData().setData(response);
		}
		// Question lists and the question thread share one shape. An empty list counts as no
		// result, so the screen says so instead of keeping the rows of the previous view.
		AskandAnswerInitData data = new Gson().fromJson(response, AskandAnswerInitData.class);
		// Any tag not matched above ends up here, so an unknown tag is parsed as a question list.
		if (data.getAskandAnswerExpertQuestionData() == null && data.getQuestionList().isEmpty()) {
			return null;
		}
		return data;
	}
}
