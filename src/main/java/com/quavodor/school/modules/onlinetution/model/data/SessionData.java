/*
 * Holds one class as a value object. The constructor sets all nine fields and only getters follow,
 * so a changed class needs a new instance. Because it is Serializable, it can be put in a Bundle
 * or an Intent extra as a whole.
 */
package com.quavodor.school.modules.onlinetution.model.data;

import java.io.Serializable;

/**
 * One live (online tuition) class. A start time of 2524663800000 (1 Jan 2050) means the class is
 * not scheduled yet.
 */
public class SessionData implements Serializable {

    private int classId;
    private int subjectId;
    private int chapterId;
    private int professorId;
    /**
     * Compare it with the not-scheduled sentinel before showing it as a real date or counting down
     * to it.
     */
    private long startTime;
    /**
     * End of the class in milliseconds. Used as endTime in SessionUtil.isUpcomingOrActiveSession,
     * it counts as still active at the exact end instant, since that check uses <=.
     */
    private long sessionFinishTimeInMilies;
    private boolean isFreeClass;
    private String smapAttendeeUrl;
    private String mnRecordingUrl;

    /**
     * Fields are stored exactly as passed. The URLs may be null, and nothing checks that the
     * finish time comes after the start.
     */
    public SessionData(int classId, int subjectId, int chapterId, int professorId, long startTime,
                       long sessionFinishTimeInMilies, boolean isFreeClass, String smapAttendeeUrl, String mnRecordingUrl) {
        this.classId = classId;
        this.subjectId = subjectId;
        this.chapterId = chapterId;
        this.professorId = professorId;
        this.startTime = startTime;
        this.sessionFinishTimeInMilies = sessionFinishTimeInMilies;
        this.isFreeClass = isFreeClass;
        this.smapAttendeeUrl = smapAttendeeUrl;
        this.mnRecordingUrl = mnRecordingUrl;
    }

    public int getClassId() {
        return classId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getProfessorId() {
        return professorId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getSessionFinishTimeInMilies() {
        return sessionFinishTimeInMilies;
    }

    public boolean getIsFreeClass() {
        return isFreeClass;
    }

    public String getSmapAttendeeUrl() {
        return smapAttendeeUrl;
    }

    public String getMnRecordingUrl() {
        return mnRecordingUrl;
    }
}
