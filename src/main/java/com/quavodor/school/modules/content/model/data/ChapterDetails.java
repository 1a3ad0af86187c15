package com.quavodor.school.modules.content.model.data;

import java.io.Serializable;

/** Where an SLO sits in one chapter: the chapter id and the SLO's flow (order) there. */
public class ChapterDetails implements Serializable {

    private String chapterId;
    private String flow;

    public ChapterDetails(String chapterId, String flow) {
        this.chapterId = chapterId;
        this.flow = flow;
    }

    public String getFlow() {
        return flow;
    }
}
