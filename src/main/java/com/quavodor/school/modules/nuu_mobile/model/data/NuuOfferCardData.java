package com.quavodor.school.modules.nuu_mobile.model.data;

import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_FLOW;
import com.quavodor.school.modules.dashboard.model.constants.DASHBOARD_ITEM_TYPE;
import com.quavodor.school.modules.dashboard.model.data.DashboardItem;

/**
 * Dashboard row announcing the NUU phone free-trial offer (shown while the profile's
 * nuuOfferStatus is 1).
 */
public class NuuOfferCardData implements DashboardItem {
    @Override
    public int getDashBoardItemFlow() {
        return DASHBOARD_ITEM_FLOW.NUU_OFFER_CARD_FLOW;
    }

    @Override
    public int getDashboardItemType() {
        return DASHBOARD_ITEM_TYPE.NUU_OFFER_CARD;
    }
}
