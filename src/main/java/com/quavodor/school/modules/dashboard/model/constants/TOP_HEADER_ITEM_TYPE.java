/*
 * Type codes for top header cards, numbered apart from the flow codes. For example, OLYMPIAD is 0
 * here and 6 there.
 */
package com.quavodor.school.modules.dashboard.model.constants;

public interface TOP_HEADER_ITEM_TYPE {
    int OLYMPIAD = 0;
    int UPCOMING_CLASS = 1;
    int VIDEO_OF_THE_DAY = 2;
    int CTP = 3;
    int BOARD_EXAM_PREP = 4;
    int AITS_JEE_PREP = 5;
    int AITS_NEET_PREP = 6;
    int TODAY_TEST = 7;
}
