/*
 * Builds the pages of a ViewPager, one per entry of the flag array. Position 0 inflates the
 * add-photo layout and position 1 inflates the add-school layout. Each page view is added to the
 * container and returned as its own key. isViewFromObject compares that key by identity, and
 * destroyItem removes it.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quavodor.school.R;

public class ProfilePerfectViewPagerAdapter extends PagerAdapter {

	Context context;
	int[] flag;
	LayoutInflater inflater;
	ViewPager viewPager;
	PagerAdapter adapter;
	
	public ProfilePerfectViewPagerAdapter(Context context_Param, int[] flag_Param) {
		
		this.context = context_Param;
		this.flag = flag_Param;
	}
	
	private static final int PAGE_MARGIN = 20;
    @Override
    public float getPageWidth(int position) {
      // A width of 1.0f makes each page take the full width of the pager.
      return 1.0f;
    }

	@Override
	public int getCount() {
		return flag.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// The identity check works because instantiateItem returns the page view itself as its
		// key. The cast here and in destroyItem needs each layout's root to be a LinearLayout.
		return arg0 == ((LinearLayout) arg1);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

	
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView=null;
			switch (position) {
			case 0:
				// attachToRoot is false because the explicit addView below is what attaches the
				// page to the pager.
				itemView = inflater.inflate(
						R.layout.profile_onboarding_add_photo_view, container, false);
				
				break;
			case 1:
				itemView = inflater.inflate(
						R.layout.profile_onboarding_add_school_view, container, false);
				break;
			case 2:
				viewPager.setCurrentItem(1);
				break;
			} 
			
			((ViewPager) container).addView(itemView);
			return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((LinearLayout) object);
	}
}
