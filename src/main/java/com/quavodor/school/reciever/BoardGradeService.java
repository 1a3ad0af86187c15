package com.quavodor.school.reciever;

import android.app.IntentService;
import android.content.Intent;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.SaveBoardGradeData;
import com.quavodor.school.modules.account.model.data.Board;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BoardGradeService extends IntentService implements OnAPIResponseListener {

	public BoardGradeService() {
		super("BoardGradeService");
	}

	public BoardGradeService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		getBoardGradeData();
	}
	private void getBoardGradeData() {
		UserApiParser curriculumData= new UserApiParser();
		new AccountManager(curriculumData, this).getCurriculumData("get_curriculum_ids");

	}

	@Override
	public void onAPIResponse(AppData result, String typeFlag) {
		if(result != null && result.isSucceeded()) {
			switch (typeFlag) {
				case "get_curriculum_ids":
					ArrayList<Board> currentBoards = (ArrayList<Board>) result.getData();
					if(currentBoards == null)
						return;

					QuavodorApplication.getInstance().setCurrentBoardList(currentBoards);
					UserApiParser gradeData=new UserApiParser();
					new AccountManager(gradeData,this).getGradesData(getCommaSepCurrIds(currentBoards), "grade_data_tag");
					break;
				case "grade_data_tag":
					ArrayList currentGrades = (ArrayList) result.getData();
					if(currentGrades == null)
						return;
					SaveBoardGradeData.writeBoardGradeData(QuavodorApplication.getInstance().getApplicationContext(),currentGrades);
					break;

			}

		}

	}

	private String getCommaSepCurrIds(List<Board> currentBoard){
		String commaSepIds = "";
		for (int i = 0; i < currentBoard.size(); i++) {
			if (i == (currentBoard.size() - 1)) {
				commaSepIds += currentBoard.get(i).getId();
			} else {
				commaSepIds += currentBoard.get(i).getId() + ",";
			}
		}
		return commaSepIds;
	}

	@Override
	public void onInternalServerError(String message, String flag) {

	}

	@Override
	public void onAPIParsingException(JSONException ex, String flag) {

	}

}
