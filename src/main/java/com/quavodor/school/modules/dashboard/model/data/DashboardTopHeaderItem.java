package com.quavodor.school.modules.dashboard.model.data;

/**
 * One card of the dashboard's top header strip. The type (TOP_HEADER_ITEM_TYPE) picks the card
 * layout in TopHeaderCardsAdapter.
 */
public interface DashboardTopHeaderItem {
    int getDashboardTopHeaderItemType();
}
