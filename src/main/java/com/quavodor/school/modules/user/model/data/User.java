/*
 * A Serializable value object for another user's JSON, mapped by Gson through the SerializedName
 * keys. Gson sets the fields by reflection, so a key missing from the reply leaves 0, null or
 * false. There are no setters, so after construction the values only change by deserialising
 * again.
 */
package com.quavodor.school.modules.user.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Another user as shown in friend lists: id, name, board and class, picture, mutual friends. */
public class User implements Serializable {
    /**
     * The server's "uid" key becomes the int id used to identify the user.
     */
    @SerializedName("uid")
    private int id;
    private String name;
    @SerializedName("curriculum_name")
    private String board;
    @SerializedName("grade_name")
    private String grade;
    @SerializedName("picture")
    private String image;
    /**
     * A count kept as the String the reply holds; callers must parse it themselves.
     */
    @SerializedName("mutual_friends_count")
    private String mutualFriends;
    @SerializedName("school_name")
    private String schoolName;
    @SerializedName("is_friend")
    private boolean isFriend;

    /**
     * Code that builds a user by hand uses this constructor; Gson fills the fields without calling
     * it.
     */
    public User(int id, String name, String board, String grade, String image, String mutualFriends, String schoolName, boolean isFriend) {
        this.id = id;
        this.name = name;
        this.board = board;
        this.grade = grade;
        this.image = image;
        this.mutualFriends = mutualFriends;
        this.schoolName = schoolName;
        this.isFriend = isFriend;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBoard() {
        return board;
    }

    public String getGrade() {
        return grade;
    }

    public String getImage() {
        return image;
    }

    public String getMutualFriends() {
        return mutualFriends;
    }

    public String getSchoolName() {
        return schoolName;
    }

    /**
     * Reads the "is_friend" flag under the getter name getIsFriend.
     */
    public boolean getIsFriend() {
        return isFriend;
    }
}
