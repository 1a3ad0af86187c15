package com.quavodor.school.modules.askandanswer.model.data;

import java.io.Serializable;

/**
 * A user as listed in the "usersMap" of an ask-and-answer response, keyed by user id.
 */
public class AskandAnswerUserData implements Serializable {

	private String userImageUrl;
	private String userFullName;
	private String firstName;
	private String lastName;

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
