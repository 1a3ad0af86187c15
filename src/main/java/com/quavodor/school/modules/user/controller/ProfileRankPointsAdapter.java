/*
 * Supplies list rows for an array of labels, choosing the row layout by the type of fragment
 * passed in. A rank fragment gets a single-label row. A points fragment gets a two-label
 * comparison row with both labels set to the same text. Items and ids are simply the row
 * positions.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavodor.school.R;

public class ProfileRankPointsAdapter extends BaseAdapter{

	private Context context; 
	private String[] ranksPointsLabel;
	private Fragment fragment;
	private int[] bgColor; 
	
	public ProfileRankPointsAdapter(Context context, String[] ranksPointsLabel, Fragment fragment) {
		this.context = context;
		this.ranksPointsLabel = ranksPointsLabel;
		this.fragment = fragment;
		this.bgColor = new int[]{R.color.profile_find_frnds_card_bg,R.color.profile_add_address_card_bg,R.color.profile_add_marks_card_bg,R.color.profile_add_school_card_bg};
	}

	@Override
	public int getCount() {
		// There is one row per label, and getView indexes the array by position, so positions
		// always stay within the array.
		return ranksPointsLabel.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Each call inflates a fresh row and does not reuse convertView.
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = null;
		
		//RANK FRAGMENT ADAPTER
		if(fragment instanceof ProfileUserRankFragment){
			
			view = mInflater.inflate(R.layout.profile_rank_and_points_adapter_item, null);
			((TextView)view.findViewById(R.id.rank_points_labeltv)).setText(ranksPointsLabel[position]);
			
		}
		//POINT FRAGMENT ADAPTER
		else if(fragment instanceof ProfileUserPointsFragment){
			
			view = mInflater.inflate(R.layout.profile_rank_and_points_comparion_with_selected_user_adapter_item, null);
			((TextView)view.findViewById(R.id.rank_points_your_labeltv)).setText(ranksPointsLabel[position]);
			((TextView)view.findViewById(R.id.rank_points_other_labeltv)).setText(ranksPointsLabel[position]);
			
		
		}
		return view;
	}

}
