/*
 * Serves the study module by fetching SLOs, revision notes, learning pieces, videos and topic-test
 * questions over the network. It also reads and updates chapter rows in the local database and
 * reports lesson and topic-test progress. The two progress senders copy their arguments into
 * instance fields and then call sendDataToServer, which reads those fields back. Those fields are
 * therefore shared state, and a later call on the same instance overwrites an earlier one's
 * values. When connected, progress is written to the local lesson-progress table and posted; when
 * offline, the same parameters are saved as JSON with a URL.
 */
package com.quavodor.school.modules.content.model.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.data.LPProgressSendStatusDataNew;
import com.quavodor.school.data.LessonProgressDataNew;
import com.quavodor.school.db.LessonProgressDao;
import com.quavodor.school.db.LessonProgressUrlSaveDao;
import com.quavodor.school.modules.account.model.data.ChapterData;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.utils.NetworkUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StudyModuleManager extends Manager {

	private int mSubjectId;
	private int mTextbookId;
	private int mChapterId;
	private int mLessonId;
	private int mStatus;
	private Context mContext;
	/**
	 * True for a topic-test send; it fills topicTestResult with mCorrectCount and skips the lesson
	 * count on the local record.
	 */
	private boolean hasLessonTest = false;
	/**
	 * Set only by sendTopicTestProgressDataInSlo and read only while hasLessonTest is true.
	 */
	private int mCorrectCount;
	/**
	 * Only sendLessonProgressDataToServer sets this. A topic-test send posts the value from the
	 * previous lesson send, or 0 on a new instance, but does not store it.
	 */
	private int mNoOfLessons;
	

	public StudyModuleManager(Dao dao) {
		super(dao);
	}
	public StudyModuleManager(){
		super();
	}
	public StudyModuleManager(ApiParser apiParser,OnAPIResponseListener listener) {
		super(apiParser,listener);
	}
	
	public void fetchSlosData(int chapterId,String requestTag){
		// Asks only for active SLOs of the chapter, with just the id, flow, chapter and
		// question-count fields projected.
		String url = "https://www.studyportal.example/contentapi/v1/" + "slos?filters[chapterId]="+chapterId+"&filters[isActive]=1&projection=id,chapterDetails.flow,chapterDetails.chapterId,noOfLogInQuestion,noOfLogedOutQuestion";
		getData(url, null,requestTag);
	}
	
	public void fetchRevNotesContent(Context context,int chapterId,int subjectId,int gradeId,int curriculumId,int textbookId,String requestTag){
		String url = "https://www.studyportal.example/contentapi/v1/" + "study_material?entity=revision_notes&filters[chapter_id]="+chapterId+"&filters[textbookId]="+textbookId+"&filters[curriculum_id]="+curriculumId
				+"&filters[grade_id]="+gradeId+"&filters[subject_id]="+subjectId+"&filters[rn_is_active]=1&mn=1";
		getData(url, null,requestTag);
		
	}
	
	/**
	 * Reads the chapter rows of one textbook from the local Chapter table in flow order and maps
	 * each row by position onto a ChapterData.
	 */
	public List<ChapterData> getChapters(int textbookId) {

		String chapterId;
		String chapterName;
		String hasChapterTest;
		String hasRevisionNotes;
		String hasAccess;
		String hasLp;
		String hasCurr;
		String isFree;
		String chapterNo;
		String numberOfLessons;
		int hasBoardPaperQuestion ;
		int hasSolvedPaperQuestion ;
		String noOfWrittenTest;
		String noOfMCQTest;
		String imageUrl;
		List<ChapterData> list = new ArrayList<ChapterData>();
		try {
			// Grouping by chapterId collapses duplicates to one row per chapter. The column order
			// here fixes the resultArray indexes read below, so adding or moving a column means
			// renumbering them.
			String query = "SELECT c.chapterId, " + "chapterName, "
					+ "hasChapterTest, " + "hasRevisionNotes, " + "hasAccess, "
					+ "hasLp, " + "hasCurr, " + "isFree, " + "chapterNo, "
					+ "numberOfLessons," + "noOfWrittenTest,"
					+ "noOfMCQTest," 
					+ "imageUrl,hasBoardPaperQuestion,hasSolvedPaperQuestion "
					+ "FROM " + "Chapter c " + "WHERE "								
					+ "c.chapterTextbookId =" + textbookId
					+ " group by chapterId order by flow ";

			GenericRawResults<String[]> rawResults = getHelper()
					.getChapterDao().queryRaw(query);
			for (String[] resultArray : rawResults.getResults()) {
				ChapterData chapterData = new ChapterData();
				chapterId = resultArray[0];
				// Integer.parseInt throws NumberFormatException on a null or non-numeric value,
				// which the SQLException catch does not handle, so columns 0 and 2 to 11 must hold
				// numbers.
				chapterData.setChapterId(Integer.parseInt(chapterId));
				chapterName = resultArray[1];
				chapterData.setChapterName(chapterName);
				hasChapterTest = resultArray[2];
				chapterData
						.setHasChapterTest(Integer.parseInt(hasChapterTest));
				hasRevisionNotes = resultArray[3];
				chapterData.setHasRevisionNotes(Integer
						.parseInt(hasRevisionNotes));
				hasAccess = resultArray[4];
				chapterData.setHasAccess(Integer.parseInt(hasAccess));
				hasLp = resultArray[5];
				chapterData.setHasLp(Integer.parseInt(hasLp));
				hasCurr = resultArray[6];
				chapterData.setHasCurr(Integer.parseInt(hasCurr));
				isFree = resultArray[7];
				chapterData.setIsFree(Integer.parseInt(isFree));
				chapterNo = resultArray[8];
				chapterData.setChapterNo(Integer.parseInt(chapterNo));
				numberOfLessons = resultArray[9];
				chapterData
						.setNumberOfLessons(Integer.parseInt(numberOfLessons));
				noOfWrittenTest = resultArray[10];
				chapterData.setNoOfWrittenTest(Integer
						.parseInt(noOfWrittenTest));
				noOfMCQTest = resultArray[11];
				chapterData.setNoOfMCQTest(Integer.parseInt(noOfMCQTest));
				imageUrl = resultArray[12];
				chapterData.setImageUrl(imageUrl);
				hasBoardPaperQuestion = Utils.parseInt(resultArray[13],0);
				chapterData.setHasBoardPaperQuestion(hasBoardPaperQuestion);
				hasSolvedPaperQuestion = Utils.parseInt(resultArray[14], 0);
				chapterData.setHasSolvedPaperQuestion(hasSolvedPaperQuestion);
				list.add(chapterData);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	public void updateChapterAccess(int textbookId, int chapterId, int hasAccess) {
		try {
			// Changes only hasAccess, and only on the row matching both textbook and chapter; e.g.
			// textbook 7, chapter 12, access 1 touches that one chapter even if a chapter 12
			// exists in another textbook.
			UpdateBuilder<ChapterData, Integer> updateBuilder = getHelper().getChapterDao().updateBuilder();
			updateBuilder.updateColumnValue("hasAccess", hasAccess);
			updateBuilder.where().eq("chapterTextbookId", textbookId).and().eq("chapterId", chapterId);
			updateBuilder.update();
        } catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reports lesson progress: it clears hasLessonTest so topicTestResult goes empty, and stores
	 * noOfLessons for both the post and the local record.
	 */
	public void sendLessonProgressDataToServer(Context context, int mSubjectId, int mTextbookId, int mChapterId, int mLessionId, int mStatus , int noOfLessons){
		this.mContext = context;
		this.mSubjectId = mSubjectId;
		this.mTextbookId = mTextbookId;
		this.mChapterId = mChapterId;
		this.mLessonId = mLessionId;
		this.mStatus = mStatus;
		this.hasLessonTest = false;
		this.mNoOfLessons = noOfLessons;
		// Must follow the field assignments, since sendDataToServer takes all its values from
		// them.
		sendDataToServer();
	}

	/**
	 * Reports a topic-test result for an SLO, and it does not set the lesson count on the local
	 * record.
	 */
	public void sendTopicTestProgressDataInSlo(Context mContext, int mSubjectId, int mTextbookId, int mChapterId, int mLessionId, int mStatus, int correctCount){
		this.mContext = mContext;
		this.mSubjectId = mSubjectId;
		this.mTextbookId = mTextbookId;
		this.mChapterId = mChapterId;
		this.mLessonId = mLessionId;
		this.mStatus = mStatus;
		this.mCorrectCount = correctCount;
		this.hasLessonTest = true;
		sendDataToServer();
	}
	
	// Posts the progress when online, otherwise stores the request for a later send
	private void sendDataToServer(){

		NewProfileData data = QuavodorApplication.getInstance()
				.getNewProfileData();
		String lessonTestResult = hasLessonTest ? "" + mCorrectCount : "";
		// Joins the profile's board and grade with the four ids, dash-separated with a trailing
		// dash; e.g. board 1, grade 10, subject 3, textbook 7, chapter 12, lesson 45 gives
		// "1-10-3-7-12-45-".
		String urlData = data.getBoardId() + "-" + data.getGradeId() + "-"
				+ mSubjectId + "-" + mTextbookId + "-" + mChapterId + "-"
				+ mLessonId + "-";

		Map<String, String> params = new HashMap<String, String>();
		// topicTestResult carries the correct count for a topic test and is empty otherwise.
		params.put("testObjData[topicTestResult]", lessonTestResult);
		params.put("urlData", urlData);
		params.put("status", "" + this.mStatus);
		params.put("lessons", "" + this.mNoOfLessons);
		params.put("userId", "" + data.getUserId());

		// The connection check uses the context stored by the last progress call.
		if (NetworkUtils.isConnected(mContext)) {
			LessonProgressDataNew lessonProgressData = new LessonProgressDataNew();
			lessonProgressData.setSubjectId(mSubjectId);
			lessonProgressData.setTextbookId(mTextbookId);
			lessonProgressData.setChapterId(mChapterId);
			lessonProgressData.setLessonId(mLessonId);
			lessonProgressData.setStatus(mStatus);
			if (!hasLessonTest) {
				lessonProgressData.setNoOfLessons(mNoOfLessons);
			}
			LessonProgressDao lessonProgressDao = new LessonProgressDao();
			// The local record is updated before the post and regardless of its result.
			lessonProgressDao.update(lessonProgressData);
			// An empty request tag is passed here, unlike the other requests in this class.
			postData("https://www.studyportal.example/contentapi/v1/content_consumption?entity=study_material",
					null, params, "");
			
		} else {
			LPProgressSendStatusDataNew data_ = new LPProgressSendStatusDataNew();
			data_.setMnUserId(data.getUserId());
			data_.setChapterId(mChapterId);
			data_.setSubjectId(mSubjectId);
			data_.setLessonId(mLessonId);
			data_.setTextbookId(mTextbookId);
			// The same params map is stored as a JSON string, matching the body the online branch
			// would post.
			data_.setPostParamJson(new JSONObject(params).toString());
			data_.setUrl("https://www.studyportal.example/contentapi/v1/content_consumption?entity=study_material" + "/"
					+ mLessonId);
			new LessonProgressUrlSaveDao().add(data_);
		}
	
	}
	
	/**
	 * Sends an empty, non-null parameter map, where the other GET calls pass null.
	 */
	public void getLessionProgressDataFromServer(String url, String requestTag)
	{
		Map<String, String> map = new HashMap<String, String>();
		getData(url, map, requestTag);
	}
	
	public void fetchStudyMaterialHtmlContent(String sloId, String chapterId, String textbookId, String requestTag){
		String url = "https://www.studyportal.example/contentapi/v1/" +"study_material?entity=learning_piece&filters[slo_id]="+sloId+"&filters[is_active]=1&filters[chapterId]="+ chapterId + "&filters[textbookId]=" + textbookId+"&mn=1" ;
		getData(url, null, requestTag);
		
	}
	
	public void fetchStudyContentVideos(String videoId , String requestTag){
		String url = "https://www.studyportal.example/contentapi/v1/" + "study_material?entity=fat_video&filters[video_id]="+videoId;
		getData(url, null, requestTag);
	}
	
	public void fetchTopicTest(Integer SloId , String requestTag){
		String url = "https://www.studyportal.example/contentapi/v1/" + "question?filters[featureId]=1&filters[sloId]="+SloId+"&filters[isActive]=1&filters[mapIsActive]=1&limit=5";
		getData(url, null, requestTag);
	}

	public void sendLPDataToServer(Map<String, String> map, String requestTag) {
		// A null map returns without any request; an empty map is still posted.
		if (map == null) {
			return;
		}
		postData("https://www.studyportal.example/contentapi/v1/content_consumption?entity=study_material",
				null, map, requestTag);
	}
	/**
	 * Posts time spent on one SLO under the fixed tag time_spend_on_slo, so replies carry that tag
	 * whatever the caller; totalTimeSpent is sent as given.
	 */
	public void sendTimeSpentOnSlo(int subjectId, int textbookId, int chapterId, int sloId, String totalTimeSpent){
		Map<String, String> postData = new HashMap<String, String>();
		
		postData.put("params[subjectId]", "" + subjectId);
		postData.put("params[textbookId]", "" + textbookId);
		postData.put("params[chapterId]", "" + chapterId);
		postData.put("params[sloId]", "" + sloId);
		postData.put("totalTimeSpend", totalTimeSpent);
		// The profile's board id is sent under the curriculum key.
		postData.put("userDetails[currriculum_id]", "" + QuavodorApplication.getInstance().getNewProfileData().getBoardId());
		postData.put("userDetails[grade_id]", "" + QuavodorApplication.getInstance().getNewProfileData().getGradeId());
		postData.put("userDetails[uid]", ""   + QuavodorApplication.getInstance().getNewProfileData().getUserId());
		
		postData("https://www.studyportal.example/contentapi/v1/content_consumption?entity=study_material",
				null, postData, "time_spend_on_slo");
	}

}
