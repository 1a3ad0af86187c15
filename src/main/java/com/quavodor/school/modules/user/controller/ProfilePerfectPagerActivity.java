/*
 * Shows a two-page view pager, with add-photo and add-school layouts built by
 * ProfilePerfectViewPagerAdapter, and a row of dot buttons with one dot per adapter page. When the
 * page changes, onPageSelected deselects every other dot and selects the dot tagged with the new
 * position. The photo button handler opens the profile-photo selection dialog. App-events logging
 * is switched on in onResume and off in onPause.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.appevents.AppEventsLogger;
import com.quavodor.school.R;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.viewpagerindicator.PageIndicator;

public class ProfilePerfectPagerActivity extends ProfileBaseActivity {
	PagerAdapter adapter;
	ViewPager viewPager;
	LinearLayout llDots;
	int[] flag;
	PageIndicatorFragmentAdapter mAdapter;
    ViewPager mPager;
    LinearLayout container_Layout;
    
    PageIndicator mIndicator;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileUtils.removeActivityTitle(this);
        onSetContentView(R.layout.s_profile_perfect_pager);
        
        // Only the length of this array matters here, because it sets the adapter's page count.
        // Two pages (add photo, add school): the adapter builds no view for a third.
        flag = new int[] { R.drawable.ic_launcher, R.drawable.ic_launcher };
        llDots = (LinearLayout) findViewById(R.id.llDots);
		viewPager = (ViewPager) findViewById(R.id.pager);
		adapter = new ProfilePerfectViewPagerAdapter(this, flag);
		viewPager.setAdapter(adapter);
		// The dot count follows adapter.getCount(), two here. Each dot is tagged with its page
		// index so onPageSelected can find it.
		for (int i = 0; i < adapter.getCount(); i++) {
			ImageButton imageView = new ImageButton(this);
			imageView.setTag(i);
			imageView.setImageResource(R.drawable.profile_pager_dot_selector);
			imageView.setBackgroundResource(0);
			imageView.setPadding(5, 5, 5, 5);
			// These dots are 30 by 30 px, smaller than the 50 px dots in the onboarding pager.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					30, 30);
			imageView.setLayoutParams(layoutParams);
			if(i==0){
				imageView.setSelected(true);
			}
			llDots.addView(imageView);
		}

		viewPager
		.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {			
				// This is logged at error level with an empty tag.
				Log.e("", "Page Selected is ===> "+position);
				// The loop bound comes from the same getCount as the dot loop in onCreate. A dot
				// must exist for every index below it, or findViewWithTag returns null before the
				// cast and call.
				int noOfPages = adapter.getCount();
				
				for (int i = 0; i < noOfPages; i++) {
					if(i!=position){
						((ImageView) (llDots.findViewWithTag(i))).setSelected(false);
					}
				}
				ImageView view= ((ImageView) (llDots.findViewWithTag(position)));
				view.setSelected(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1,
					int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		container_Layout = (LinearLayout) findViewById(R.id.view_pager_container);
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
     * The method is public, takes a single View and returns void, which is the signature Android
     * requires for a handler named in a layout's onClick attribute.
     */
    public void onTakePhotoClick(View v){
    	
    	ProfileUtils.showSelectProfilePhotoDialog(this);
    	
    }
}
