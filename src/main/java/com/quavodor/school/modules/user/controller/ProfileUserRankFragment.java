/*
 * Shows the current user's rank and friend count as two label rows in a ListView. The values are
 * read once from the profile cached in the application when the view is created.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;

/** The user's rank as label rows (ProfileRankPointsAdapter). */
public class ProfileUserRankFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Snapshot taken at view creation; later profile changes show only when the view is built
        // again.
        NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
        ListView list = new ListView(getActivity());
        // Passes this fragment as the adapter's third argument next to the two preformatted rows.
        list.setAdapter(new ProfileRankPointsAdapter(getActivity(), new String[]{
                "Rank: " + profile.getRank(), "Friends: " + profile.getFriendCount()}, this));
        return list;
    }
}
