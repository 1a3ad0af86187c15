/*
 * Fetches the current user's feed over HTTP and turns the JSON reply into a FeedData. It also
 * sends card delete and card share requests. parser routes on task id: ids 8 and 1 pass the raw
 * text through. Any other id parses the "cards", "ncertDetails", "userDetails" and
 * "messageDetails" sections in that order, and each helper writes into the shared FeedData or
 * returns a detail object. A static insertion-ordered map records card keys, so a key's position
 * is found by counting the entries before it.
 */
package com.quavodor.school.dashboard.feed.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.common.MLog;
import com.quavodor.school.common.Model;
import com.quavodor.school.dashboard.feed.GenerateSystemCards;
import com.quavodor.school.dashboard.feed.utils.FeedDashBoardUtils;
import com.quavodor.school.modules.askandanswer.utils.Utils;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedModel extends Model implements Model.TaskListener {

	GenerateSystemCards generateSystemCards;
	private View progressView;
	private ImageView crossView;
	private Context context;

	private View convertView;

	/**
	 * parseCardData increments this for each card it adds and never resets it, so on a reused
	 * instance the count carries over between responses.
	 */
	int counter = 0;
	/**
	 * This map is static and a LinkedHashMap, so every FeedModel shares its entries and they
	 * iterate in insertion order. getCardCurrentPosition relies on that order to turn a key into
	 * an index.
	 */
	public static HashMap<String, Integer> cardsOriginalPosition = new LinkedHashMap<String, Integer>();

	public FeedModel() {
	}

	public FeedModel(TaskListener taskListener, int taskId) {
		super(taskListener, taskId);
	}

	/**
	 * Builds the feed URL from the current profile's user id, turned into text by concatenating it
	 * onto an empty string, then issues a GET.
	 */
	public void getFeedResponse() {
		String url = CommonConstants.getFeedApi(""
				+ QuavodorApplication.getInstance().getNewProfileData()
						.getUserId());
		httpGet(url);
		MLog.e("DEBUG123-", "getting feed datafrom server");
	}

	@Override
	public Object parser(int taskId, String jsonResponse) {

		// Tasks 8 and 1 return the response unchanged. Only other task ids go on to JSON parsing.
		if (taskId == 8) {
			return jsonResponse;
		} else if (taskId == 1) {
			return jsonResponse;
		}

		JSONObject jresponse;
		try {
			jresponse = new JSONObject(jsonResponse);
			Gson gson = new Gson();

			FeedData feedData = new FeedData();

			// getJSONArray throws when "cards" is missing or is not an array, so such a response
			// ends in the catch block. The other sections are read with opt calls and are simply
			// skipped when absent.
			JSONArray cardsArray = jresponse.getJSONArray("cards");
			parseCardData(cardsArray, gson, feedData);
			parseNcertData(jresponse, gson, feedData);

			parseUserDetail(jresponse, gson, feedData);

			feedData.setMessageDetails(parseMessageData(jresponse, gson));

			return feedData;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This is reached only when JSON parsing failed, so callers get null instead of a partial
		// FeedData.
		return null;
	}

	public  void parseCardData(JSONArray cardsArray, Gson gson,
			FeedData feedData) throws JSONException {
		// A null or empty array adds nothing, and FeedData keeps its empty list.
		if (cardsArray == null || cardsArray.length() <= 0)
			return;

		JSONObject jo;
		for (int i = 0; i < cardsArray.length(); i++) {
			jo = cardsArray.getJSONObject(i);
			if (jo == null)
				continue;

			// Each card is deserialized by Gson from the object's JSON text. A card without an
			// oType is dropped before any of its fields are set.
			Card card = gson.fromJson(jo.toString(), Card.class);
			if (card.getOType() == null)
				continue;

			card.setLayoutInflatingId(R.layout.feed_rowitem_pager);
			card.setCardType("feedcard");

			// Keeps the card's original JSON text alongside the parsed fields.
			card.setJsonString(jo.toString());
			// A missing affinity defaults to 0, so later reads get a number rather than null.
			if (card.getAffinity() == null)
				card.setAffinity(0);

			// these card types are not added to the feed
			if (card.getOType() == 203 || card.getOType() == 18
					|| card.getOType() == 202 || card.getOType() == 201)
				continue;

			// Only cards that passed the oType filters get here, so counter counts added cards.
			// For example, with three objects where the second has oType 18, counter goes 1 then
			// 2, and checkToAddSystemCards runs twice, each time with the same list that is being
			// filled.
			feedData.getCards().add(card);

			counter++;

			generateSystemCards.checkToAddSystemCards(
					counter, feedData.getCards());
		}
	}

	/**
	 * Deserializes each object-valued child of response[key] into cls. It files the result into
	 * messageDetail's question or answer map under the model's own id, not the JSON key.
	 * Non-object entries are skipped, and a missing section does nothing.
	 */
	public void getJsonObject(String key, JSONObject response, Gson gson,
			Class<?> cls, MessageDetail messageDetail) {
		JSONObject value = response.optJSONObject(key);
		if (value == null)
			return;

		BaseMessageModel baseMessageModel;
		Iterator<String> iterator = value.keys();
		while (iterator
				.hasNext()) {
			// The key parameter is reused as the loop variable, so from here on it holds the child
			// key, not the section name.
			key = iterator.next();
			if (key == null)
				continue;

			JSONObject item = value.optJSONObject(key);
			if (item == null)
				continue;
			baseMessageModel = (BaseMessageModel) gson.fromJson(item
					.toString(), cls);
			if (baseMessageModel instanceof QuestionDetail)
				messageDetail.setQuestionMap(baseMessageModel.getId(),
						(QuestionDetail) baseMessageModel);
			else if (baseMessageModel instanceof AnswerDetail) {
				if (baseMessageModel != null)
					messageDetail.setAnswerMap(baseMessageModel.getId(),
							(AnswerDetail) baseMessageModel);
				else
					messageDetail.setAnswerMap(baseMessageModel.getId(),
							new AnswerDetail());
			}

		}

	}

	/**
	 * Returns null when there is no "messageDetails" object. Otherwise it returns a MessageDetail
	 * filled from the "questionIds" and "answerIds" entries, whose keys are compared ignoring
	 * case. Any other keys are ignored.
	 */
	public  MessageDetail parseMessageData(JSONObject response, Gson gson) {
		MessageDetail messageDetail = null;
		JSONObject jsonObject = response.optJSONObject("messageDetails");
		if (jsonObject != null) {
			messageDetail = new MessageDetail();
			Iterator<String> iterator = jsonObject.keys();
			String key;
			while (iterator.hasNext()) {
				key = iterator.next();
				if (key == null)
					continue;

				if (key.equalsIgnoreCase("questionIds")) {
					getJsonObject("questionIds", jsonObject, gson,
							QuestionDetail.class, messageDetail);

				} else if (key != null && key.equalsIgnoreCase("answerIds")) {
					getJsonObject("answerIds", jsonObject, gson,
							AnswerDetail.class, messageDetail);
				}
			}
		} else {
			messageDetail = null;
		}
		return messageDetail;
	}

	public  void parseNcertData(JSONObject response, Gson gson,
			FeedData feedData) {
		// Each object-valued entry of "ncertDetails" becomes an NcertDetail. Its id is overwritten
		// with the JSON key, and it is stored under that same key. Non-object entries are skipped.
		JSONObject ncertObject = response.optJSONObject("ncertDetails");
		String key;
		if (ncertObject != null) {
			Iterator<String> keys = ncertObject.keys();
			while (keys.hasNext()) {
				key = keys.next();

				JSONObject jsonObject = ncertObject.optJSONObject(key);
				if (jsonObject == null)
					continue;

				NcertDetail ncertDetail = gson.fromJson(jsonObject.toString(),
						NcertDetail.class);
				ncertDetail.setId(key);

				feedData.setNcertDetailMap(key, ncertDetail);
			}
		}
	}

	public  void parseUserDetail(JSONObject response, Gson gson,
			FeedData feedData) {
		JSONObject userObject = response.optJSONObject("userDetails");
		String key;
		if (userObject != null) {
			Iterator<String> keys = userObject.keys();
			while (keys.hasNext()) {
				key = keys.next();
				JSONObject jsonObject = userObject.optJSONObject(key);
				if (jsonObject == null)
					continue;

				// Unlike parseNcertData, the map key here comes from the deserialized id, not the
				// JSON key. Two entries with the same id keep only the later one.
				UserDetail userDetail = gson.fromJson(jsonObject.toString(),
						UserDetail.class);

				// Badges are parsed separately from the same user object and attached after Gson
				// has filled the other fields.
				userDetail.setBadgeDetails(parseBadgesData(jsonObject, gson));

				feedData.setUsersMap(String.valueOf(userDetail.getId()),
						userDetail);
			}
		}
	}

	/**
	 * Always returns a BadgeDetail. It is empty when "badgeDetails" is absent; otherwise it
	 * carries the rank and total points (optInt gives 0 when a value is missing) plus the nested
	 * point entries.
	 */
	public  BadgeDetail parseBadgesData(JSONObject response, Gson gson) {
		JSONObject jsonObject = response.optJSONObject("badgeDetails");

		BadgeDetail badgeDetail = new BadgeDetail();
		if (jsonObject == null)
			return badgeDetail;

		badgeDetail.setCurrentRank(jsonObject.optInt("currentRank"));
		badgeDetail.setTotalPoints(jsonObject.optInt("TotalPoints"));

		// Walks every key of the badge object, but only object-valued ones become BadgePoints. The
		// numeric currentRank and TotalPoints are therefore skipped there.
		parseBadgesPoints(jsonObject, gson, badgeDetail);

		return badgeDetail;
	}

	public  void parseBadgesPoints(JSONObject jsonObject, Gson gson,
			BadgeDetail badgeDetail) {
		Iterator<String> badgeIterator = jsonObject.keys();
		String k;
		while (badgeIterator.hasNext()) {
			k = badgeIterator.next();
			JSONObject valueObject = jsonObject.optJSONObject(k);
			if (valueObject == null)
				continue;

			BadgePoints badgePoint = gson.fromJson(valueObject.toString(),
					BadgePoints.class);

			badgeDetail.setBadgePointsMap(k, badgePoint);
		}
	}

	/**
	 * Posts the user id, the card's cache names and its mongo ids to the feed delete API. Each of
	 * the two lists is encoded as a single JSON array string.
	 */
	public void deleteCard(Card card) {
		List<String> collectionName = card.getCacheName();
		List<String> mongoId = card.getMongoIdList();

		String uId = Utils.getUserId();

		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("userId", String.valueOf(uId)));
		paramList.add(new BasicNameValuePair("collectionName[]", getJsonArray(collectionName)));
		paramList.add(new BasicNameValuePair("mongoId[]", getJsonArray(mongoId)));

		String url = CommonConstants.MN_FEED_DELETE_API;

		httpPost(url, paramList);
	}

	public String getJsonArray(List<String> list) {
		// A null or empty list yields null rather than "[]", so that parameter's value is null.
		if (list == null || list.size() <= 0)
			return null;

		JSONArray jarray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			try {
				// A failed put is printed, and the loop moves on to the next element.
				jarray.put(i, list.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jarray.toString();
	}

	@Override
	public void taskListenerCallback(int taskid, Object result) {

		System.out.println("feed_____result===" + result);
		com.quavodor.school.dashboard.feed.utils.Utils.setCrossViewVisibility(crossView, progressView,
				true);

		String resp;
		// Only string results are handled. On "success" (compared ignoring case), the static card
		// count drops by one and convertView is removed from the shared layout. Any string result
		// is shown as a toast.
		if (result != null && result instanceof String) {
			resp = result.toString();
			if (resp != null && resp.equalsIgnoreCase("success")) {
				FeedDashBoardUtils.sCardSize = FeedDashBoardUtils.sCardSize - 1;
				FeedDashBoardUtils.layout.removeView(convertView);
			}
			CommonUtils.showToast(context, resp);
		}
	}

	/**
	 * Sends one friend id under the friendIds[] name. The URL ends with the current time in
	 * milliseconds, so each request URL differs.
	 */
	public void ShareWitMnFriends(String userId, String friendId,
			String cardJson) {
		String url = "https://www.learning-portal.example/corephp/uf/share_card/"
				+ System.currentTimeMillis();
		ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();

		paramList.add(new BasicNameValuePair("userId", userId));
		paramList.add(new BasicNameValuePair("friendIds[]", friendId));
		paramList.add(new BasicNameValuePair("cardJson", cardJson));
		httpPost(url, paramList);
	}

	public void ShareWitMnFriends(String userId, final ArrayList<User> user,
			String cardJson) {
		String url = "https://www.learning-portal.example/corephp/uf/share_card/"
				+ System.currentTimeMillis();
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("userId", userId));
		// Adds one friendIds[] pair per user, so repeated same-named parameters are posted. An
		// empty list sends only userId and cardJson.
		for (int i = 0; i < user.size(); i++) {
			paramList.add(new BasicNameValuePair("friendIds[]", String
					.valueOf(user.get(i).getId())));

		}

		paramList.add(new BasicNameValuePair("cardJson", cardJson));
		System.out.println("onClickShare-->ShareWitMnFriends\t"
				+ paramList.get(0));
		httpPost(url, paramList);
	}

	/**
	 * Returns the number of entries before originalKey in insertion order. For example, keys a, b,
	 * c give 0, 1 and 2. A key that is not present returns the map size.
	 */
	public int getCardCurrentPosition(String originalKey) {
		int cardCurrentPosition = 0;
		Iterator it = cardsOriginalPosition.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Integer> pairs = (Map.Entry<String, Integer>) it
					.next();
			String key = pairs.getKey();
			if (key == null ? originalKey == null : key.equals(originalKey))
				break;
			cardCurrentPosition++;
		}
		return cardCurrentPosition;
	}

	/**
	 * Removes the first entry whose key equals key and stops. Breaking right after remove means
	 * the iterator is never advanced once the map has changed.
	 */
	public void removeEntryFromCardOriginalPosition(String key) {
		if (FeedModel.cardsOriginalPosition.size() == 0) {
			return;
		}
		Iterator<?> entries = FeedModel.cardsOriginalPosition.entrySet()
				.iterator();
		while (entries.hasNext()) {
			Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) entries
					.next();
			if (entry.getKey().equals(key)) {
				FeedModel.cardsOriginalPosition.remove(entry.getKey());
				break;
			}

		}

	}

}
