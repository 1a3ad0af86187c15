package com.quavodor.school.modules.olympiad.model;

/**
 * Detail-screen row: the section header when built with true, the card itself otherwise.
 */
public class DoubtSessionCard implements TestPackItem {
    private final boolean isHeader;

    public DoubtSessionCard(boolean isHeader) {
        this.isHeader = isHeader;
    }

    @Override
    public int getTestPackDataItemType() {
        return isHeader ? 6 : 7;
    }
}
