/*
 * A dashboard item that bundles the top header cards into one list. It reports TOP_HEADER_CARDS
 * (12) as both its flow code and its type code.
 */
package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_FLOW;
import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;

import java.util.ArrayList;

public class DashboardTopHeaderData implements DashboardItem {


    /**
     * Starts as an empty list, so the getter returns non-null unless the setter is given null. The
     * setter stores the given list itself rather than a copy.
     */
    private ArrayList<DashboardTopHeaderItem>dashboardTopHeaderItemArrayList;
    public DashboardTopHeaderData(){
        dashboardTopHeaderItemArrayList = new ArrayList<>();
    }
    public ArrayList<DashboardTopHeaderItem> getDashboardTopHeaderItemArrayList() {
        return dashboardTopHeaderItemArrayList;
    }

    public void setDashboardTopHeaderItemArrayList(ArrayList<DashboardTopHeaderItem> dashboardTopHeaderItemArrayList) {
        this.dashboardTopHeaderItemArrayList = dashboardTopHeaderItemArrayList;
    }

    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_FLOW.TOP_HEADER_CARDS;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.TOP_HEADER_CARDS;
    }
}
