/*
 * Dialog fragment that takes its badge id and header colour from the arguments set by newInstance.
 * It requests the badge detail when its view is built and fills the texts when the reply arrives.
 * Server errors and unreadable replies are passed to onAPIResponse as null, so a single method
 * handles every outcome. The payload is read with optString and optInt, so missing fields show as
 * empty text or 0.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.manager.FeedManager;
import com.quavodor.school.modules.user.model.parser.FeedParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog with one earned badge: its name, what it is for, its level and points, and who earned
 * it when. The header takes the user's theme colour.
 */
public class BadgeInDetailFragment extends DialogFragment implements OnAPIResponseListener {

    private View progress;
    private TextView name, description, earned;

    /**
     * Use this instead of the constructor: arguments survive fragment re-creation, and
     * onCreateView reads both keys from them.
     */
    public static BadgeInDetailFragment newInstance(int userBadgeId, int color) {
        BadgeInDetailFragment fragment = new BadgeInDetailFragment();
        Bundle args = new Bundle();
        args.putInt("userBadgeId", userBadgeId);
        args.putInt("color", color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.badge_in_detail, container, false);
        view.findViewById(R.id.badgeHeader).setBackgroundColor(getArguments().getInt("color"));
        progress = view.findViewById(R.id.badgeProgress);
        name = (TextView) view.findViewById(R.id.tvBadgeName);
        description = (TextView) view.findViewById(R.id.tvBadgeDescription);
        earned = (TextView) view.findViewById(R.id.tvBadgeEarned);
        view.findViewById(R.id.btnBadgeClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The request starts with each view creation, so a re-created view fetches the badge
        // again.
        new FeedManager(new FeedParser(), this).getBadgeDetail("BADGE_DETAIL", getArguments().getInt("userBadgeId"));
        return view;
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // The reply can arrive after the view has been destroyed; the text views would then be
        // stale, so the reply is dropped.
        if (getView() == null) {
            return;
        }
        progress.setVisibility(View.GONE);
        if (appData == null || !appData.isSucceeded()) {
            // Null stands for no usable reply and shows a fixed message; a failed reply shows the
            // server's own error message.
            description.setText(appData == null ? getString(R.string.feed_badge_unavailable) : appData.getErrorMessage());
            return;
        }
        JSONObject badge = (JSONObject) appData.getData();
        name.setText(badge.optString("name"));
        description.setText(badge.optString("description"));
        // Four values fill the format string in order: level, points, user name and earned date.
        earned.setText(getString(R.string.feed_badge_earned, badge.optString("level"), badge.optInt("points"),
                badge.optString("userName"), badge.optString("earnedOn")));
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Server errors take the same null-result path as parsing errors, which shows the fixed
        // unavailable message.
        onAPIResponse(null, tag);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        onAPIResponse(null, tag);
    }
}
