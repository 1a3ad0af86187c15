package com.quavodor.school.modules.olympiad.model;

/**
 * Detail-screen row: the section header when built with true, the card itself otherwise.
 */
public class RevisionTestCard implements TestPackItem {
    private final boolean isHeader;

    public RevisionTestCard(boolean isHeader) {
        this.isHeader = isHeader;
    }

    @Override
    public int getTestPackDataItemType() {
        return isHeader ? 0 : 1;
    }
}
