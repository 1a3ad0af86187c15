package com.quavodor.school.modules.olympiad.model;

import java.io.Serializable;

/**
 * A row of a test-pack list: its view type picks the layout (TestPackAdapter 1..3,
 * ExamPrepTestDetailAdapter 0..7).
 */
public interface TestPackItem extends Serializable {
    int getTestPackDataItemType();
}
