package com.quavodor.school.modules.search.model.data;

import java.io.Serializable;

/** A grade name of a paid (foundation) curriculum. */
public class Grade implements Serializable {

    private String gradeName;

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }


}
