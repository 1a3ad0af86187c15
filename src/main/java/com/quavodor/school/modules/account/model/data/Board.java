/*
 * Serializable board with its id, name and grades. SaveBoardGradeData writes a list of these whole
 * to the device.
 */
package com.quavodor.school.modules.account.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A board (curriculum) with the grades it offers. */
public class Board implements Serializable {

    private int id;
    private String name;
    /**
     * Starts as an empty list, so a new board's getGradeList is not null, though setGradeList can
     * still store null.
     */
    private List<Grade> gradeList = new ArrayList<Grade>();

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

    public List<Grade> getGradeList() {
        return gradeList;
    }

    public void setGradeList(List<Grade> gradeList) {
        this.gradeList = gradeList;
    }


}
