package com.quavodor.school.modules.user.model.data;

import java.io.Serializable;

/** A question of a feed card, shown truncated. */
public class QuestionData implements Serializable {
    private String textTruncated;

    public String getTextTruncated() {
        return textTruncated;
    }
}
