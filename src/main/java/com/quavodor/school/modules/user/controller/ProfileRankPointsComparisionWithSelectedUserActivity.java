/*
 * Hosts two fragments in one layout: the rank list goes into rankContainer and the points list
 * into pointsContainer.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;

import com.quavodor.school.R;

/** My rank and my points, one list above the other. */
public class ProfileRankPointsComparisionWithSelectedUserActivity extends ProfileBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_rank_points_comparison);
        // Adds them only on a fresh start; after a restore the fragment manager re-creates both,
        // and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.rankContainer, new ProfileUserRankFragment())
                    .add(R.id.pointsContainer, new ProfileUserPointsFragment()).commit();
        }
    }
}
