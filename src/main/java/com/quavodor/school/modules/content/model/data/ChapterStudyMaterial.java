package com.quavodor.school.modules.content.model.data;

import java.util.ArrayList;
import java.util.List;

/** A chapter's study material: its lessons in flow order. */
public class ChapterStudyMaterial extends QuavodorContent {

    private List<Lesson> lessons = new ArrayList<>();

    public List<Lesson> getLessons() {
        return lessons;
    }

    public void setLessons(List<Lesson> lessons) {
        this.lessons = lessons;
    }
}
