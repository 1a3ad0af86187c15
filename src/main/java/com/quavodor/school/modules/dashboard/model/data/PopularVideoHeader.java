/*
 * Stateless dashboard row that heads the popular videos section; both methods return fixed
 * constants, so every instance sorts into that section and renders with the header layout.
 */
package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_FLOW;
import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;

/**
 * Header row above the popular videos.
 */
public class PopularVideoHeader implements DashboardItem {
    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_FLOW.POPULAR_VIDEOS_HEADER_FLOW;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.POPULAR_VIDEOS_HEADER;
    }
}
