/*
 * Integer codes that the dashboard item classes return from getDashboardItemType; each matches its
 * _FLOW counterpart by number, for example POPULAR_QUESTION and POPULAR_QUESTION_FLOW are both 9.
 */
package com.quavodor.school.modules.dashboard.model.constants;

public interface DASHBOARD_ITEM_TYPE {
    int RECENTLY_STUDIED_HEADER = 0;
    int RECENTLY_STUDIED = 1;
    int SUBJECT_HEADER = 2;
    int SUBJECT = 3;
    int ENTRANCE_EXAMS = 5;
    int POPULAR_VIDEOS_HEADER = 6;
    int POPULAR_VIDEOS = 7;
    int POPULAR_QUESTION_HEADER = 8;
    int POPULAR_QUESTION = 9;
    int UPDATE_SUBSCRIPTION_ALERT = 10;
    int NUU_OFFER_CARD = 11;
    int TOP_HEADER_CARDS = 12;
}
