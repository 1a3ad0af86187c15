/*
 * One request fetches the current user's friends, friend suggestions, and sent and received
 * requests. The reply fills three lists, each with its own FriendsAdapter and page string. Each
 * adapter calls setCallBack after an action, and setCallBack repeats the same request, so every
 * list is rebuilt from the server's answer rather than edited in place.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.data.FriendsData;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.util.ProfileUtils;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * My friends: requests received (accept / reject), people I may know (add), and my friends with the
 * requests I sent. Every accept, reject or invitation reloads the lists.
 */
public class FriendsActivity extends ProfileBaseActivity implements OnAPIResponseListener, FriendsAdapter.ListCallBack {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_friends);
        // This button opens the search for friends among social-media contacts.
        findViewById(R.id.btnFindFriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileUtils.launchActivity(FriendsActivity.this, FindFrndsFromSocialMediaActivity.class);
            }
        });
        load();
    }

    @Override
    public void onThemeColorChange() {
        findViewById(R.id.friendsTopBar).setBackgroundColor(ProfileUtils.getThemeColor(this));
    }

    private void load() {
        // The user id must be numeric for parseInt. The reply comes back under "FRIENDS_ALL".
        new FriendsManager(new FriendsParser(), this).getFriendSuggestionsSendReceivedRequests("FRIENDS_ALL", Integer.parseInt(ProfileUtils.getUserId()));
    }

    @Override
    public void setCallBack(String id, String fromWhere) {
        load();
    }

    private void show(int listId, int titleId, String title, List<User> users, String page) {
        // A null list is shown as an empty one: the title reads "(0)" and the adapter gets an
        // empty list.
        List<User> list = users == null ? new ArrayList<User>() : users;
        ((TextView) findViewById(titleId)).setText(title + " (" + list.size() + ")");
        // The page string is passed to the adapter unchanged; each list has its own.
        FriendsAdapter adapter = new FriendsAdapter(this, list, page);
        // Without this, adapter actions would never reach setCallBack and the lists would not
        // reload.
        adapter.setListCallBackListener(this);
        ((ListView) findViewById(listId)).setAdapter(adapter);
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        if (data == null || !data.isSucceeded()) {
            handleCommonErrors(data);
            return;
        }
        FriendsData friends = (FriendsData) data.getData();
        // Friends come first and sent requests follow, in one list; 2 friends and 1 sent request
        // show as "Friends (3)".
        List<User> mine = new ArrayList<>();
        if (friends.getFriends() != null) {
            mine.addAll(friends.getFriends());
        }
        if (friends.getSent() != null) {
            mine.addAll(friends.getSent());
        }
        show(R.id.lvRequests, R.id.tvRequestsTitle, "Friend requests", friends.getReceived(), "accept_frnd");
        show(R.id.lvSuggestions, R.id.tvSuggestionsTitle, "People you may know", friends.getFriendSuggestions(), "add_frnd");
        show(R.id.lvFriends, R.id.tvFriendsTitle, "Friends", mine, "friends");
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        showShortToast(message);
    }

    /**
     * A parsing error leaves the lists as they were and shows no message.
     */
    @Override
    public void onAPIParsingException(JSONException e, String tag) {
    }
}
