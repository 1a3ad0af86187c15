/*
 * Holds one page of feed as parsed: a list of cards plus lookup tables that the cards point into
 * by id. A card itself carries ids, and the text, images and counts shown for it come from these
 * maps. Every collection starts empty rather than null, so looking up an id that is missing
 * returns null instead of throwing.
 */
package com.quavodor.school.modules.feed.model.data;

import com.quavodor.school.modules.user.model.data.QuestionData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page of a feed: the cards, and keyed by id what they name (users, posts, solutions,
 * questions and answers, videos).
 */
public class FeedData implements Serializable {

    private List<FeedCardData> cards = new ArrayList<FeedCardData>();
    private HashMap<Integer, UserData> userData = new HashMap<Integer, UserData>();
    private HashMap<Integer, PostDetailData> postDetailData = new HashMap<Integer, PostDetailData>();
    private HashMap<Integer, NCERTData> ncertData = new HashMap<Integer, NCERTData>();
    /**
     * The values are the titles themselves, not detail objects.
     */
    private HashMap<Integer, String> videoDetailData = new HashMap<Integer, String>();
    /**
     * One object holding two tables, questions and answer texts, each keyed by its own ids.
     */
    private AnaData anaData = new AnaData();

    public List<FeedCardData> getCards() {
        return cards;
    }

    public HashMap<Integer, UserData> getUserData() {
        return userData;
    }

    public HashMap<Integer, PostDetailData> getPostDetailData() {
        return postDetailData;
    }

    public HashMap<Integer, NCERTData> getNcertData() {
        return ncertData;
    }

    /** Video titles by video id. */
    public HashMap<Integer, String> getVideoDetailData() {
        return videoDetailData;
    }

    public AnaData getAnaData() {
        return anaData;
    }

    /** Ask-and-answer questions, and answer texts, by id. */
    public static class AnaData implements Serializable {
        private HashMap<Integer, QuestionData> questions = new HashMap<Integer, QuestionData>();
        private HashMap<Integer, String> answers = new HashMap<Integer, String>();

        public HashMap<Integer, QuestionData> getQuestions() {
            return questions;
        }

        public HashMap<Integer, String> getAnswers() {
            return answers;
        }
    }
}
