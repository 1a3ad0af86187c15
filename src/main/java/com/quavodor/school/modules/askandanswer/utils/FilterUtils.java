/*
 * Loads a filtered or keyword-searched question list page by page into the list view given by id.
 * The constructor fixes the four ids and the keyword once. getFilterApiResponse sends them with a
 * running offset. onAPIResponse builds the list from the first page (offset 0) or appends a later
 * page through Utils.showQuestionPage, and keeps the merged data in shown. The footer button and
 * the clear-filter text both lead to onClick, which ends the filter and gives the list back to its
 * earlier adapter, or, when there is none, to the view chooser.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.androidquery.AQuery;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.askandanswer.controller.AskandAnswerActivity;
import com.quavodor.school.modules.askandanswer.controller.FilterParentAdapter;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.dashboard.controller.fragments.AskAndAnswerFragment;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import org.json.JSONException;

/**
 * A filtered (or searched) question list: board, class, subject and chapter from the filter or
 * search intent (ints from the filter screen, strings from a search or a posted question), paged
 * ten at a time. A "Clear filter" footer brings back the list shown before.
 */
public class FilterUtils implements OnAPIResponseListener, View.OnClickListener {

	private final Context context;
	private final AQuery aQuery;
	private final String moduleStatus;
	private final int filterViewId;
	private final int listViewId;
	private final FilterParentAdapter previousAdapter;
	/**
	 * Board, grade, subject and chapter, in the order the request's ParamArrayList carries them;
	 * they stay fixed for as long as this filter lives.
	 */
	private final int[] ids;
	private final String keyWord;
	/**
	 * Offset of the page last requested; onAPIResponse treats offset 0 as the first page.
	 */
	private int offset;
	private int totalQuestionFetched = -1;
	private boolean filtered;
	private View footerView;
	private AskandAnswerInitData shown;

	public FilterUtils(Context context, AQuery aQuery, Intent data, String moduleStatus, int filterViewId,
			int listViewId, FilterParentAdapter previousAdapter, String search) {
		this.context = context;
		this.aQuery = aQuery;
		this.filterViewId = filterViewId;
		this.listViewId = listViewId;
		this.previousAdapter = previousAdapter;
		// With no intent or no extras every id reads as 0, so board and grade fall back to the
		// app's own values below, and subject and chapter are sent as 0.
		Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
		int board = readId(extras, "boardId");
		int grade = readId(extras, "gradeId");
		if (board == 0) {
			board = CommonUtils.getAppBoardId();
		}
		if (grade == 0) {
			grade = CommonUtils.getAppGradeId(board, QuavodorApplication.getInstance().getNewProfileData().getGradeId());
		}
		ids = new int[] { board, grade, readId(extras, "subjectId"), readId(extras, "chapterId") };
		keyWord = extras.getString("keyWord");
		// Search mode needs both a search argument and a keyWord extra; otherwise the caller's
		// module status is sent.
		this.moduleStatus = search != null && keyWord != null ? "filter_search" : moduleStatus;
		// The clear-filter text and the footer's button share onClick.
		aQuery.id(R.id.clearFilterTv).clicked(this);
	}

