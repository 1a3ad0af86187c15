/*
 * Integer codes that the dashboard item classes return from getDashBoardItemFlow; each value
 * equals the matching entry in DASHBOARD_ITEM_TYPE, so TOP_HEADER_CARDS is 12 in both.
 */
package com.quavodor.school.modules.dashboard.model.constants;

public interface DASHBOARD_ITEM_FLOW {
    int RECENTLY_STUDIED_HEADER_FLOW = 0;
    int RECENTLY_STUDIED_FLOW = 1;
    int SUBJECT_HEADER_FLOW = 2;
    int SUBJECT_FLOW = 3;
    int ENTRANCE_EXAMS_FLOW = 5;
    int POPULAR_VIDEOS_HEADER_FLOW = 6;
    int POPULAR_VIDEOS_FLOW = 7;
    int POPULAR_QUESTION_HEADER_FLOW = 8;
    int POPULAR_QUESTION_FLOW = 9;
    int UPDATE_SUBSCRIPTION_ALERT_FLOW = 10;
    int NUU_OFFER_CARD_FLOW = 11;
    int TOP_HEADER_CARDS = 12;
}
