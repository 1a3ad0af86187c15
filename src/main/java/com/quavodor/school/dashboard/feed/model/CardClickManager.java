/*
 * Reports feed card clicks and displayed cards for tracking. It flattens values into a map whose
 * keys use bracket notation, such as cardClickData[clickType] or cardData[3][cardNo], then hands
 * that map to the inherited postData under the tag track_feed. Card values come from the given
 * Card, and grade, subscription, user and board come from the profile held by QuavodorApplication,
 * which must be available before any call. System cards send empty strings for card-specific
 * fields.
 */
package com.quavodor.school.dashboard.feed.model;

import android.content.Context;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.manager.Manager;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;

import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class CardClickManager extends Manager {

    private Context context;
    private String mContent;
    // String codes sent as selfRelated; cardSelfRelated returns one of them.
    private String SELF_RELATED = "1";
    private String NOT_SELF_RELATED = "0";

    public CardClickManager(ApiParser parser, OnAPIResponseListener listener) {
        super(parser, listener);
    }

    // Builds one click record for a content card. The card's oType, featureId, affinity and action
    // must be non-null because each is unboxed, and its id list needs at least one entry because
    // element 0 is read as cardId.
    public void registerClickEventsForFeedCard(Card feedCard, int clickType, int position) {
        NewProfileData npd = QuavodorApplication.getInstance().getNewProfileData();

        // ConcurrentHashMap rejects null values, so a null timestamp or id-list entry throws here
        // instead of being sent.
        final ConcurrentHashMap<String, String> feedData = new ConcurrentHashMap<String, String>();
        feedData.put("cardClickData" + "[" + "clickType" + "]", Integer.toString(clickType));
        feedData.put("cardClickData" + "[" + "oType" + "]", Integer.toString(feedCard.getOType()));
        feedData.put("cardClickData" + "[" + "cardId" + "]", feedCard.getMongoIdList().get(0));
        feedData.put("cardClickData" + "[" + "cardTimestamp" + "]", feedCard.getTimestamp());
        feedData.put("cardClickData" + "[" + "featureType" + "]", Integer.toString(feedCard.getFeatureId()));
        feedData.put("cardClickData" + "[" + "affinity" + "]", Integer.toString(feedCard.getAffinity()));
        feedData.put("cardClickData" + "[" + "cardNo" + "]", Integer.toString(position));
        feedData.put("cardClickData" + "[" + "grade" + "]", Integer.toString(npd.getGradeId()));
        feedData.put("cardClickData" + "[" + "subscription" + "]", Integer.toString(npd.getSubscriptionStatus()));
        feedData.put("cardClickData" + "[" + "userId" + "]", Integer.toString(npd.getUserId()));
        feedData.put("cardClickData" + "[" + "selfRelated" + "]", cardSelfRelated(feedCard.getAction()));
        // deviceType and isLiveCard are fixed; this class never sends other values for them.
        feedData.put("cardClickData" + "[" + "deviceType" + "]", "2");
        feedData.put("cardClickData" + "[" + "board" + "]", Integer.toString(npd.getBoardId()));
        feedData.put("cardClickData" + "[" + "isLiveCard" + "]", "0");
        postDataOnServer(feedData);

    }

    // Common exit for all three reporting methods: every payload goes to the same endpoint with
    // the request tag track_feed and null as the second argument.
    private void postDataOnServer(final ConcurrentHashMap<String, String> feedData) {
        String url = "https://www.school-portal.example/corephp/uf/ctrTracking";
        postData(url, null, feedData, "track_feed");
    }

    // Uses the same keys as the feed-card variant but takes no Card. Card-specific keys and
    // selfRelated go out as empty strings, leaving only click type, position and profile fields.
    public void registerClickEventsForSystemCard(int clickType, int position) {
        NewProfileData npd = QuavodorApplication.getInstance().getNewProfileData();

        final ConcurrentHashMap<String, String> feedData = new ConcurrentHashMap<String, String>();
        feedData.put("cardClickData" + "[" + "clickType" + "]", Integer.toString(clickType));
        feedData.put("cardClickData" + "[" + "oType" + "]", "");
        feedData.put("cardClickData" + "[" + "cardId" + "]", "");
        feedData.put("cardClickData" + "[" + "cardTimestamp" + "]", "");
        feedData.put("cardClickData" + "[" + "featureType" + "]", "");
        feedData.put("cardClickData" + "[" + "affinity" + "]", "");
        feedData.put("cardClickData" + "[" + "cardNo" + "]", Integer.toString(position));
        feedData.put("cardClickData" + "[" + "grade" + "]", Integer.toString(npd.getGradeId()));
        feedData.put("cardClickData" + "[" + "subscription" + "]", Integer.toString(npd.getSubscriptionStatus()));
        feedData.put("cardClickData" + "[" + "userId" + "]", Integer.toString(npd.getUserId()));
        feedData.put("cardClickData" + "[" + "selfRelated" + "]", "");
        feedData.put("cardClickData" + "[" + "deviceType" + "]", "2");
        feedData.put("cardClickData" + "[" + "board" + "]", Integer.toString(npd.getBoardId()));
        feedData.put("cardClickData" + "[" + "isLiveCard" + "]", "0");
        postDataOnServer(feedData);

    }

    // Returns SELF_RELATED for the twelve listed action codes and NOT_SELF_RELATED otherwise; for
    // example 104 gives "1" and 106 gives "0". The == comparison unboxes actionId, so a null
    // throws.
    private String cardSelfRelated(Integer actionId) {
        if (actionId == 103 || actionId == 104 || actionId == 105 || actionId == 107 || actionId == 108 || actionId == 109 || actionId == 111 || actionId == 112 || actionId == 113 || actionId == 120 || actionId == 121 || actionId == 122) {
            return SELF_RELATED;
        } else {
            return NOT_SELF_RELATED;
        }
    }

    // Reports cards from start (inclusive) to end (exclusive) in a single post, with one indexed
    // group of keys per card. For example, start 2 and end 4 send the cardData[2][...] and
    // cardData[3][...] keys. Both indices must lie within the card list.
    public void sendDataForDisplayedCards(FeedData feedData, int start, int end) {
        NewProfileData npd = QuavodorApplication.getInstance().getNewProfileData();

        final ConcurrentHashMap<String, String> feedDataStart = new ConcurrentHashMap<String, String>();
        for (int i = start; i < end; i++) {
            // Splits on cardType: the exact, case-sensitive value systemcard gets empty
            // card-specific fields, and any other value reads them from the card. cardType must be
            // non-null.
            if (feedData.getCards().get(i).getCardType().equals("systemcard")) {
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "oType" + "]", "");
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "cardId" + "]", "");
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "cardTimestamp" + "]", "");
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "featureType" + "]", "");
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "affinity" + "]", "");
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "cardNo" + "]", Integer.toString(i));
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "grade" + "]", Integer.toString(npd.getGradeId()));
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "subscription" + "]", Integer.toString(npd.getSubscriptionStatus()));
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "userId" + "]", Integer.toString(npd.getUserId()));
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "selfRelated" + "]", "");
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "deviceType" + "]", "2");
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "board" + "]", Integer.toString(npd.getBoardId()));
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "isLiveCard" + "]", "0");
            } else {
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "oType" + "]", Integer.toString(feedData.getCards().get(i).getOType()));
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "cardId" + "]", feedData.getCards().get(i).getMongoIdList().get(0));
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "cardTimestamp" + "]", feedData.getCards().get(i).getTimestamp());
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "featureType" + "]", Integer.toString(feedData.getCards().get(i).getFeatureId()));
                // Affinity is the one optional field: when null its key is left out entirely
                // rather than sent empty, unlike the click report, which requires it.
                if (feedData.getCards().get(i).getAffinity() != null) {
                    feedDataStart.put("cardData" + "[" + i + "]" + "[" + "affinity" + "]", Integer.toString(feedData.getCards().get(i).getAffinity()));
                }
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "cardNo" + "]", Integer.toString(i));
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "grade" + "]", Integer.toString(npd.getGradeId()));
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "subscription" + "]", Integer.toString(npd.getSubscriptionStatus()));
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "userId" + "]", Integer.toString(npd.getUserId()));
                // selfRelated is sent empty for every card here, even non-system ones, unlike the
                // click report, which derives it from the action.
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "selfRelated" + "]", "");
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "deviceType" + "]", "2");
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "board" + "]", Integer.toString(npd.getBoardId()));
                feedDataStart.put("cardData" + "[" + i + "]" + "[" + "isLiveCard" + "]", "0");
            }
        }
        // Skips the post when end is not greater than start, since the range then holds no cards.
        if (end > start) {
            postDataOnServer(feedDataStart);
        }
    }

}
