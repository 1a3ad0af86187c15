/*
 * ORMLite entity for one grade row. A grade carries no board id, so which boards offer it is held
 * only in board_grade_mapping.
 */
package com.quavodor.school.modules.app_init_auth.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A grade offered at sign-up, table "grade". */
@DatabaseTable(tableName = "grade")
public class GradeData {

    /**
     * Key supplied by the data. getGradeList finds grades by it with queryForId and skips any
     * mapping row whose gradeId has no row here.
     */
    @DatabaseField(id = true)
    private int gradeId;
    @DatabaseField
    private int hasBoardPaper;
    @DatabaseField
    private String gradeName;
    /**
     * Stored as long, unlike NewProfileData, where created is a String.
     */
    @DatabaseField
    private long created;
    @DatabaseField
    private long modified;

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getHasBoardPaper() {
        return hasBoardPaper;
    }

    public void setHasBoardPaper(int hasBoardPaper) {
        this.hasBoardPaper = hasBoardPaper;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }


}
