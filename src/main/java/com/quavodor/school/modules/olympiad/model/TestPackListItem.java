package com.quavodor.school.modules.olympiad.model;

/**
 * Row of a test-pack list: 1 = today's (or open) test, 2 = "Upcoming tests" header, 3 = upcoming test.
 */
public class TestPackListItem implements TestPackItem {
    public static final int TODAY = 1, HEADER = 2, UPCOMING = 3;
    private final int type;

    public TestPackListItem(int type) {
        this.type = type;
    }

    @Override
    public int getTestPackDataItemType() {
        return type;
    }
}
