/*
 * OrmLite row linking one course to the board and grade it belongs to.
 */
package com.quavodor.school.modules.account.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/** Which board and grade a (paid) course belongs to, table "board_grade_course_map". */
@DatabaseTable(tableName = "board_grade_course_map")
public class BordGradeCourseMap implements Serializable {

    /**
     * The course id itself is the table's key, not a generated one. So each course has at most one
     * row, one board and one grade, and the caller must set it before the row is created.
     */
    @DatabaseField(id = true)
    private int courseId;
    @DatabaseField
    private int boardId;
    @DatabaseField
    private int gradeId;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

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
