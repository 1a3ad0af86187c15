/*
 * ORMLite entity for one board row. AuthManager.saveBoardList deletes the whole table and rewrites
 * it from a list of these, and getBoardList reads them back sorted ascending by displayOrder.
 */
package com.quavodor.school.modules.app_init_auth.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** A board (curriculum) offered at sign-up, table "board". */
@DatabaseTable(tableName = "board")
public class BoardData {

    /**
     * Primary key supplied by the data, not generated, so createOrUpdate with an existing boardId
     * overwrites that row. getGradeData sends these ids as its comma-separated filter.
     */
    @DatabaseField(id = true)
    private int boardId;
    @DatabaseField
    private int displayOrder;
    @DatabaseField
    private int hasBoardPaper;
    @DatabaseField
    private String boardName;
    /**
     * Timestamps are held as long, and the class fixes no unit for them.
     */
    @DatabaseField
    private long created;
    @DatabaseField
    private long modified;

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getHasBoardPaper() {
        return hasBoardPaper;
    }

    public void setHasBoardPaper(int hasBoardPaper) {
        this.hasBoardPaper = hasBoardPaper;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }


}
