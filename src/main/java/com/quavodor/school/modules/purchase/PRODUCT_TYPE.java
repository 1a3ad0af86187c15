/*
 * Holds one string key plus ten int product type codes numbered 1 through 10.
 */
package com.quavodor.school.modules.purchase;

/**
 * This interface is used to provide the product type.
 */

public interface PRODUCT_TYPE {

    /**
     * A key string rather than a type code, so it sits outside the numbered sequence below.
     */
    String FLOW_KEY                         = "flow_key";

    /**
     * Codes are distinct and run 1 to 10 without gaps, so a new code must not reuse one of them.
     */
    int PURCHASE_CHAPTER                    = 1;
    int ASK_EXPERT                          = 2;
    int OLYMPIAD_SCIENCE                    = 3;
    int OLYMPIAD_MATH                       = 4;
    int OLYMPIAD_MATH_SCIENCE               = 5;
    int TEST_GEN                            = 6;
    int CTP                                 = 7;
    int BOARD_EXAM_PREP                     = 8;
    int AITS_JEE                            = 9;
    int AITS_NEET                           = 10;

}
