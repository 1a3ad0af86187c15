package com.quavodor.school.modules.askandanswer.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;

import com.androidquery.AQuery;
import com.costum.android.widget.ListScrollListener;
import com.costum.android.widget.LoadMoreListView;
import com.quavodor.school.R;

/**
 * Adds a header containing a placeholder to the expert answer list and tracks the sizes used to
 * move the sticky view.
 */
public class SlidiHeaderUtils implements ListScrollListener {

	/** The Constant STATE_ONSCREEN. */
	private static final int STATE_ONSCREEN = 0;

	/** The Constant STATE_OFFSCREEN. */
	private static final int STATE_OFFSCREEN = 1;

	/** The Constant STATE_RETURNING. */
	private static final int STATE_RETURNING = 2;
	private Context context;

	/** The m quick return height. */
	private int mQuickReturnHeight;

	/** The m cached vertical scroll range. */
	private int mCachedVerticalScrollRange;

	/** The placeholder view and the list header. */
	private View mPlaceHolder, mHeader;

	public static boolean global = false;

	private LoadMoreListView mListView;

	private View mQuickReturnView;

	/** The state. */
	private int mState = STATE_ONSCREEN;

	/** The scroll y. */
	private int mScrollY;

	/** The min raw y. */
	private int mMinRawY = 0;

	/** The animation. */
	private TranslateAnimation anim;

	/** The layout inflater. */
	private LayoutInflater layoutInflater;

	/**
	 * Instantiates a new slidi header utils.
	 * 
	 * @param con
	 *            the context
	 * @param aq
	 *            the query holding the list and sticky views
	 */
	public SlidiHeaderUtils(final Context con, AQuery aq) {
		context = con;
		// The cast requires expertanswerlist to be a LoadMoreListView, and aq must also hold a
		// sticky view.
		mListView = (LoadMoreListView) aq.id(R.id.expertanswerlist)
				.getListView();

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHeader = layoutInflater.inflate(R.layout.header, null);
		mHeader.setTag("Hiiii");
		mQuickReturnView = aq.id(R.id.sticky).getView();

		mPlaceHolder = mHeader.findViewById(R.id.placeholder);
		// On older Android releases, this must run before the list receives its adapter.
		mListView.addHeaderView(mHeader);
		mListView.setListScrollListener(this);
	}

	/**
	 * Sets the list height.
	 */
	public void setListHeight() {

		// The listener is never removed, so both heights are refreshed after every layout pass.
		// They stay 0 until the first pass.
		mListView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mQuickReturnHeight = mQuickReturnView.getHeight();
						mListView.computeScrollY();
						mCachedVerticalScrollRange = mListView
								.getListHeight();
					}
				});
	}

	@Override
	public void onScroll() {
		try {
			mListView.getChildAt(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
