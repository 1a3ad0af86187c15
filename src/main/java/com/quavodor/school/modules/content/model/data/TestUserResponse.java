/*
 * One stored answer row, linked to its attempt by testUserId and read back by TestManager when it
 * builds attempt history.
 */
package com.quavodor.school.modules.content.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One answer given in an offline attempt (TestUsersTable.id).
 */
@DatabaseTable(tableName = "TestUserResponses")
public class TestUserResponse {

    @DatabaseField(generatedId = true)
    public Integer id;
    /**
     * Indexed because answers are always fetched by attempt id.
     */
    @DatabaseField(index = true)
    public int testUserId;
    @DatabaseField
    public int testQuestionId;
    @DatabaseField
    public String choosenOption;

    public TestUserResponse() {
    }
}
