/*
 * Fragment that shows a user's gold, silver and bronze totals and a grid of badges, all taken from
 * one RewardsAndBadges object. newInstance stores that object in the arguments, and onCreateView
 * reads it back. The host activity must implement BadgesCallBacks. onAttach keeps the host as the
 * callback, and a tap on a grid cell forwards the tapped position to it.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.user.model.data.RewardsAndBadges;

public class ProfileUserBadgesFragment extends Fragment {
    private ProfileUserBadgesAdapter profileUserBadgesAdapter;
    private GridView gridView;
    private BadgesCallBacks badgesCallBacksHandler;

    public static ProfileUserBadgesFragment newInstance(RewardsAndBadges rewardsAndBadges) {
        ProfileUserBadgesFragment fragment = new ProfileUserBadgesFragment();
        Bundle args = new Bundle();
        // Key must match the one read in onCreateView; arguments survive the fragment being
        // recreated, unlike constructor parameters.
        args.putSerializable("badges_data", rewardsAndBadges);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileUserBadgesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the host activity does not implement BadgesCallBacks. The
        // cast is done before super.onAttach.
        badgesCallBacksHandler = (BadgesCallBacks) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

       View view = inflater.inflate(R.layout.s_profile_badges, container, false);

        // Assumes the fragment was built through newInstance; otherwise getArguments returns null
        // here.
        RewardsAndBadges rewardsAndBadges = (RewardsAndBadges) getArguments().getSerializable("badges_data");

        TextView tvGold = (TextView) view.findViewById(R.id.tv_gold_count);
        TextView tvSilver = (TextView) view.findViewById(R.id.tv_silver_count);
        TextView tvBronze = (TextView) view.findViewById(R.id.tv_bronze_count);

        // Count and label are joined as text, for example a total of 3 shows "3 Gold".
        tvGold.setText(rewardsAndBadges.getDetailedBadges().getTotalGold()+" Gold");
        tvSilver.setText(rewardsAndBadges.getDetailedBadges().getTotalSilver()+" Silver");
        tvBronze.setText(rewardsAndBadges.getDetailedBadges().getTotalBronze()+" Bronze");

        gridView = (GridView) view.findViewById(R.id.user_badges_gridView);
        // The adapter receives the whole object and decides what each grid cell shows.
        profileUserBadgesAdapter = new ProfileUserBadgesAdapter(getActivity(), rewardsAndBadges);
        gridView.setAdapter(profileUserBadgesAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Only the grid position is passed on; the host activity maps it to a badge.
                badgesCallBacksHandler.openBadgeDetail(position);
            }
        });

        return view;
    }

}
