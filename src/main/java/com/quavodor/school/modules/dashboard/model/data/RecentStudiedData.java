/*
 * A dashboard item that wraps a list of QuickLinkData entries. It reports RECENTLY_STUDIED_FLOW
 * and RECENTLY_STUDIED (1) as its flow and type codes.
 */
package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_FLOW;
import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;
import com.quavodor.school.modules.quicklinks.model.data.QuickLinkData;

import java.util.ArrayList;

public class RecentStudiedData implements DashboardItem {
    /**
     * Starts as an empty list, so callers can add entries at once. The setter stores the given
     * list by reference rather than copying it.
     */
    private ArrayList<QuickLinkData> quickLinkDataArrayList;


    public RecentStudiedData() {
        this.quickLinkDataArrayList = new ArrayList<>();
    }

    public ArrayList<QuickLinkData> getQuickLinkDataArrayList() {
        return quickLinkDataArrayList;
    }

    public void setQuickLinkDataArrayList(ArrayList<QuickLinkData> quickLinkDataArrayList) {
        this.quickLinkDataArrayList = quickLinkDataArrayList;
    }

    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_FLOW.RECENTLY_STUDIED_FLOW;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.RECENTLY_STUDIED;
    }
}
