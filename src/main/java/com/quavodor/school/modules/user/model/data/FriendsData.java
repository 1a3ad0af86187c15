/*
 * Read-only bean for the friends reply, holding four lists of User; any list whose key is absent
 * stays null.
 */
package com.quavodor.school.modules.user.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** The user's friends, requests received and sent, and suggestions (people you may know). */
public class FriendsData implements Serializable {
    private List<User> friends;
    private List<User> received;
    private List<User> sent;
    /**
     * The JSON key "suggestion" is read into this field, while the other fields use their own
     * names as keys.
     */
    @SerializedName("suggestion")
    private List<User> friendSuggestions;

    public List<User> getFriends() {
        return friends;
    }

    public List<User> getReceived() {
        return received;
    }

    public List<User> getSent() {
        return sent;
    }

    public List<User> getFriendSuggestions() {
        return friendSuggestions;
    }
}