	/** An id sent as an int or as numeric text; 0 when absent. */
	private static int readId(Bundle extras, String key) {
		Object value = extras.get(key);
		// Example: the Integer 5 gives 5, the text " 12 " gives 12 after trimming, and null or
		// "abc" gives 0.
		return value instanceof Integer ? (Integer) value : Utils.convertStringToInt(value == null ? null : value.toString());
	}

	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}

	public boolean isFiltered() {
		return filtered;
	}

	/** -1 until the first page arrives, then the number of matching questions. */
	public int getTotalQuestionFetched() {
		return totalQuestionFetched;
	}

	/** Ends the filter and takes its footer off the list (also when scrolled out of sight); returns it. */
	public View removeFilter() {
		filtered = false;
		if (footerView != null) {
			aQuery.id(listViewId).getListView().removeFooterView(footerView);
		}
		aQuery.id(R.id.filter_layoutId).gone();
		return footerView;
	}

	public void getFilterApiResponse(boolean loadMore) {
		if (!NetworkUtils.isConnected(context.getApplicationContext())) {
			Utils.listLoadMoreComplete(aQuery.id(listViewId).getListView());
			CommonUtils.showToast(context, "No Internet Access! Please check your network settings and try again.");
			return;
		}
		if (loadMore) {
			// Load-more advances the offset before the request: after the first page at 0, two
			// load-mores ask for 10 and then 20.
			offset += 10;
		} else {
			offset = 0;
			CommonUtils.showProgress(context, true);
		}
		Bundle bundle = new Bundle();
		bundle.putIntArray("ParamArrayList", ids);
		bundle.putString("moduleStatus", moduleStatus);
		bundle.putString("limit", "10");
		bundle.putString("offSet", String.valueOf(offset));
		bundle.putString("keyWord", keyWord);
		new AskAnswerManager(new AskAnswerParser(), this).postFilterList("ASK_AND_ANSWER_FILTER_TAG", bundle);
	}

	@Override
	public void onAPIResponse(AppData data, String tag) {
		CommonUtils.showProgress(context, false);
		ListView listView = aQuery.id(listViewId).getListView();
		Utils.listLoadMoreComplete(listView);
		aQuery.id(filterViewId).image(R.drawable.aa_filter_applied);
		boolean first = offset == 0;
		// An empty result on the first page shows the empty-filter view and an empty list. On a
		// later page the list is left as it is and the offset stays advanced.
		if (data == null) {
			if (first) {
				totalQuestionFetched = 0;
				listView.setAdapter(null);
				aQuery.id(R.id.filter_layoutId).visible();
			}
			return;
		}
		AskandAnswerInitData page = (AskandAnswerInitData) data;
		if (first) {
			totalQuestionFetched = Utils.convertStringToInt(page.getTOTALQUESTIONS());
			aQuery.id(R.id.filter_layoutId).gone();
			// The footer is added once per filter, so a repeated first page keeps the existing
			// one; onClick clears footerView so a later filter adds a new one. The footer is not
			// selectable.
			if (footerView == null) {
				footerView = LayoutInflater.from(context).inflate(R.layout.aa_filter_footer, listView, false);
				footerView.findViewById(R.id.aaClearFilter).setOnClickListener(this);
				listView.addFooterView(footerView, null, false);
			}
		}
		// Expert rows are used for the expert view (matched in any case) and for keyword search;
		// open-question rows are used otherwise.
		shown = Utils.showQuestionPage(context, listView, shown, page, first,
				"expertAnawers".equalsIgnoreCase(moduleStatus) || "filter_search".equals(moduleStatus));
	}

	/** "Clear filter": the list shown before the filter comes back, with its view's paging. */
	@Override
	public void onClick(View v) {
		Utils.removeListFooterView(removeFilter());
		footerView = null;
		aQuery.id(filterViewId).image(R.drawable.filter_black);
		// View index sent back to the screen: expertAnawers gives 3, openQuestions 1, myqanda 2,
		// and anything else 0.
		int position = "expertAnawers".equalsIgnoreCase(moduleStatus) ? 3
				: "openQuestions".equalsIgnoreCase(moduleStatus) ? 1
				: "myqanda".equalsIgnoreCase(moduleStatus) ? 2 : 0;
		if (previousAdapter instanceof ListAdapter) {
			aQuery.id(listViewId).getListView().setAdapter((ListAdapter) previousAdapter);
		}
		Activity activity = (Activity) context;
		if (activity instanceof AskandAnswerActivity) {
			((AskandAnswerActivity) activity).setPosition(position);
			if (previousAdapter == null) {
				((AskandAnswerActivity) activity).setSpinnerItem(position);
			}
		} else if (activity instanceof BottomTabParentActivity) {
			AskAndAnswerFragment fragment = ((BottomTabParentActivity) activity).getAskAndAnswerFragment();
			if (fragment != null) {
				fragment.setPosition(position);
				if (previousAdapter == null) {
					fragment.setSpinnerItem(position);
				}
			}
		}
		if (previousAdapter == null) {
			// No list before: the view chooser's listener loads this view's list. The spinner does not
			// call it for an unchanged item, nor while setFilterData's tag false holds it off.
			Spinner spinner = (Spinner) activity.findViewById(R.id.ics_spinner);
			spinner.setTag(true);
			spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position, position);
			spinner.setTag(false);
		}
	}

	@Override
	public void onInternalServerError(String message, String tag) {
		// Undoes the advance made for the failed page, never going below 0: a failure at 20 leaves
		// 10, so the next load-more asks for 20 again.
		offset = Math.max(0, offset - 10);
		CommonUtils.showProgress(context, false);
		Utils.listLoadMoreComplete(aQuery.id(listViewId).getListView());
		CommonUtils.showToast(context, message);
	}

	@Override
	public void onAPIParsingException(JSONException e, String tag) {
		// Parse errors are handled the same way as server errors, with the exception's message
		// shown.
		onInternalServerError(e.getMessage(), tag);
	}
}
