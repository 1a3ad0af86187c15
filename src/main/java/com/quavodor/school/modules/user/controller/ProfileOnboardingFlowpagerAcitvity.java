/*
 * Runs a three-page onboarding pager whose pages are fragments (add photo, add school, color),
 * with a row of dot buttons that track the current page. position_counter is the shared cursor:
 * swipes set it in onPageSelected, the skip button increments it, and setIndicator redraws the
 * dots and the top bar from it. On the color page (index 2) the top bar and dots are hidden and
 * the color fragment's own pager is moved to its second item. Skipping past the last page launches
 * the profile page and resets the cursor to the page the pager still shows.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.quavodor.school.R;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.viewpagerindicator.PageIndicator;

public class ProfileOnboardingFlowpagerAcitvity extends ProfileBaseActivity {

	private static final int NUMBER_OF_PAGES = 3;
	
	private PagerAdapter adapter;
	
	private LinearLayout indicator_dots_ll,top_bar_view_container_Layout;
	
    private PageIndicatorFragmentAdapter mAdapter;
    
    private ViewPager mViewPager;
    private BadgesPointsRankLeaderBoardFragmentPagerAdapter mMyFragmentPagerAdapter;

    private int[] flag;
    private PageIndicator mIndicator;
    int position_counter;
    TextView title_skip_tv;

	private static ProfileUserColorFragment colorFragment ; // static so the pager adapter can hand the color page back to the activity
	private ViewPager mPager; 
	
	public ProfileUserColorFragment getColorFragment() {
		// On a FragmentPagerAdapter, instantiateItem returns the fragment already held by the
		// fragment manager for index 2, or creates one through getItem. The cast therefore relies
		// on getItem always producing the color fragment at index 2.
		return (ProfileUserColorFragment) mMyFragmentPagerAdapter.instantiateItem(mViewPager, 2);
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileUtils.removeActivityTitle(this);
        onSetContentView(R.layout.s_profile_manual_fb_flow_pager);
        
        title_skip_tv = (TextView) findViewById(R.id.title_skip_tv);
		top_bar_view_container_Layout = (LinearLayout) findViewById(R.id.top_bar_view);
		indicator_dots_ll = (LinearLayout) findViewById(R.id.indicator_dots_ll);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mMyFragmentPagerAdapter = new BadgesPointsRankLeaderBoardFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mMyFragmentPagerAdapter);       

		flag = new int[] { R.drawable.ic_launcher, R.drawable.ic_launcher,R.drawable.ic_launcher };

		// For Page Indicator
		for (int i = 0; i < NUMBER_OF_PAGES; i++) {
			// Each dot is tagged with its page index so setIndicator can find it with
			// findViewWithTag. Only dot 0 starts selected, matching the pager's first page.
			ImageButton imageView = new ImageButton(ProfileOnboardingFlowpagerAcitvity.this);
			imageView.setTag(i);
			imageView.setImageResource(R.drawable.profile_pager_dot_selector);
			// Resource 0 clears the default button background, so only the selector drawable shows
			// and its state follows setSelected.
			imageView.setBackgroundResource(0);
			imageView.setPadding(5, 5, 5, 5);
			// LinearLayout.LayoutParams sizes are in pixels, so each dot is 50 by 50 px.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					50, 50);
			imageView.setLayoutParams(layoutParams);
			if(i==0){
				imageView.setSelected(true);
			}
			indicator_dots_ll.addView(imageView);
		}

		mViewPager
		.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeping the cursor in step with swipes lets a later skip continue from the
				// swiped-to page instead of an older value.
				position_counter=position;
				setIndicator();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1,
					int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static field that getItem filled, so the field does not keep the fragment
        // after this activity is gone.
        colorFragment = null;
    }
    
    public void onClickCompareWithFrnds(View v){
    	
    	ProfileUtils.launchActivity(this, ProfileRankPointsComparisionWithSelectedUserActivity.class);
    	
    }

	public void onSkipClick(View view) {
		// Example: on page 1, skip makes the counter 2. setIndicator then hides the bar and dots,
		// and setCurrentItem(2) shows the color page. From page 2 the counter becomes 3:
		// setIndicator launches the profile page and resets the counter to 2 before setCurrentItem
		// runs, so the pager stays on the last page.
		position_counter++;
		setIndicator();
		mViewPager.setCurrentItem(position_counter);
	}

	private void setIndicator() {

		for (int i = 0; i < NUMBER_OF_PAGES; i++) {
			// Integer tags are matched with equals, so the autoboxed loop index finds the dot with
			// the same tag.
			if (i != position_counter) {
				((ImageView) (indicator_dots_ll.findViewWithTag(i))).setSelected(false);
			}
		}
		ImageView view = (ImageView) (indicator_dots_ll.findViewWithTag(position_counter));
		if (view != null) { // no dot past the last page
			view.setSelected(true);
		}
		// Page 2 is the color page. getColorFragment() looks it up through the pager adapter.
		if(position_counter == 2){
			top_bar_view_container_Layout.setVisibility(View.GONE);
			indicator_dots_ll.setVisibility(View.INVISIBLE);
			// This moves the inner pager inside the color fragment, not this activity's pager.
			getColorFragment().getViewPager().setCurrentItem(1);
		}else{
			top_bar_view_container_Layout.setVisibility(View.VISIBLE);
			indicator_dots_ll.setVisibility(View.VISIBLE);
		}
		if(position_counter ==3){ // moved past the last page
			ProfileUtils.launchActivity(this, UserProfilePageActivity.class);
			// Resetting to the pager's real page and recursing redraws the dots for the page still
			// shown. After the reset the counter is at most 2, so the recursion stops after one
			// level.
			position_counter = mViewPager.getCurrentItem();
			setIndicator();
		}
	}
	/**
	 * Static, so it holds no reference to the activity. The activity reaches the color page
	 * through this adapter.
	 */
	private static class BadgesPointsRankLeaderBoardFragmentPagerAdapter extends FragmentPagerAdapter {

	    public BadgesPointsRankLeaderBoardFragmentPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public int getCount() {
	        return NUMBER_OF_PAGES;
	    }

	    @Override
	    public Fragment getItem(int position) {
	        // FragmentPagerAdapter calls getItem only when no fragment exists yet for that
	        // position. Later lookups reuse the stored fragment.
	        switch (position) {
	            case 0:
	            	return ProfileUserAddPhotoFragment.newInstance("My Message "+position);
	            case 1:
	            	return ProfileUserAddSchoolFragment.newInstance("My Message "+position);
	            case 2:
	            	// The new color fragment is also stored in the static field, which onDestroy
	            	// clears.
	            	colorFragment = ProfileUserColorFragment.newInstance("My Message "+position);
	            	return colorFragment;
	            default: 
	                return null;
	        }
	    }
	}
}
