/*
 * OrmLite row of one test in the offline listing: its id, name and duration, all stored as text
 * just as given, with a separate generated key.
 */
package com.quavodor.school.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/** A test of the old offline test listing (OfflineORMDatabaseHelper), table "TestListingData". */
@DatabaseTable(tableName = "TestListingData")
public class TestListingData implements Serializable {

    /**
     * Generated on create and separate from testid. Nothing here makes testid unique, so adding
     * the same test twice stores two rows.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String testid;
    @DatabaseField
    private String testname;
    @DatabaseField
    private String duration;

    public String getTestid() {
        return testid;
    }

    public void setTestid(String testid) {
        this.testid = testid;
    }

    public String getTestname() {
        return testname;
    }

    public void setTestname(String testname) {
        this.testname = testname;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }


}
