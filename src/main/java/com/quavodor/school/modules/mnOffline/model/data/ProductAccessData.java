package com.quavodor.school.modules.mnOffline.model.data;

import java.io.Serializable;

/**
 * One course that a stored offline product gives access to.
 */
public class ProductAccessData implements Serializable {

    private int courseId;

    public ProductAccessData(int courseId) {
        this.courseId = courseId;
    }

    public int getCourseId() {
        return courseId;
    }
}
