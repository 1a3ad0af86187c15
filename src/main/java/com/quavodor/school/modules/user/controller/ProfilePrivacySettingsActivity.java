/*
 * Shows the privacy settings as an expandable list backed by ProfilePrivacySettingsAdapter, with
 * the default group arrow removed. The expand, collapse and child-click listeners set in onCreate
 * only log. The close icon handler finishes the activity.
 */
package com.quavodor.school.modules.user.controller;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.facebook.appevents.AppEventsLogger;
import com.quavodor.school.R;
import com.quavodor.school.modules.user.util.ProfileUtils;

public class ProfilePrivacySettingsActivity extends ExpandableListActivity{
    
     
    private ExpandableListView expList;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileUtils.removeActivityTitle(this);
        setContentView(R.layout.s_profile_privacy_settings);

        
        
        expList = getExpandableListView();
        ProfilePrivacySettingsAdapter mNewAdapter = new ProfilePrivacySettingsAdapter(this);
        expList.setAdapter(mNewAdapter);
        // Passing null removes the default expand and collapse arrow drawn beside each group.
        expList.setGroupIndicator(null);

        // ExpandableListActivity registers the activity itself as the list's listeners when the
        // content is set. These calls, made after setContentView, replace those registrations, so
        // list events reach the anonymous listeners here rather than the overrides below.
        expList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            public void onGroupExpand(int groupPosition) {
                Log.e( "onGroupExpand","OK");
            }
        });
         
        expList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            public void onGroupCollapse(int groupPosition) {
                Log.e( "onGroupCollapse","OK");
             }
        });

        expList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                Log.e( "OnChildClickListener","OK");
                // Returning false reports the child click as unhandled to the list.
                return false;
            }
        });
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this);
	}
	
	/**
	 * This is a layout click handler. Finishing returns to whichever screen started this one.
	 */
	public void onCloseIconClick(View v){
		finish();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		return true;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		
	}
}
