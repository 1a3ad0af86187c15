/*
 * Fragment that lets the user swipe through theme colors in a ViewPager. The label shows the
 * current color's name in that color, and the top bar is tinted as pages change. loadTheme first
 * reads a color list cached in shared preferences. If there is none and the device is online, it
 * requests the list. onAPIResponse stores a non-empty result in the application object and in
 * preferences. Both paths end in setThemeColorToAdapter, which reads names and colors from the
 * application's theme map by page position.
 */
package com.quavodor.school.modules.user.controller;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.data.Theme;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.HashMap;

import org.json.JSONException;

public class ProfileUserColorFragment extends Fragment implements
		OnAPIResponseListener {

	private ViewPager mViewPager;
	private HashMap<Integer, Theme> theme_list;
	private TextView colorNameTv;
	/**
	 * Read from the hosting activity's intent extras, true when the extra is absent, and passed to
	 * the pager adapter.
	 */
	public Boolean isOnboarding;
	int id ;
	public static MediaPlayer mp1;
	public ImageView imageView;
	public ProgressBar progressBar;
	ImageView ivUserImage;
	private TextView title_skip_tv;
	private RelativeLayout rlTopBar;

	/**
	 * Gap between pages in pixels, as ViewPager.setPageMargin expects.
	 */
	private static final int PAGE_MARGIN = 50;

	public static ProfileUserColorFragment newInstance(String title) {
		ProfileUserColorFragment fragment = new ProfileUserColorFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public ProfileUserColorFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isOnboarding =  getActivity().getIntent().getExtras().getBoolean("isOnboarding", true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.s_profile_color_your_profile_main, container, false);
		ivUserImage = (ImageView) view.findViewById(R.id.profile_pic);
		ivUserImage.setImageBitmap(CommonUtils.cirCularBitMap(QuavodorApplication
				.getInstance().getUserProfilePicBitmap()));
		title_skip_tv = (TextView)view.findViewById(R.id.title_skip_tv);
		rlTopBar = (RelativeLayout)view.findViewById(R.id.theme_selection_ll);
		colorNameTv = (TextView) view.findViewById(R.id.color_name_tv);
		// The ViewPager comes from this container view, not directly from the layout.
		PagerContainer1 mContainer = (PagerContainer1) view.findViewById(R.id.pager_container1);
		mViewPager = mContainer.getViewPager();
		progressBar = (ProgressBar)view.findViewById(R.id.s_theme_progressBar);
		loadTheme();
		return view;
	}

	private void loadTheme() {
		HashMap<Integer, Theme> profileColorList = SharedPrefUtils.getProfileColorListCachedObject(getActivity());
		// The server is asked only when nothing is cached and the device is connected. In every
		// other case a cached value, when there is one, is installed as it is and shown.
		if( (profileColorList == null) && NetworkUtils.isConnected(getActivity()) ) {{
			// The reply arrives in onAPIResponse under "GET_THEME_COLORLIST"; the progress bar
			// keeps its full size until then.
			new UserManager(new UserParser(), ProfileUserColorFragment.this).getThemeColorsList("GET_THEME_COLORLIST");
		}} else {
			// Reached when a cache exists or the device is offline; offline with no cache leaves
			// the pager empty.
			hideProgressBar();
			if (profileColorList != null) {
				QuavodorApplication.getInstance().setTheme_list(profileColorList);
				setThemeColorToAdapter();
			}
		}
	}

	public void setThemeColorToAdapter(){
		theme_list = QuavodorApplication.getInstance().getTheme_list();
		ProfileColorYourProfileViewPagerAdapter mAdapter = new ProfileColorYourProfileViewPagerAdapter(
			getActivity() , isOnboarding ,progressBar);
		mViewPager.setAdapter(mAdapter);
		// Keeps three pages on each side alive; with clipChildren off, neighbouring colors stay
		// visible beside the current one.
		mViewPager.setOffscreenPageLimit(3);

		mViewPager.setPageMargin(PAGE_MARGIN);

		mViewPager.setClipChildren(false);
		// Opens on the second page, and the label reads the map with key 1, so the map must
		// contain that key.
		mViewPager.setCurrentItem(1);
		colorNameTv.setText(theme_list.get(1).getName());
		colorNameTv.setTextColor(Color.parseColor(theme_list.get(1).getRgb()));

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The page position is the map key, so page 2 shows the theme stored under key 2.
				// The top bar is recolored only on a page change, not at start.
				colorNameTv.setText(theme_list.get(position).getName());
				colorNameTv.setTextColor(Color.parseColor(theme_list
						.get(position).getRgb()));
				rlTopBar.setBackgroundColor(Color.parseColor(theme_list.get(position).getRgb()));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	public void hideProgressBar(){
		if(progressBar != null){
			// Shrinks the bar's height to the value from convertPixelsToDp(10) instead of removing
			// it, so it keeps its place in the layout.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					(int) CommonUtils.convertPixelsToDp(10, getActivity()));
			progressBar.setLayoutParams(param);
		}
	}

	@Override
	public void onAPIResponse(AppData data, String taskId) {
		// Failed or empty replies are dropped silently, leaving the progress bar at full size.
		if (data == null || !data.isSucceeded() || data.getData() == null) {
			return;
		} else if (taskId.equals("GET_THEME_COLORLIST")) {
			HashMap<Integer, Theme> profileColorListFromServer = (HashMap<Integer, Theme>) data.getData();
			// An empty list is not cached, so the next loadTheme asks the server again.
			if(profileColorListFromServer != null && profileColorListFromServer.size() > 0) {
				hideProgressBar();
				QuavodorApplication.getInstance().setTheme_list(profileColorListFromServer);
				// Cached so later calls to loadTheme skip the network.
				SharedPrefUtils.writeProfileColorList(profileColorListFromServer, QuavodorApplication.getInstance().getApplicationContext());
				setThemeColorToAdapter();
			}
		}
	}

	/**
	 * Both error callbacks do nothing; the progress bar stays and no colors appear.
	 */
	@Override
	public void onAPIParsingException(JSONException jsone, String taskId) {

	}

	@Override
	public void onInternalServerError(String response, String taskId) {

	}
}
