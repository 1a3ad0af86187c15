/*
 * Loads one user's profile by id. friendStatus holds the friendship state and decides both the
 * action button's label and which FriendsManager call a tap makes. Profile replies and FRIEND_OP
 * replies both arrive as JSON text in onAPIResponse, and the tag tells them apart. friendCount is
 * set from the profile and then adjusted locally after each friend action, without fetching the
 * profile again.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.controller.lazzyLoader.ImageLoader;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.util.ProfileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another user's profile (bundle "key" = User, or "userId"): photo, name, school, class, rank and
 * points, friend count; add or remove as friend; see their friends.
 */
public class OtherUserProfilePageActivity extends ProfileBaseActivity implements OnAPIResponseListener {
    /**
     * Taken from the "key" User extra when it is present, otherwise from the "userId" extra,
     * otherwise 0.
     */
    private int userId;
    /**
     * Set from the profile reply and afterwards changed only by local counting.
     */
    private int friendCount;
    /**
     * "friends", "received" and "sent" each pick their own action; any other value counts as no
     * relation. Until the profile arrives the value is "none", so a tap sends a friend request.
     */
    private String friendStatus = "none";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_other_user_profile);
        User user = (User) getIntent().getSerializableExtra("key");
        // The User extra takes priority over the "userId" extra.
        userId = user != null ? user.getId() : getIntent().getIntExtra("userId", 0);
        new UserManager(new UserParser(), this).getUserProfile("GET_OTHER_PROFILE", userId);
        findViewById(R.id.btnTheirFriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Passed on under "userId", the key OtherUserFriendsActivity reads.
                bundle.putInt("userId", userId);
                ProfileUtils.launchActivity(OtherUserProfilePageActivity.this, OtherUserFriendsActivity.class, bundle);
            }
        });
        findViewById(R.id.btnFriendAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendsManager manager = new FriendsManager(new FriendsParser(), OtherUserProfilePageActivity.this);
                // The signed-in user's id must be numeric, otherwise parseInt throws a
                // NumberFormatException.
                int me = Integer.parseInt(ProfileUtils.getUserId());
                if ("friends".equals(friendStatus)) {
                    manager.unfriend("FRIEND_OP", me, userId);
                } else if ("received".equals(friendStatus)) {
                    manager.acceptFriendRequests("FRIEND_OP", me, userId);
                } else if ("sent".equals(friendStatus)) {
                    manager.cancelFriendRequests("FRIEND_OP", me, userId);
                } else {
                    manager.sendFriendRequests("FRIEND_OP", me, userId);
                }
            }
        });
    }

    public void decrementFrndsCount() {
        // The count never goes below zero: 0 stays 0.
        friendCount = Math.max(0, friendCount - 1);
        ((TextView) findViewById(R.id.tvFriendCount)).setText(friendCount + " Friends");
    }

    private void showFriendStatus(String status) {
        friendStatus = status;
        ((Button) findViewById(R.id.btnFriendAction)).setText("friends".equals(status) ? "Unfriend"
                : "received".equals(status) ? "Accept Request" : "sent".equals(status) ? "Cancel Request" : "Add Friend");
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        if (data == null || !data.isSucceeded()) {
            handleCommonErrors(data);
            return;
        }
        try {
            // The reply data must be the raw JSON text.
            JSONObject json = new JSONObject((String) data.getData());
            if ("FRIEND_OP".equals(tag)) {
                // The result is keyed by the other user's id as text, for example
                // {"42":"accepted"} for user 42. A missing key throws and ends in
                // onAPIParsingException.
                String status = json.getString("" + userId);
                boolean unfriended = "unfriended".equals(status);
                // Only "unfriended" lowers the count and only "accepted" raises it; every other
                // result leaves it as it is.
                if (unfriended) {
                    decrementFrndsCount();
                } else if ("accepted".equals(status)) {
                    friendCount++;
                    ((TextView) findViewById(R.id.tvFriendCount)).setText(friendCount + " Friends");
                }
                // "accepted" becomes "friends" and "invited" becomes "sent"; anything else,
                // including "unfriended", resets to "none". After "invited", for example, the
                // button reads "Cancel Request".
                showFriendStatus("accepted".equals(status) ? "friends" : "invited".equals(status) ? "sent" : "none");
                // Any result other than unfriended, accepted or invited is reported as
                // "Cancelled".
                ProfileUtils.showToast(this, unfriended ? "Friend Removed" : "accepted".equals(status) ? "Friend Request Accepted"
                        : "invited".equals(status) ? "Friend Request Sent" : "Cancelled");
                return;
            }
            // A missing "profile" or "rewards" object throws, whereas missing fields inside them
            // read as empty text.
            JSONObject profile = json.getJSONObject("profile");
            ((TextView) findViewById(R.id.tvName)).setText(profile.optString("name"));
            ((TextView) findViewById(R.id.tvBoardGrade)).setText(profile.optString("curriculum_name") + "-" + profile.optString("grade_name"));
            ((TextView) findViewById(R.id.tvSchool)).setText(profile.isNull("school_name") ? "" : profile.optString("school_name"));
            JSONObject rewards = json.getJSONObject("rewards");
            ((TextView) findViewById(R.id.tvRank)).setText("Rank " + rewards.optString("rank"));
            ((TextView) findViewById(R.id.tvPoints)).setText(rewards.optString("total_point") + " Points");
            // A missing "friend_count" reads as 0.
            friendCount = json.optInt("friend_count");
            ((TextView) findViewById(R.id.tvFriendCount)).setText(friendCount + " Friends");
            // Without a "friend_status" key the button offers "Add Friend".
            showFriendStatus(json.optString("friend_status", "none"));
            // When the picture is absent or JSON null, null is passed to the image loader instead
            // of text.
            new ImageLoader(this).DisplayImage(profile.isNull("picture") ? null : profile.optString("picture"), (ImageView) findViewById(R.id.ivProfilePic));
        } catch (JSONException e) {
            // A JSON error shows the generic toast.
            onAPIParsingException(e, tag);
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        showShortToast("Sorry, something went wrong");
    }
}
