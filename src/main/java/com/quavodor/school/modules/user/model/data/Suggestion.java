/*
 * Gson bean for one suggested friend; the reply's "uid" fills id, and gradeName is set afterwards
 * by setter.
 */
package com.quavodor.school.modules.user.model.data;

import com.google.gson.annotations.SerializedName;

/** A suggested friend. */
public class Suggestion {
    @SerializedName("uid")
    private int id;
    private String gradeName;

    public int getId() {
        return id;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }
}
