package com.quavodor.school.dashboard.feed.utils;

/**
 * One content view to track: object type and the curriculum, grade, subject, textbook, chapter,
 * slo, question and page it belongs to.
 */
public class ContentEvents {

    private String oType, currId, gId, sId, tId, chId, sloId, qId, qNo, pageNo;

    public String getoType() {
        return oType;
    }

    public String getCurrId() {
        return currId;
    }

    public String getgId() {
        return gId;
    }

    public String getsId() {
        return sId;
    }

    public String gettId() {
        return tId;
    }

    public String getChId() {
        return chId;
    }

    public String getSloId() {
        return sloId;
    }

    public String getqId() {
        return qId;
    }

    public String getqNo() {
        return qNo;
    }

    public String getPageNo() {
        return pageNo;
    }
}
