/*
 * Binds leaderboard rows to recycled list item views. The constructor keeps the caller's list as
 * is, while notifyUpdatedDataToAdapter swaps in a copy and redraws. getView fills rank, name and a
 * win count, and loads the picture through Picasso or falls back to a placeholder.
 */
package com.quavodor.school.modules.challenge.controller.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.modules.challenge.model.data.LeaderBoardUserDataModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Leaderboard rows: rank, picture, name and number of challenges won.
 */
public class LeaderBoardListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Replaced, not edited, on update; until the first update it is the caller's own list.
     */
    private ArrayList<LeaderBoardUserDataModel> rows;

    public LeaderBoardListAdapter(Context context, ArrayList<LeaderBoardUserDataModel> rows) {
        this.context = context;
        this.rows = rows;
    }

    /** Shows a copy of the given rows. */
    public void notifyUpdatedDataToAdapter(ArrayList<LeaderBoardUserDataModel> rows) {
        // A new list, so later changes to the caller's list do not reach the adapter until the
        // next call.
        this.rows = new ArrayList<>(rows);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public LeaderBoardUserDataModel getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as IDs, so IDs are not stable across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.leader_board_list_item, parent, false);
        }
        LeaderBoardUserDataModel row = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_rank)).setText(String.valueOf(row.getRank()));
        ((TextView) convertView.findViewById(R.id.tv_user_name)).setText(row.getUserName());
        int wins = row.getTotalWin();
        ((TextView) convertView.findViewById(R.id.tv_total_win)).setText(wins + (wins == 1 ? " win" : " wins"));
        ImageView picture = (ImageView) convertView.findViewById(R.id.iv_user_picture);
        if (TextUtils.isEmpty(row.getUserImageUrl())) {
            // Cancels any load still pending on a recycled view, which would otherwise overwrite
            // the placeholder with the previous row's picture.
            Picasso.with(context).cancelRequest(picture);
            picture.setImageResource(R.drawable.challenge_user_placeholder);
        } else {
            // The placeholder is shown while loading.
            Picasso.with(context).load(row.getUserImageUrl()).placeholder(R.drawable.challenge_user_placeholder).into(picture);
        }
        return convertView;
    }
}
