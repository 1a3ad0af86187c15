package com.quavodor.school.modules.olympiad.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A test's statistics for the user: question count, maximum marks, percentile ("" or "null" when
 * not known) and the attempts, latest first. Kept offline in OfflineORMDatabaseHelper.
 */
@DatabaseTable(tableName = "test_stats")
public class TestStatsData implements Serializable {
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private int testId;
    @DatabaseField
    private int totalQuestions;
    @DatabaseField
    private float maxMarks;
    @DatabaseField
    private String percentile;
    private List<AttemptHistoryData> attemptHistory;

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public float getMaxMarks() {
        return maxMarks;
    }

    public String getPercentile() {
        return percentile;
    }

    public List<AttemptHistoryData> getAttemptHistory() {
        return attemptHistory;
    }
}
