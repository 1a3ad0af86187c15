/*
 * Requests solution content for a chapter from the server. It asks either for a whole module by a
 * board/grade/subject/textbook/chapter path, or for question material filtered by chapter and
 * textbook.
 */
package com.quavodor.school.modules.content.model.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.utils.NetworkUtils;

public class SolutionManager extends Manager {

	public SolutionManager(ApiParser apiParser, OnAPIResponseListener listener) {
		super(apiParser, listener);
	}

	public SolutionManager(Dao dao) {
		super(dao);

	}

	public void loadSolutionModuleContent(OnAPIResponseListener listener,
			Context context, String requestTag, int subjectId, int textbookId,
			int chapterId, int gradeId, int boardId) {
		String url;
		
		url = "https://www.studyportal.example/mnapi/json/ncert_solutions" + "/" + boardId + "/" + gradeId + "/" + subjectId
				+ "/" + textbookId + "/" + chapterId;
		if (NetworkUtils.isConnected(context)) {
			// Only these two tags fire a request; while connected, any other tag sends nothing and
			// the listener hears nothing.
			if (requestTag.equals("ncert_solutions_content_request")) {
				getData(url, null, requestTag);
			} else if (requestTag.equals("textbook_solutions_content_request")) {
				getData(url, null, requestTag);
			}
		} else{
			// Offline, the listener passed to this call gets the error along with the same tag.
			listener.onInternalServerError("No Internet Access! Please check your network settings and try again.",requestTag);
		}
	}
	
	public void fetchSolutionModuleDataFromNw(Context context,int textbookId, int chapterId,String requestTag) {
		String url = "https://www.studyportal.example/contentapi/v1/" + "study_material?entity=curr_question&filters[chapterId]=" +chapterId+ "&filters[textbookId]=" +textbookId+"&OUTPUT=json";
		getData(url, null, requestTag);
	}
}
