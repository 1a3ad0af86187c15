package com.quavodor.school.modules.dashboard.model.data;

/**
 * One row of the dashboard list. The type picks the row's layout and grid span (DASHBOARD_ITEM_TYPE);
 * the flow tells which section it belongs to (DASHBOARD_ITEM_FLOW).
 */
public interface DashboardItem {
    int getDashBoardItemFlow();

    int getDashboardItemType();
}
