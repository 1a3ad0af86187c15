/*
 * Maps one test both to the ORMLite table new_test_listing, through the @DatabaseField fields, and
 * to the AppData items Gson builds from test-list replies. attemptsList and testCardType carry no
 * @DatabaseField, so they are not in that table and are empty on rows loaded from it. Most values
 * stay strings as the API sends them, and callers parse them, as the solutions screen does with
 * testid.
 */
package com.quavodor.school.modules.olympiad.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.school.application.model.data.AppData;

import java.util.List;

/**
 * A test of a list (chapter tests, sample/solved papers, test packs), kept offline in
 * OfflineORMDatabaseHelper. Dates are "yyyy-MM-dd HH:mm:ss"; type "1" MCQ, "2" written; hasAccess
 * "1" when the user may take it. attemptsList (latest first) and the card type are not stored.
 */
@DatabaseTable(tableName = "new_test_listing")
public class TestListingData extends AppData {
    /**
     * A local row key that ORMLite assigns on insert. The server's test id is testid, not this.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String testid;
    @DatabaseField
    private String testname;
    @DatabaseField
    private String testDisplayName;
    /**
     * The defaults "1" stay when a reply lacks the key, because Gson keeps initializers when it
     * can use the no-argument constructor.
     */
    @DatabaseField
    private String type = "1";
    @DatabaseField
    private String hasAccess = "1";
    @DatabaseField
    private String duration;
    @DatabaseField
    private String testmarks;
    @DatabaseField
    private String testmaxAttempts;
    @DatabaseField
    private String testStartDate;
    @DatabaseField
    private String testEndDate;
    @DatabaseField
    private String classId;
    /**
     * An int, so it reads 0 when the reply has no value.
     */
    @DatabaseField
    private int difficultyLevel;
    private List<AttemptHistoryData> attemptsList;
    /**
     * Gives the row's view type in a test-pack list.
     */
    private TestPackItem testCardType;

    public String getTestid() {
        return testid;
    }

    public String getTestname() {
        return testname;
    }

    public void setTestDisplayName(String testDisplayName) {
        this.testDisplayName = testDisplayName;
    }

    /**
     * Maps null to "", so callers can compare with "1" or "2" without a null check. getHasAccess
     * does the same.
     */
    public String getType() {
        return type == null ? "" : type;
    }

    public String getHasAccess() {
        return hasAccess == null ? "" : hasAccess;
    }

    public String getDuration() {
        return duration;
    }

    public String getTestmarks() {
        return testmarks;
    }

    public String getTestmaxAttempts() {
        return testmaxAttempts;
    }

    public String getTestStartDate() {
        return testStartDate;
    }

    public String getTestEndDate() {
        return testEndDate;
    }

    public String getClassId() {
        return classId;
    }

    public int getDifficultyLevel() {
        return difficultyLevel;
    }

    public List<AttemptHistoryData> getAttemptsList() {
        return attemptsList;
    }

    public void setAttemptsList(List<AttemptHistoryData> attemptsList) {
        this.attemptsList = attemptsList;
    }

    public TestPackItem getTestCardType() {
        return testCardType;
    }

    public void setTestCardType(TestPackItem testCardType) {
        this.testCardType = testCardType;
    }
}
