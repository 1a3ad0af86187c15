/*
 * Maps one row of the ORMLite "textbook" table, linked to its subject by subjectId plus courseId,
 * with an in-memory chapter list that AccountManager fills from the "Chapter" table and writes
 * back in saveSubjects.
 */
package com.quavodor.school.modules.account.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A textbook of a subject, table "textbook". */
@DatabaseTable(tableName = "textbook")
public class TextbookData implements Serializable {

    /**
     * Generated row key; chapters are tied to textbookId, not to this value.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Chapter rows carry this value as chapterTextbookId, and saveSubjects deletes and
     * fillTextbooks reads chapters by it.
     */
    @DatabaseField
    private int textbookId;
    @DatabaseField
    private int subjectId;
    @DatabaseField
    private int hasCurr;
    /**
     * A value of 1 sends the book to the subject's solutions list in fillTextbooks; any other
     * value puts it in the plain textbook list.
     */
    @DatabaseField
    private int isSolution;
    @DatabaseField
    private int displayOrder;
    @DatabaseField
    private String name;
    @DatabaseField
    private String courseId;
    @DatabaseField
    private String imageUrl;
    /**
     * Transient, so Java serialization skips it, and a deserialized textbook has null here because
     * its field initializers do not run then; rows loaded by ORMLite start with an empty list.
     */
    private transient List<ChapterData> chapterList = new ArrayList<ChapterData>();

    public int getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(int textbookId) {
        this.textbookId = textbookId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getHasCurr() {
        return hasCurr;
    }

    public void setHasCurr(int hasCurr) {
        this.hasCurr = hasCurr;
    }

    public int getIsSolution() {
        return isSolution;
    }

    public void setIsSolution(int isSolution) {
        this.isSolution = isSolution;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<ChapterData> getChapterList() {
        return chapterList;
    }

    public void setChapterList(List<ChapterData> chapterList) {
        this.chapterList = chapterList;
    }


}
