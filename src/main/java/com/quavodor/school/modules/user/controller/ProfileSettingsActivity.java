/*
 * Lists seven settings entries in a ListView and opens the screen for the tapped row. Rows 0 to 3
 * start account settings, privacy settings, edit profile and the user profile page, and the
 * remaining rows do nothing. The top bar is tinted with the theme colour from shared preferences,
 * once at creation and again whenever onThemeColorChange is called.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.facebook.appevents.AppEventsLogger;
import com.quavodor.school.R;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.SharedPrefUtils;

public class ProfileSettingsActivity extends ProfileBaseActivity {

	/**
	 * The order here must match the case numbers in lauchActivity, because the click position is
	 * used directly as the case value.
	 */
	private final String[] mSettingItems = {"Account Settings","Privacy Settings","Edit Profile","Notifications","Feedback","Terms and Conditions","Logout"};
	private ListView mList;
	private SettingsListViewAdapter mAdapter;
	private int themeColor;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileUtils.removeActivityTitle(this);
        onSetContentView(R.layout.s_profile_settings);
        
        mList = (ListView)findViewById(R.id.listview);
        
        mAdapter = new SettingsListViewAdapter(this, mSettingItems);
        mList.setAdapter(mAdapter);
        
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				lauchActivity(position);
				
			}
		});
        
        setColorTheme();
    }
	
	@Override
	public void onThemeColorChange() {
		setColorTheme();
	}
	
	private void setColorTheme() {
		// Color.parseColor throws IllegalArgumentException for text it cannot parse, so the stored
		// preference must be a colour string such as "#RRGGBB".
		themeColor = Color.parseColor(SharedPrefUtils.getUserProfileThemeColor(this));
		((RelativeLayout)findViewById(R.id.account_settings_topbar_rl)).setBackgroundColor(themeColor);
	}
	
	private void lauchActivity(int pos) {
		switch (pos) {
		case 0:
			startActivity(new Intent(this,ProfileAccountSettingsActivity.class));
			break;
		case 1:
			startActivity(new Intent(this,ProfilePrivacySettingsActivity.class));
			break;
		case 2:
			startActivity(new Intent(this,EditProfileActivity.class));
			break;
		case 3:
			// Index 3, the Notifications row, opens UserProfilePageActivity.
			startActivity(new Intent(this,UserProfilePageActivity.class));
			break;
		// Feedback, Terms and Conditions and Logout (indices 4 to 6) have no action, and neither
		// does any other position.
		case 4:
			break;
		case 5:
			break;
		case 6:
			break;
		default:
			break;
		}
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
}
