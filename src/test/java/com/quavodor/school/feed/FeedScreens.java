package com.quavodor.school.feed;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.fragments.FeedFragmentNew;
import com.quavodor.school.modules.dashboard.controller.fragments.FeedPagerFragment;
import com.quavodor.school.modules.feed.model.data.FeedCardData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Signs in, opens the Feed tab and finds pages and rows in it the way a person sees them. */
final class FeedScreens {

	private FeedScreens() {
	}

	static BottomTabParentActivity feedTab(String email) {
		BottomTabParentActivity main = (BottomTabParentActivity) AppDriver.signIn(email, "secret123");
		main.getBottomNavTab().setCurrentItem(2);
		AppDriver.settle();
		return main;
	}

	/** Swipes the pager to page n and waits until it shows cards from the server. */
	static FeedPagerFragment page(BottomTabParentActivity main, int n) {
		FeedFragmentNew feed = main.getFeedFragment();
		((ViewPager) feed.getView().findViewById(R.id.feedPager)).setCurrentItem(n);
		AppDriver.waitFor(() -> find(main, n) != null && find(main, n).getFeedAdapter() != null);
		AppDriver.settle();
		return find(main, n);
	}

	private static FeedPagerFragment find(BottomTabParentActivity main, int n) {
		for (Fragment f : main.getFeedFragment().getChildFragmentManager().getFragments()) {
			if (f instanceof FeedPagerFragment && f.getArguments().getInt("PageNumber") == n) {
				return (FeedPagerFragment) f;
			}
		}
		return null;
	}

	/** Position of the first card of the given type (and item id, unless 0), or -1. */
	static int position(FeedPagerFragment page, int cardType, int itemId) {
		List<FeedCardData> cards = page.getFeedAdapter().getCards();
		for (int i = 0; i < cards.size(); i++) {
			FeedCardData c = cards.get(i);
			if (c != null && c.getCardType() == cardType && (itemId == 0 || c.getItemId() == itemId)) {
				return i;
			}
		}
		return -1;
	}

	/** Texts in one row, top to bottom. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	/** The row the list shows at the position, built and bound by the page's adapter. */
	static View row(FeedPagerFragment page, int position) {
		RecyclerView rv = (RecyclerView) page.getView().findViewById(R.id.rvFeed);
		RecyclerView.Adapter adapter = page.getFeedAdapter();
		RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		return holder.itemView;
	}

	/** Pulls the page down to refresh it and waits for the new first page. */
	static void refresh(FeedPagerFragment page) throws ReflectiveOperationException {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.getView().findViewById(R.id.swipeRefreshLayout);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		AppDriver.waitFor(() -> !swipe.isRefreshing());
	}
}
