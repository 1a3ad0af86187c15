package com.quavodor.school.modules.dashboard.model.data;

import com.quavodor.school.modules.dashboard.model.constants.TOP_HEADER_ITEM_TYPE;

/**
 * Promotional card for the olympiad test pack.
 */
public class OlympiadCardData implements DashboardTopHeaderItem {
    @Override
    public int getDashboardTopHeaderItemType() {
        return TOP_HEADER_ITEM_TYPE.OLYMPIAD;
    }
}
