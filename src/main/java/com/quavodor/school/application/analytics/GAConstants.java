/*
 * Fixed strings for Google Analytics events, grouped by feature. CATEGORY_ constants fill an
 * event's category, ACTION_ constants its action and LABEL_ constants its label, as passed to
 * BaseActivity.sendGAEvents and stored by GAEvent.
 */
package com.quavodor.school.application.analytics;

/** Categories, actions and labels of the GA events of Ask & Answer and the feed. */
public class GAConstants {

    // Ask & Answer
    public static final String CATEGORY_ANA_TOP_HEADER = "AnA_Top_Header";
    /**
     * Every Ask & Answer category value starts with "AnA_"; the actions and labels carry no
     * prefix.
     */
    public static final String CATEGORY_ANA_SECONDARY_HEADER = "AnA_Secondary_Header";
    public static final String CATEGORY_ANA_ASk_QUESTION = "AnA_Ask_Question";
    public static final String CATEGORY_ANA_EXPERT_ANSWERS = "AnA_Expert_Answers";
    public static final String CATEGORY_ANA_OPEN_QUESTIONS = "AnA_Open_Questions";
    public static final String CATEGORY_ANA_QUESTION_SCREEN = "AnA_Question_Screen";

    /**
     * Differs in value from CATEGORY_ANA_ASk_QUESTION only by the missing "AnA_" prefix.
     */
    public static final String ACTION_ANA_ASk_QUESTION = "Ask_Question";
    /**
     * Same text as CATEGORY_FEED below; only the slot of the event it fills tells them apart.
     */
    public static final String ACTION_ANA_FEED = "Feed";
    public static final String ACTION_ANA_FILTER = "Filter";
    public static final String ACTION_ANA_QUESTION_CATEGORY = "Question_Category";
    public static final String ACTION_ANA_SIMILAR_QUESTION_FOUND = "Similar_Question_Found";
    public static final String ACTION_ANA_VIEW_CHANGER = "View_Changer";

    public static final String LABEL_ANA_ASK_ANYWAY = "Ask_Anyway";
    public static final String LABEL_ANA_CHANGE = "Change";
    public static final String LABEL_ANA_CLICK = "Click";
    public static final String LABEL_ANA_DONE = "Done";
    public static final String LABEL_ANA_EXPERT_ANSWER = "Expert_Answer";
    public static final String LABEL_ANA_EXPERT_ANSWERS = "Expert_Answers";
    public static final String LABEL_ANA_FLAG = "Flag";
    public static final String LABEL_ANA_LIKE = "Like";
    public static final String LABEL_ANA_UNLIKE = "Unlike";
    public static final String LABEL_ANA_MY_QNA = "My_QnA";
    public static final String LABEL_ANA_OPEN_QUESTIONS = "Open_Questions";
    public static final String LABEL_ANA_QUESTION = "Question";
    public static final String LABEL_ANA_REASK = "Reask";
    /**
     * The constant name is spelled differently from its value. Only the value
     * "Recommended_Questions" is sent, so renaming the constant changes nothing in the recorded
     * events.
     */
    public static final String LABEL_ANA_RECOMMEDED_QUESTIONS = "Recommended_Questions";

    // Feed
    public static final String CATEGORY_FEED = "Feed";
    public static final String ACTION_FEED_MN_SHARE_CARD = "Share_Card";
    public static final String LABEL_FEED_SEARCH = "Search";
    public static final String LABEL_FEED_SHARE_WITH_ALL = "Share_With_All";
    public static final String LABEL_FEED_SHARE_WITH_SELECTED = "Share_With_Selected";
}
