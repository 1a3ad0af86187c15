package com.quavodor.school.dashboard.feed.utils;

/**
 * Feed object types (oType) by group.
 */
public class Constants {

    /** School posts: 32 text, 33 text with images, 34 story link. */
    public static final Integer[] OTYPE_GROUP_POST = {32, 33, 34};

    /** NCERT and textbook solutions. */
    public static final Integer[] OTYPE_GROUP_NCERT = {1, 2};

    /** Ask-and-answer questions and answers. */
    public static final Integer[] OTYPE_GROUP_ANA = {3, 4};
}
