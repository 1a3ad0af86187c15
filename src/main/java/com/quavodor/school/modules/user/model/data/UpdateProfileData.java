package com.quavodor.school.modules.user.model.data;

/** The board and class a profile update changes to. */
public class UpdateProfileData {
    private int boardId;
    private int gradeId;

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }
}
