/*
 * Plain Serializable holder for a curriculum name and its grade list, filled through setters and
 * read through getters; both fields are null until set.
 */
package com.quavodor.school.modules.search.model.data;

import java.io.Serializable;
import java.util.List;

/** A paid (foundation) curriculum with its grades, from the profile's subscription details. */
public class Curriculum implements Serializable {

    private String curriculumName;
    /**
     * The list is stored as given and not copied, so later changes the caller makes to it show
     * through getGradeList.
     */
    private List<Grade> gradeList;

    public String getCurriculumName() {
        return curriculumName;
    }

    public void setCurriculumName(String curriculumName) {
        this.curriculumName = curriculumName;
    }

    public List<Grade> getGradeList() {
        return gradeList;
    }

    public void setGradeList(List<Grade> gradeList) {
        this.gradeList = gradeList;
    }


}
