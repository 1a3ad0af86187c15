/*
 * Stateless dashboard row heading the subject tiles; both methods return fixed constants, so every
 * instance joins the subject header section and uses one header layout.
 */
package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_FLOW;
import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;

/**
 * Header row above the subject tiles.
 */
public class SubjectsHeader implements DashboardItem {
    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_FLOW.SUBJECT_HEADER_FLOW;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.SUBJECT_HEADER;
    }
}
