package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.modules.dashboard.model.constants.TOP_HEADER_ITEM_TYPE;

/**
 * Today's daily dose test. The parser returns this object itself as the response AppData; it is
 * then shown as a card (with a countdown to endDate) in the dashboard's top header.
 */
public class DailyDoseTestData extends AppData implements DashboardTopHeaderItem {

    private int subjectId;
    private int textbookId;
    private int chapterId;
    private int testStcMapId;
    private int type;
    private String displayName;
    private String testName;
    /** End of the test in milliseconds since the epoch (server clock). */
    private long endDate;

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(int textbookId) {
        this.textbookId = textbookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getTestStcMapId() {
        return testStcMapId;
    }

    public void setTestStcMapId(int testStcMapId) {
        this.testStcMapId = testStcMapId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    @Override
    public int getDashboardTopHeaderItemType() {
        return TOP_HEADER_ITEM_TYPE.TODAY_TEST;
    }
}
