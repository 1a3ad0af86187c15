/*
 * Builds request parameter maps for the ask-and-answer feature and hands each one, with the
 * caller's tag, to the inherited postData, getData or uploadFiles. Each request method only
 * assembles inputs and sends at most one request; postFilterList chooses between two endpoints.
 * The list requests share a convention: numeric flags are sent as the string "1" to switch on
 * parts of the response, and paging uses offset and limit strings read from a Bundle. The user
 * identity comes from Utils.getUserId or from the application's profile data. The class keeps no
 * fields of its own between calls.
 */
package com.quavodor.school.modules.askandanswer.model.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.askandanswer.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AskAnswerManager extends Manager {

	public AskAnswerManager(ApiParser apiParser,
							OnAPIResponseListener apiResponseListener) {
		super(apiParser, apiResponseListener);

	}

	public AskAnswerManager() {
		super();
	}

	/**
	 * Reads curriculumId, gradeId, offset and limit from the Bundle as strings. A missing key
	 * becomes a null map value rather than an error, because Bundle.getString returns null for it.
	 */
	public void AskandAnswerQuestionList(String callerTag, Bundle args) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("curriculumId", args.getString("curriculumId"));
		parameters.put("gradeId", args.getString("gradeId"));
		parameters.put("expertQuestionList", String.valueOf(1));
		parameters.put("userDetailFlag", String.valueOf(1));
		parameters.put("expertAnswerQuestionList", String.valueOf(1));
		parameters.put("pagingFlag", String.valueOf(1));
		parameters.put("offset", args.getString("offset"));
		parameters.put("limit", args.getString("limit"));
		postData(CommonConstants.MN_ASKANDANSWER_QUESTION_ANSWERLIST, null, parameters, callerTag);
	}

	/**
	 * Uses the same endpoint and paging as AskandAnswerQuestionList, but curriculumId is fixed at
	 * "0", so only gradeId comes from the caller. It also adds the current user id from Utils.
	 */
	public void AsknAnswerRecommendedList(String callerTag, Bundle args) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("curriculumId", "0");
		parameters.put("gradeId", args.getString("gradeId"));
		parameters.put("recommendedQuestionList", String.valueOf(1));
		parameters.put("userDetailFlag", String.valueOf(1));
		parameters.put("pagingFlag", String.valueOf(1));
		parameters.put("offset", args.getString("offset"));
		parameters.put("limit", args.getString("limit"));
		parameters.put(CommonConstants.USER_ID, Utils.getUserId());
		postData(CommonConstants.MN_ASKANDANSWER_QUESTION_ANSWERLIST, null, parameters, callerTag);
	}

	public void getSubjects(String callerTag, String curriculumId, String gradeId) {
		// curriculumId and gradeId are concatenated straight into the path as segments, so "2" and
		// "7" make a path ending in /2/7/1. This is a GET through getData with no parameter map.
		String API_V2 = "https://www.edu-portal.example/mnapi/json/get_subject_textbook_chapter_details/"+ curriculumId + "/"+ gradeId + "/1";
		getData(API_V2, null, callerTag);
	}

	public void postFilterList(String callerTag, Bundle args) {
		// The array must hold at least four ints, read by position as curriculum, grade, subject
		// and chapter ids. A shorter array throws ArrayIndexOutOfBoundsException, and a missing
		// one throws NullPointerException.
		int[] paramArrayList = args.getIntArray("ParamArrayList");
		// moduleStatus chooses which extra flags are added below. A null value throws on
		// equalsIgnoreCase.
		String moduleStatus = args.getString("moduleStatus");
		Map<String, String> parameters = new HashMap<String, String>();

		// Only the filter_search branch sets this, so exactly one request leaves the method.
		boolean searchedData = false;

		parameters.put("curriculumId", String.valueOf(paramArrayList[0]));
		parameters.put("gradeId", String.valueOf(paramArrayList[1]));
		parameters.put("subjectId", String.valueOf(paramArrayList[2]));
		parameters.put("chapterId", String.valueOf(paramArrayList[3]));
		parameters.put("userDetailFlag", String.valueOf(1));
		parameters.put(CommonConstants.TOTAL_QUESTIONS, String.valueOf(1));
		parameters.put("pagingFlag", String.valueOf(1));
		// String.valueOf turns a missing limit into the text "null" rather than a null value.
		parameters.put("limit", String.valueOf(args.getString("limit")));
		// The Bundle key here is offSet, while the other list methods read offset.
		parameters.put("offset", args.getString("offSet"));
		
		// Matching ignores case. An unmatched status adds no extra flag, and the base filter
		// parameters go to the question list endpoint unchanged.
		if (moduleStatus.equalsIgnoreCase("expertAnawers")) {
			parameters.put("expertQuestionList", String.valueOf(1));
			parameters.put("expertAnswerQuestionList", String.valueOf(1));

		} else if (moduleStatus.equalsIgnoreCase("openQuestions")) {
			parameters.put(CommonConstants.ANSWERABLE_QUESTION_LIST, String.valueOf(1));

		} else if (moduleStatus.equalsIgnoreCase("recommendedQuestions")) {
			parameters.put("recommendedQuestionList", String.valueOf(1));
			parameters.put(CommonConstants.USER_ID, Utils.getUserId());

		} else  if (moduleStatus.equalsIgnoreCase("filter_search"))  {
			// The search branch reuses every filter parameter built above and only adds the
			// keyword.
			parameters.put(CommonConstants.KEYWORD, String.valueOf(args.getString("keyWord")));
			postData(CommonConstants.MN_ASKANDANSWER_SEARCH_LIST, null, parameters, callerTag);
			searchedData = true;
		}
		
		// search requests are already sent to the search endpoint above
		if (!searchedData){
			postData(CommonConstants.MN_ASKANDANSWER_QUESTION_ANSWERLIST, null, parameters,callerTag);
		}
		}

	/**
	 * Sets the answerable, expert question and total questions flags together and posts them to
	 * the question list endpoint, paged by offset and limit from the Bundle.
	 */
	public void postOpenQuestionList(String callerTag, Bundle args) {
		Map<String, String> parameters = new HashMap<String, String>();

		parameters.put("curriculumId", args.getString("curriculumId"));
		parameters.put("gradeId", args.getString("gradeId"));
		parameters.put("userDetailFlag", String.valueOf(1));
		parameters.put(CommonConstants.TOTAL_QUESTIONS, String.valueOf(1));
		parameters.put("pagingFlag", String.valueOf(1));
		parameters.put("offset", args.getString("offset"));
		parameters.put("limit", args.getString("limit"));
		parameters.put(CommonConstants.ANSWERABLE_QUESTION_LIST, String.valueOf(1));
		parameters.put("expertQuestionList", String.valueOf(1));

		postData(CommonConstants.MN_ASKANDANSWER_QUESTION_ANSWERLIST, null, parameters,callerTag);
	}


	/**
	 * Offset and limit arrive here as ints rather than Bundle strings. A null searchTerm is sent
	 * as the text "null" through String.valueOf.
	 */
	public void searchAskAnswer(String callerTag, int offSet, int limit,
			String searchTerm, HashMap<String, File> files, String source) {

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("userDetailFlag", String.valueOf(1));
		parameters.put("offset", String.valueOf(offSet));
		parameters.put("limit", String.valueOf(limit));
		parameters.put(CommonConstants.KEYWORD, String.valueOf(searchTerm));
		parameters.put("source", source);
		// With at least one file, the same parameters go through uploadFiles. A null or empty map
		// falls back to a plain postData.
		if (files != null && files.size() > 0) {
			uploadFiles(CommonConstants.MN_ASKANDANSWER_SEARCH_LIST, null, parameters, files,callerTag);
		} else {
			postData(CommonConstants.MN_ASKANDANSWER_SEARCH_LIST, null, parameters, callerTag);
		}
		
		// This log line runs after the request on either branch.
		MLog.d("ApiParser", "callSearchApiResponse");
	}

	public void instantSearchAskAnswer(String callerTag, int offSet, int limit,
			String searchTerm) {
		MLog.d("ApiParser", "callSearchApiResponse");
		// The term is form-encoded as UTF-8, so "cell wall?" becomes "cell+wall%3F". The
		// truncation length is fixed at 45.
		try {
			getData("https://www.edu-portal.example/askanswerapi/v1/getSearchResultForInstantSearch/?searchterm="+URLEncoder.encode(searchTerm, "UTF-8")+"&truncationLength=45", null, callerTag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always goes through uploadFiles, even when files is null or empty; searchAskAnswer checks
	 * first. questionId is turned into text by concatenation, so 42 becomes "42".
	 */
	public void addUserAnswer(String callerTag, int questionId, String html,HashMap<String, File> files) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("questionId",  questionId+"");
		parameters.put("html", html);
		parameters.put("userId", Utils.getUserId());
		uploadFiles("https://www.edu-portal.example/mn_ask_answer/api/putAnswer", null, parameters, files,callerTag);
	}

	/**
	 * Draft and final submissions go to the same putQuestion endpoint but send different
	 * parameters.
	 */
	public void askQuestion(String callerTag, int curriculumId,int gradeId,int textbookId,int questionId ,
							int subjectId , int chapterId ,String html, boolean isEdit,String referer, HashMap<String, File> files, boolean isDraft) {
		Map<String, String> parameters = new HashMap<String, String>();
		// A final submission carries the content ids, referer, html body, user id and paid status,
		// and goes as a multipart upload with the files.
		if(!isDraft) {
			parameters.put("curriculumId", curriculumId+"");
			parameters.put("gradeId", gradeId+"");
			parameters.put("subjectId", subjectId+"");
			parameters.put("textbookId", textbookId+"");
			parameters.put("chapterId", chapterId+"");
			// questionId is added only when editing, so a new question leaves the key out.
			if (isEdit) {
				parameters.put("questionId", ""+questionId);
			}
			parameters.put("referer", referer);
			parameters.put("html", html);
			// The user id and subscription status are read from the application's profile data on
			// each call; getNewProfileData is called three times in this branch.
			parameters.put("userId", QuavodorApplication.getInstance().getNewProfileData().getUserId()+"");
			MLog.d("REASK-QUES  ", QuavodorApplication.getInstance().getNewProfileData().getUserId()+"");
			parameters.put("isPaidUser", QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus()+"");

			uploadFiles("https://www.edu-portal.example/mn_ask_answer/api/putQuestion", null, parameters, files, callerTag);
		}else{
			// A draft sends only the user id and, when editing, the question id, through postData.
			// The html, referer, files and content ids are not sent.
			if (isEdit) {
				parameters.put("questionId", ""+questionId);
			}
			parameters.put("userId", QuavodorApplication.getInstance().getNewProfileData().getUserId()+"");
			postData("https://www.edu-portal.example/mn_ask_answer/api/putQuestion", null, parameters, callerTag);
		}
	}

	public void getQuestionThread(String callerTag, String questionId,String source) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("userDetailFlag", String.valueOf(1));
		parameters.put("isQuesitonLike", String.valueOf(1));
		parameters.put("questionId", questionId);
		// Any non-empty source, whatever its value, sends the literal "SEARCH". A null or empty
		// source leaves the key out.
		if (!TextUtils.isEmpty(source)) {
			parameters.put("source","SEARCH");
		}
		postData("https://www.edu-portal.example/askanswerapi/v1/getAnswersForQuestion", null,parameters,callerTag);
	}

	/**
	 * likeQuestion and likeAnswer both forward unchanged to likeQuestionAnswer. Only the
	 * isQuestion value sent with the request tells the two apart.
	 */
	public void likeQuestion(String callerTag, int id, int rating,String isQuestion) {
		likeQuestionAnswer(callerTag,id, rating,isQuestion);
	}

	public void likeAnswer(String callerTag, int id, int rating,String isQuestion) {
		likeQuestionAnswer(callerTag,id, rating,isQuestion);
	}

	public void likeQuestionAnswer(String callerTag, int id, int rating,String isQuestion) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(CommonConstants.USER_ID, Utils.getUserId());
		// The id goes out as messageId whether it names a question or an answer.
		parameters.put("messageId", String.valueOf(id));
		parameters.put("rating", String.valueOf(rating));
		parameters.put("isQuestion", isQuestion);
		postData(CommonConstants.MN_ASK_LIKE, null, parameters,callerTag);
	}

	public void followQuestion(String callerTag, int id, String hasFollowUp) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(CommonConstants.USER_ID, Utils.getUserId());
		parameters.put("questionId", String.valueOf(id));
		// hasFollowUp is already a String, so String.valueOf only changes a null into the text
		// "null".
		parameters.put("hasFollowUp", String.valueOf(hasFollowUp));
		postData(CommonConstants.FEED_FOLLOW_API,null,parameters,callerTag);
	}

	public void flagQuestionAnswer(String callerTag, String questonId,int flagType, String otherSpecifyText, String isQuestion) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("questionId", questonId);
		parameters.put(CommonConstants.USER_ID, Utils.getUserId());
		parameters.put("isQuestion", isQuestion);
		parameters.put("inappropriateId", String.valueOf(flagType));
		// flag type 3 is "other", which carries free text
		if (flagType == 3) {
			parameters.put("otherSpecifyText", String.valueOf(otherSpecifyText));
		}
		// Other flag types leave the otherSpecifyText key out entirely. expertRatingDownReason, by
		// contrast, always sends it.
		postData(CommonConstants.MN_ASKANDANSWER_FLAG_MARKED,null,parameters,callerTag);

	}

	public void expertRatingDownReason(String callerTag, String answerId,int flagType, String otherSpecifyText) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(CommonConstants.ANSWER_ID, answerId);
		parameters.put(CommonConstants.USER_ID, Utils.getUserId());
		parameters.put("inappropriateId", String.valueOf(flagType));
		// reason 9 is "other", which carries free text
		if (flagType == 9) {
			parameters.put("otherSpecifyText",String.valueOf(otherSpecifyText));
		} else {
			// Every reason other than 9 still sends the key, with an empty string.
			parameters.put("otherSpecifyText","");
		}
		postData(CommonConstants.MN_ASKANDANSWER_EXPERT_RATING_DOWN,null,parameters,callerTag);
	}

	public void myQuestionAnswerData(String callerTag, Bundle args){
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("userDetailFlag", String.valueOf(1));
		parameters.put(CommonConstants.TOTAL_QUESTIONS, String.valueOf(1));
		parameters.put("pagingFlag", String.valueOf(1));
		parameters.put("offset", args.getString("offset"));
		parameters.put("limit", args.getString("limit"));
		// The flag name itself comes from the Bundle's questionStatus value, so the caller chooses
		// which flag is set to "1". A missing value puts a null key into the HashMap.
		parameters.put(args.getString("questionStatus"),String.valueOf(1));
		parameters.put(CommonConstants.USER_ID, Utils.getUserId());
		postData(CommonConstants.MN_ASKANDANSWER_QUESTION_ANSWERLIST,null,parameters,callerTag);	
	}
	
	
	/**
	 * curriculumId is taken from the profile's board id and gradeId from its grade id, not from
	 * caller arguments.
	 */
	public void getAnaSubjects(String callerTag) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("resource", "subjects");
		parameters.put("curriculumId", ""+QuavodorApplication.getInstance().getNewProfileData().getBoardId());
		parameters.put("gradeId", ""+QuavodorApplication.getInstance().getNewProfileData().getGradeId());
		postData("https://www.edu-portal.example/mn_ask_answer/api/getContentMap", null, parameters, callerTag);
	}

	/**
	 * Sends the same content map request as getAnaSubjects, but with resource
	 * textbooksWithChapters and the chosen subjectId added.
	 */
	public void getAnaChapters(String callerTag, int subjectId) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("resource", "textbooksWithChapters");
		parameters.put("curriculumId", ""+QuavodorApplication.getInstance().getNewProfileData().getBoardId());
		parameters.put("gradeId", ""+QuavodorApplication.getInstance().getNewProfileData().getGradeId());
		parameters.put("subjectId", ""+subjectId);
		postData("https://www.edu-portal.example/mn_ask_answer/api/getContentMap", null, parameters, callerTag);
	}

}
