/*
 * A dashboard item with no fields. It reports the subscription alert flow and type code (10), and
 * getTitle returns a fixed label string.
 */
package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_FLOW;
import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;

public class UpgradeCourse implements DashboardItem {
    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_FLOW.UPDATE_SUBSCRIPTION_ALERT_FLOW;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.UPDATE_SUBSCRIPTION_ALERT;
    }

    public String getTitle(){
        return "UPDATE_SUBSCRIPTION_ALERT";
    }


}
