/*
 * Holds the result of parsing one feed response: the ordered card list, lookup maps of NCERT
 * details and user details keyed by string id, an optional message detail, and several Integer
 * settings. The two maps are filled one entry at a time through the put-style setters. The card
 * list is handed out by reference, so callers append to it directly.
 */
package com.quavodor.school.dashboard.feed.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedData implements Serializable {

	/**
	 * Starts empty and getCards returns this same list, so FeedModel.parseCardData adds cards
	 * straight into it. setCards replaces the whole list.
	 */
	private List<Card> cards = new ArrayList<Card>();
	private HashMap<String, NcertDetail> ncertDetailMap = new HashMap<>();
	private HashMap<String, UserDetail> userDetailMap = new HashMap<>();
	private MessageDetail messageDetails;
	/**
	 * These are boxed Integers, so each one stays null until its setter runs.
	 */
	private Integer ENABLE_SERVER_SIDE_FILTERING;
	private Integer FEED_LOADTIME_TRACKING_ENABLE;
	private Integer makeFeedCache;
	private Integer makeSchoolGradeCache;
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public Map<String, NcertDetail> getNcertDetailMap() {
		return ncertDetailMap;
	}

	/**
	 * Despite the set prefix, this adds or overwrites one entry. A repeated key replaces the
	 * earlier detail.
	 */
	public void setNcertDetailMap(String key, NcertDetail ncertDetailModel) {
		this.ncertDetailMap.put(key, ncertDetailModel);
	}

	public Map<String, UserDetail> getUserDetailMap() {
		return userDetailMap;
	}

	/**
	 * Works like setNcertDetailMap. FeedModel keys these entries by the user's id converted to a
	 * string.
	 */
	public void setUsersMap(String key, UserDetail userDetailModel) {
		this.userDetailMap.put(key, userDetailModel);
	}

	public List<Card> getCards() {
		return cards;
	}

	public void setCards(List<Card> cards) {
		this.cards = cards;
	}

	public MessageDetail getMessageDetails() {
		return messageDetails;
	}

	public void setMessageDetails(MessageDetail messageDetails) {
		this.messageDetails = messageDetails;
	}

	public Integer getENABLESERVERSIDEFILTERING() {
		return ENABLE_SERVER_SIDE_FILTERING;
	}

	public void setENABLE_SERVER_SIDE_FILTERING(Integer eNABLESERVERSIDEFILTERING) {
		this.ENABLE_SERVER_SIDE_FILTERING = eNABLESERVERSIDEFILTERING;
	}

	public Integer getFEEDLOADTIMETRACKINGENABLE() {
		return FEED_LOADTIME_TRACKING_ENABLE;
	}

	public void setFEEDLOADTIMETRACKINGENABLE(Integer fEEDLOADTIMETRACKINGENABLE) {
		this.FEED_LOADTIME_TRACKING_ENABLE = fEEDLOADTIMETRACKINGENABLE;
	}

	public Integer getMakeFeedCache() {
		return makeFeedCache;
	}

	public void setMakeFeedCache(Integer makeFeedCache) {
		this.makeFeedCache = makeFeedCache;
	}

	public Integer getMakeSchoolGradeCache() {
		return makeSchoolGradeCache;
	}

	public void setMakeSchoolGradeCache(Integer makeSchoolGradeCache) {
		this.makeSchoolGradeCache = makeSchoolGradeCache;
	}

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
