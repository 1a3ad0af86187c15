package com.quavodor.school.dashboard.feed.model;

/**
 * A question of the old feed, read from messageDetails.questionIds.
 */
public class QuestionDetail extends BaseMessageModel {
}
