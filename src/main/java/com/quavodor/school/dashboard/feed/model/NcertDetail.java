/*
 * Carries one NCERT item from the feed, deserialized by Gson, with its like state. The two like
 * setters also update the like fields of the BaseModel parent, keeping the parent in step when
 * LikeModel writes a new count or rating.
 */
package com.quavodor.school.dashboard.feed.model;

import java.util.HashMap;
import java.util.Map;

public class NcertDetail extends BaseModel {

	private String url;
	private Integer subjectId;
	private Integer userId;
	private Integer oType;
	/**
	 * Gson fills fields directly, not through setters, so the parent's like values change only
	 * when setNoOfLikes or setLike is called.
	 */
	private Integer noOfLikes;
	private Integer like;
	private String noOfSolutions;
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public Integer getLike() {
		return like;
	}

	/**
	 * Also passes the value to setIsLiked, so the inherited liked state follows this field.
	 * LikeModel calls this with the rating it sent.
	 */
	public void setLike(Integer like) {
		this.like = like;
		setIsLiked(this.like);
	}

	public Integer getNoOfLikes() {
		return noOfLikes;
	}

	/**
	 * Also records the value in the parent through setInitialLikeCount.
	 */
	public void setNoOfLikes(Integer noOfLikes) {
		this.noOfLikes = noOfLikes;
		setInitialLikeCount(this.noOfLikes);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(Integer subjectId) {
		this.subjectId = subjectId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getOType() {
		return oType;
	}

	public void setOType(Integer oType) {
		this.oType = oType;
	}

	public String getNoOfSolutions() {
		return noOfSolutions;
	}

	public void setNoOfSolutions(String noOfSolutions) {
		this.noOfSolutions = noOfSolutions;
	}

	public Map<String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	public void setAdditionalProperty(String name, Object value) {
		this.additionalProperties.put(name, value);
	}

}
