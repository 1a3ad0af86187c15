/*
 * Builds a plain list screen of the users behind one aggregated feed card, reading the card and an
 * id-to-user map from the launching Intent. The ids come from the card or its share details, are
 * matched against the map, and the matched users back both the visible names and the tap handler.
 */
package com.quavodor.school.modules.feed.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavodor.school.modules.feed.model.data.FeedCardData;
import com.quavodor.school.modules.feed.model.data.UserData;
import com.quavodor.school.modules.user.util.ProfileUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists every user behind an aggregated card ("Asha & 2 more"); a tap opens that user's profile.
 */
public class AggregatedUsersActivity extends Activity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeedCardData card = (FeedCardData) getIntent().getSerializableExtra("cardData");
        HashMap<Integer, UserData> users = (HashMap<Integer, UserData>) getIntent().getSerializableExtra("userData");
        // For a card whose activity code isn't 1 and which has share details, the sharers' ids are
        // listed; otherwise the card's own ids.
        Integer[] ids = card.getActivity() != 1 && card.getCardShareDetails() != null
                ? card.getCardShareDetails().getUserId() : card.getUserId();
        final ArrayList<UserData> list = new ArrayList<UserData>();
        ArrayList<String> names = new ArrayList<String>();
        for (Integer id : ids) {
            UserData user = users.get(id);
            // Ids missing from the map are skipped in both lists together, keeping them
            // index-aligned so a tapped position maps to the right user.
            if (user != null) {
                list.add(user);
                names.add(user.getFullName());
            }
        }
        setTitle(names.size() + " people");
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProfileUtils.goToOtherUsersProfile(AggregatedUsersActivity.this, list.get(position).getUserId());
            }
        });
        setContentView(listView);
    }
}
