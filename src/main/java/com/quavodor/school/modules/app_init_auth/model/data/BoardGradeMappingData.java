/*
 * Join row pairing one boardId with one gradeId. AuthManager.getGradeList selects rows by boardId
 * and looks each gradeId up in the grade table.
 */
package com.quavodor.school.modules.app_init_auth.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** Which grade a board offers, table "board_grade_mapping". */
@DatabaseTable(tableName = "board_grade_mapping")
public class BoardGradeMappingData {

    /**
     * Generated key with no getter, so only ORMLite ever sets it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int boardId;
    @DatabaseField
    private int gradeId;

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }


}
