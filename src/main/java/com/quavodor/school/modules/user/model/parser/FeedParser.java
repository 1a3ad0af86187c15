/*
 * Turns a feed-service reply into an AppData, choosing the shape from the request tag. A feed
 * reply is first mapped whole by Gson. A second pass then walks the raw "cards" array by index to
 * add what Gson cannot infer: each card's JSON text, and a typed message list picked by its oType.
 */
package com.quavodor.school.modules.user.model.parser;

import android.content.Context;

import com.google.gson.Gson;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.dashboard.feed.utils.Constants;
import com.quavodor.school.modules.feed.model.data.FeedCardData;
import com.quavodor.school.modules.feed.model.data.FeedData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads feed replies. GET_USER_FEED and CREATE_POST give a FeedData, BADGE_DETAIL the badge's
 * JSON object, any other tag the reply text.
 */
public class FeedParser implements ApiParser {

    /**
     * Both constructors keep no state, and the Context is not used.
     */
    public FeedParser() {
    }

    public FeedParser(Context context) {
    }

    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        AppData appData = new AppData();
        JSONObject json = new JSONObject(response);
        // A reply without "status" counts as success, since the default is 1; only an explicit 0
        // is a failure.
        if (json.optInt("status", 1) == 0) {
            Utils.handleFailure(json, appData);
        } else if ("GET_USER_FEED".equals(tag) || "CREATE_POST".equals(tag)) {
            appData.setData(parseFeed(json));
        } else if ("BADGE_DETAIL".equals(tag)) {
            // getJSONObject throws JSONException when "badge" is absent, so a success reply
            // without it fails the parse.
            appData.setData(json.getJSONObject("badge"));
        } else {
            // For other tags, callers get the unparsed reply text.
            appData.setData(response);
        }
        return appData;
    }

    /**
     * Each card keeps its own JSON (for sharing), and its "messages" become the message type of
     * its oType group.
     */
    private FeedData parseFeed(JSONObject json) throws JSONException {
        Gson gson = new Gson();
        // Card i of FeedData must match JSON card i, because the loop below pairs them by
        // position.
        FeedData feedData = gson.fromJson(json.toString(), FeedData.class);
        JSONArray cards = json.optJSONArray("cards");
        for (int i = 0; cards != null && i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            FeedCardData cardData = feedData.getCards().get(i);
            cardData.setJsonstring(card.toString());
            // A null type gives an empty message list, not a missing one.
            Class<? extends FeedCardData.MessageData> type = messageType(cardData.getoType());
            JSONArray messages = card.optJSONArray("messages");
            List<FeedCardData.MessageData> list = new ArrayList<FeedCardData.MessageData>();
            for (int j = 0; type != null && messages != null && j < messages.length(); j++) {
                list.add(gson.fromJson(messages.getJSONObject(j).toString(), type));
            }
            cardData.setMessageDatas(list);
        }
        return feedData;
    }

    /**
     * Maps a card's oType to its message class. For example, 31 gives BadgeData and 309 gives
     * VideoData. An oType in neither group nor these two gives null, so its messages are skipped.
     */
    private Class<? extends FeedCardData.MessageData> messageType(int oType) {
        if (Arrays.asList(Constants.OTYPE_GROUP_NCERT).contains(oType)) {
            return FeedCardData.NcertData.class;
        } else if (Arrays.asList(Constants.OTYPE_GROUP_ANA).contains(oType)) {
            return FeedCardData.AnaData.class;
        } else if (oType == 31) {
            return FeedCardData.BadgeData.class;
        } else if (oType == 309) {
            return FeedCardData.VideoData.class;
        }
        return null;
    }
}
