package com.quavodor.school.common;

import android.content.Context;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.account.model.data.Board;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/** Keeps the boards with their grades, as last fetched from the server. */
public class SaveBoardGradeData {

	/** File (in the app's files folder) holding the serialized board list. */
	private static final String FILE_NAME = "board_grade_data";

	/** Makes boards the application's current board list and writes them to the device. */
	public static void writeBoardGradeData(Context context, ArrayList<Board> boards) {
		if (boards == null) {
			return;
		}
		QuavodorApplication.getInstance().setCurrentBoardList(boards);
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(context.getFileStreamPath(FILE_NAME)));
			out.writeObject(boards);
		} catch (IOException e) {
			MLog.e("SaveBoardGradeData", "board/grade data not saved: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
