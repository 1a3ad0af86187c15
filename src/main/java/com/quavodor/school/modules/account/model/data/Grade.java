package com.quavodor.school.modules.account.model.data;

import java.io.Serializable;

/** A grade of a board, as the grade list of {@link Board}. */
public class Grade implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
