package com.quavodor.school.modules.user.model.data;

import java.io.Serializable;

/** A profile theme colour: its name and "#RRGGBB". */
public class Theme implements Serializable {
    private String name;
    private String rgb;

    public String getName() {
        return name;
    }

    public String getRgb() {
        return rgb;
    }
}
