/*
 * Flow codes for top header cards. The same names have different numbers in TOP_HEADER_ITEM_TYPE.
 */
package com.quavodor.school.modules.dashboard.model.constants;

public interface TOP_HEADER_ITEM_FLOW {
    int UPCOMING_CLASS = 0;
    int TODAY_TEST = 1;
    int BOARD_EXAM_PREP = 2;
    int AITS_JEE_PREP = 3;
    int AITS_NEET_PREP = 4;
    int CTP = 5;
    int OLYMPIAD=6;
    int VIDEO_OF_THE_DAY=7;
}
