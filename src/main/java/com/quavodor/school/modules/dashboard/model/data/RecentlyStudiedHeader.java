/*
 * Stateless dashboard row heading the recently studied section; its two methods return fixed
 * constants, so every instance joins that section and renders with the same header layout.
 */
package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_FLOW;
import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;

/**
 * Header row above the recently studied links.
 */
public class RecentlyStudiedHeader implements DashboardItem {
    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_FLOW.RECENTLY_STUDIED_HEADER_FLOW;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.RECENTLY_STUDIED_HEADER;
    }
}
