/*
 * Reads "userId" from the intent (0 when it is absent) and asks FriendsManager for that user's
 * friends. The reply is listed in one FriendsAdapter with page "friends". Failed replies and
 * parsing errors both go to handleCommonErrors, and server errors become a toast.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.widget.ListView;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.data.FriendsData;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;

import org.json.JSONException;

/** Another user's friends (bundle "userId"). */
public class OtherUserFriendsActivity extends ProfileBaseActivity implements OnAPIResponseListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_other_user_friends);
        // If the intent has no "userId" extra, the request is made for id 0.
        new FriendsManager(new FriendsParser(), this).getFriends("FRIENDS_OF_USER", getIntent().getIntExtra("userId", 0), 0, 99);
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        if (data == null || !data.isSucceeded()) {
            handleCommonErrors(data);
            return;
        }
        ((ListView) findViewById(R.id.lvFriends)).setAdapter(new FriendsAdapter(this, ((FriendsData) data.getData()).getFriends(), "friends"));
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // A parsing error takes the same path as a missing reply, by passing null.
        handleCommonErrors(null);
    }
}
