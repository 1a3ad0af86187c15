/*
 * Fixed integer codes named for friend-count updates and fetching answers to a question.
 */
package com.quavodor.school.common;

public class ModelConstants {
	public static final int INCREMENT_LOGGEDIN_USER_FRIEND_COUNT = 230;
	public static final int DECREMENT_LOGGEDIN_USER_FRIEND_COUNT = 231;
	public static final int GET_ANSWERS_FOR_QUESTION = 300;
}
