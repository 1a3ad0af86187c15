/*
 * Stateless dashboard row for the entrance exams entry: both methods return constants, so every
 * instance falls in the same section and uses the same layout.
 */
package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_FLOW;
import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;

/**
 * Entrance exam prep row, shown for courses tagged #22#.
 */
public class ExamCard implements DashboardItem {
    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_FLOW.ENTRANCE_EXAMS_FLOW;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.ENTRANCE_EXAMS;
    }
}
