/*
 * On creation, asks UserManager for the user's social-media contacts who use the app. The reply
 * shows how many there are and lists them through FrndsFromSocialMediaAdapter. A failed reply goes
 * to handleCommonErrors, server errors become a toast, and parsing errors are ignored.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.data.FrndsFromSocialMedia;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;

import org.json.JSONException;

import java.util.List;

/** My social-media contacts who use the app, each with an Invite button. */
public class FindFrndsFromSocialMediaActivity extends ProfileBaseActivity implements OnAPIResponseListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_find_friends_social);
        // The reply arrives in onAPIResponse under this tag.
        new UserManager(new UserParser(), this).getSocialMediaFriends("GET_SOCIAL_FRIENDS");
    }

    @Override
    public void onThemeColorChange() {
        findViewById(R.id.socialTopBar).setBackgroundColor(ProfileUtils.getThemeColor(this));
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        if (data == null || !data.isSucceeded()) {
            handleCommonErrors(data);
            return;
        }
        // A successful reply is expected to carry a non-null list. Four contacts, for example,
        // show as "4 of your contacts use the app".
        List<FrndsFromSocialMedia> friends = (List<FrndsFromSocialMedia>) data.getData();
        ((TextView) findViewById(R.id.tvSocialCount)).setText(friends.size() + " of your contacts use the app");
        ((ListView) findViewById(R.id.lvSocialFriends)).setAdapter(new FrndsFromSocialMediaAdapter(this, friends));
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        showShortToast(message);
    }

    /**
     * A parsing error leaves the screen empty and shows no message.
     */
    @Override
    public void onAPIParsingException(JSONException e, String tag) {
    }
}
