package com.quavodor.school.modules.content.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One attempt of a test taken from offline content (offline test database).
 * status: 1 in progress, 2 completed.
 */
@DatabaseTable(tableName = "TestUsers")
public class TestUsersTable {

    @DatabaseField(generatedId = true)
    public Integer id;
    @DatabaseField(index = true)
    public String testId;
    @DatabaseField
    public String userId;
    @DatabaseField
    public int status;
    @DatabaseField
    public int timeLeft;
    @DatabaseField
    public int currentQuestion;
    @DatabaseField
    public String attemptDate;

    public TestUsersTable() {
    }
}
