/*
 * Holds one SLO's id, where it sits in each chapter that uses it, and two question counts.
 * Instances come from StudyModuleParser.parseSlos, and parseStudyMaterial later uses them to fix
 * the lesson order.
 */
package com.quavodor.school.modules.content.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One SLO of a chapter as the slos API gives it. */
public class ChapterSlosData implements Serializable {

    private int sloId;
    /**
     * The constructor replaces this empty list with the list it is given. When built by parseSlos
     * the list is never empty, and its first entry is the parsing chapter's placement if the reply
     * listed that chapter.
     */
    private List<ChapterDetails> chapterDetails = new ArrayList<>();
    private int noOfLogInQuestion;
    private int noOfLoggedOutQuestion;

    public ChapterSlosData(int sloId, List<ChapterDetails> chapterDetails, int noOfLogInQuestion, int noOfLoggedOutQuestion) {
        this.sloId = sloId;
        this.chapterDetails = chapterDetails;
        this.noOfLogInQuestion = noOfLogInQuestion;
        this.noOfLoggedOutQuestion = noOfLoggedOutQuestion;
    }

    public int getSloId() {
        return sloId;
    }

    public List<ChapterDetails> getChapterDetails() {
        return chapterDetails;
    }

    public int getNoOfLogInQuestion() {
        return noOfLogInQuestion;
    }

    public int getNoOfLoggedOutQuestion() {
        return noOfLoggedOutQuestion;
    }
}
