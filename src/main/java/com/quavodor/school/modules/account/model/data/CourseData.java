/*
 * Maps one row of the ORMLite "course" table, keyed by its String course id, with the board and
 * grade it belongs to and a tag string that AccountManager searches for feature markers.
 */
package com.quavodor.school.modules.account.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/** A course (board + grade + product line), table "course". */
@DatabaseTable(tableName = "course")
public class CourseData implements Serializable {

    /**
     * Primary key: queryForId and createOrUpdate look rows up by this value, so saving a course
     * with an existing id replaces that row instead of adding one.
     */
    @DatabaseField(id = true)
    private String courseId;
    @DatabaseField
    private String courseName;
    /**
     * Matched by substring in AccountManager, for example "bookmark", "pre-board" and "#21#"; a
     * null value counts as no tags there.
     */
    @DatabaseField
    private String courseTags;
    @DatabaseField
    private int boardId;
    @DatabaseField
    private int gradeId;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseTags() {
        return courseTags;
    }

    public void setCourseTags(String courseTags) {
        this.courseTags = courseTags;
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
