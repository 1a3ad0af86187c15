package com.quavodor.school.modules.content.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One lesson (SLO) of a chapter: its HTML, the videos it embeds and its flash questions. */
public class Lesson implements Serializable {

    private int lessonId;
    private String lessonTitle;
    private String lessonHtml;
    private String commaSepVideoIds = "";
    private List<McQuestion> flashTestQuestions = new ArrayList<>();
    private int topicTestsFetched;

    public Lesson(int lessonId, String lessonTitle, String lessonHtml, String commaSepVideoIds) {
        this.lessonId = lessonId;
        this.lessonTitle = lessonTitle;
        this.lessonHtml = lessonHtml;
        this.commaSepVideoIds = commaSepVideoIds;
    }

    public int getLessonId() {
        return lessonId;
    }

    public String getLessonTitle() {
        return lessonTitle;
    }

    public String getLessonHtml() {
        return lessonHtml;
    }

    public void setLessonHtml(String lessonHtml) {
        this.lessonHtml = lessonHtml;
    }

    /** Ids of the videos placed in the HTML with [[VIDEO:id]], comma separated ("" when none). */
    public String getCommaSepVideoIds() {
        return commaSepVideoIds;
    }

    public List<McQuestion> getFlashTestQuestions() {
        return flashTestQuestions;
    }

    public int getTopicTestsFetched() {
        return topicTestsFetched;
    }

    public void setTopicTestsFetched(int topicTestsFetched) {
        this.topicTestsFetched = topicTestsFetched;
    }
}
