/*
 * Runs the question-and-answer screen around one shared load-more list and a view spinner. The
 * spinner's selection sets position (0 recommended, 1 open questions, 2 my questions and answers,
 * 3 expert answers, and 4 for a filtered list), and setScreenSelection loads the first page for
 * that view. Later pages come from the load-more listener, which routes on position either to this
 * class's own paging or to the open question, my Q&A or filter helpers. API responses come back
 * through onAPIResponse and are routed by tag, and static first-call flags in CommonConstants
 * decide whether a response replaces the adapter or is appended to it. The spinner's tag acts as a
 * Boolean gate: onItemSelected reloads only when the tag is true, so setting it false keeps the
 * current list when a selection is made in code.
 */
package com.quavodor.school.modules.askandanswer.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.costum.android.widget.LoadMoreListView;
import com.costum.android.widget.LoadMoreListView.OnLoadMoreListener;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.analytics.mnAnalytics.data.TrackingData;
import com.quavodor.school.application.constants.CommonConstants;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.askandanswer.controller.AskandAnswerSpinnerAdapter;
import com.quavodor.school.modules.askandanswer.controller.AskandAnswerSpinnerAdapter.SpinnerDropDownListener;
import com.quavodor.school.modules.askandanswer.controller.ExpertAnswerAdapter;
import com.quavodor.school.modules.askandanswer.controller.FilterActivity;
import com.quavodor.school.modules.askandanswer.controller.FilterParentAdapter;
import com.quavodor.school.modules.askandanswer.controller.OpenQuestionListAdapter;
import com.quavodor.school.modules.askandanswer.controller.SearchActivity;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.school.modules.askandanswer.model.data.AskandAnswerInitData;
import com.quavodor.school.modules.askandanswer.model.manager.AskAnswerManager;
import com.quavodor.school.modules.askandanswer.model.parser.AskAnswerParser;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.webengage.sdk.android.WebEngage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;

/**
 * The Class AskandAnswerUtils.
 */
public class AskandAnswerUtils implements SetListDataListener , StartSearchListener, OnClickListener , SpinnerDropDownListener , OnAPIResponseListener {
	
	/** The e list. */
	private ListView eList;
	
	/** The offset. */
	private int offset = -10;
	
	/** The total questions. */
	private int totalQuestions = -1;
	
	/** The query. */
	private  String query="";
	
	/** The q custom list view. */
	private LinearLayout qCustomListView;
	
	/** The context. */
	private Context context;
	
	/** The ics spinner. */
	private Spinner icsSpinner;
	
	/** The isss flag. */
	public static boolean isss;
	
	/** The a query action view. */
	private View aQueryActionView;
	
	/** The a query. */
	private AQuery aQuery;
	
	/** The slidi header utils. */
	private SlidiHeaderUtils slidiHeaderUtils;
	
	/** The my q and a utils. */
	private MyQandAUtils myQandAUtils;
	
	/** The open question utils. */
	private OpenQuestionUtils openQuestionUtils;
	
	/** The position. */
	private int position;
	
	/** The moduls status. */
	private String modulsStatus;
	
	/** The askand answer init data. */
	private AskandAnswerInitData askandAnswerInitData;

	/** The filter adapter. */
	private FilterParentAdapter filterAdapter;

	/** The filter utils. */
	private FilterUtils filterUtils;
	
	/** The intent. */
	private Intent intent;
	
	/** The mode value. */
	private String modeValue;
	
	/**
	 * Shows the label of the chosen spinner entry. onItemSelected and expertAnswerDefaultValues
	 * write to it, and tapping it opens the spinner.
	 */
	private TextView mSpinnerTv;
	
	/**
	 * Notify adapter.
	 */
	public void notifyAdapter()
	{
		try
		{
			// A failure in the list helper is only logged, so the caller goes on with the list in
			// whatever state it is left.
			Utils.removeFlagedObject(eList);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Gets the ics spinner.
	 *
	 * @return the ics spinner
	 */
	public Spinner getIcsSpinner() {
		return icsSpinner;
	}

	/**
	 * Sets the ics spinner.
	 *
	 * @param icsSpinner the new ics spinner
	 */
	public void setIcsSpinner(Spinner icsSpinner) {
		// Only the reference is swapped. The listeners and adapter that the constructor attached
		// stay on the spinner it was given.
		this.icsSpinner = icsSpinner;
	}

	/**
	 * Gets the my q and a utils object.
	 *
	 * @return the my q and a utils object
	 */
	public MyQandAUtils getMyQandAUtilsObject()
	{
		return myQandAUtils;
	}

	/**
	 * Sets the view whose next pages load-more fetches (see setListLoadMoreListener), e.g. when a
	 * cleared filter hands the list back to the view it replaced.
	 */
	public void setPosition(int position) {
		this.position = position;
		// The toolbar's right-hand view depends on position, so it is refreshed on every change.
		setActionBarRightViewVisibility();
	}
	

	/**
	 * Wires the spinner, search box, filter icon and load-more listener, then chooses the starting
	 * view from the launching intent. An "ask" extra of "askvalue" opens filtered open questions,
	 * a "gradeId" extra opens filtered expert answers, and otherwise selecting a spinner entry
	 * triggers the first load. The context must be an Activity, and the list must be a
	 * LoadMoreListView, because both are cast without checks.
	 */
	@SuppressWarnings ({"deprecation" })
	public AskandAnswerUtils(Context context, Spinner icsSpinner,AQuery aQuery,View aQueryActionView) {
		this.aQueryActionView = aQueryActionView;
		this.context = context;
		this.icsSpinner = icsSpinner;
		// This one list is shared by every view. Each view change replaces its adapter rather than
		// switching to another list.
		eList = aQuery.id(R.id.expertanswerlist).getListView();
		this.aQuery = aQuery;
		// Everything after this reads extras from the launching intent. A launch without extras
		// (such as the bottom tab) gets the Recommended view index, so the screen still loads.
		Bundle b=((Activity)context).getIntent().getExtras();
		if(b == null){
			((Activity) context).getIntent().putExtra("questionId", "0");
			b = ((Activity) context).getIntent().getExtras();
		}
		// A launch with "askvalue" starts with the gate closed so the spinner's first selection
		// cannot replace the filtered list set at the end of this constructor. Without "ask", the
		// gate opens so that first selection loads the starting view.
		if(null!=b.getString("ask")){
		String checkFromCreate= b.getString("ask");
		if(checkFromCreate.equalsIgnoreCase("askvalue")){
			icsSpinner.setTag(false);
		}
		}else{
			icsSpinner.setTag(true);
		}
		// This must run before any selection made in code, because it also finds mSpinnerTv, which
		// expertAnswerDefaultValues writes to further down.
		setSpinnerTouchEvent();
		// The "questionId" extra holds the starting view index as an integer string.
		modeValue=((Activity) context).getIntent().getExtras().getString("questionId");
		// A missing or out-of-range value (a real question id from a notification) shows view 0.
		int mode = Utils.convertStringToInt(modeValue);
		// For example, "2" stays "2" and "57" becomes "0", so the Integer.parseInt calls below
		// always get a digit from 0 to 3.
		modeValue = String.valueOf(mode >= 0 && mode <= 3 ? mode : 0);
		slidiHeaderUtils = new SlidiHeaderUtils(context, aQuery);
		// Inside the bottom tab host, the toolbar action layout belongs to the activity. Otherwise
		// it is looked up inside the action view passed in.
		if (context instanceof BottomTabParentActivity) {
			myQandAUtils = new MyQandAUtils(context,aQuery,null,(RelativeLayout) ((Activity) context).findViewById(R.id.toolBalActionLl));
		} else {
			myQandAUtils = new MyQandAUtils(context,aQuery,null,(RelativeLayout) aQueryActionView.findViewById(R.id.toolBalActionLl));
		}
		// The open question helper shares the slide header helper created just above.
		openQuestionUtils = new OpenQuestionUtils(context, aQuery, null, slidiHeaderUtils);

		// Clicks on the filter icon arrive in onClick, which opens FilterActivity.
		aQuery.id(R.id.filterViewId).clicked(this);
		setSpinnerView();
		setSpinnerClick();
		// Tapping the search box does not start typing here. It opens SearchActivity with an empty
		// key.
		aQuery.id(R.id.askeditSearch).getEditText().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				startSearch("");
			}
		});
		setListLoadMoreListener();
		// position is set before the toolbar refresh because setActionBarRightViewVisibility reads
		// it.
		position = Integer.parseInt(modeValue);
		Utils.setViewVisibility(aQuery, Integer.parseInt(modeValue));
		setActionBarRightViewVisibility();
		if(null!=b.getString("ask")){
			String activityName1 = b.getString("ask");

			if(activityName1.equalsIgnoreCase("askvalue")){
				// With "askvalue", setFilteredOpenQuestions takes the open questions branch and
				// loads a filtered list from the launch intent's extras.
				setFilteredOpenQuestions(((Activity) context).getIntent(), activityName1, null);
			}
		}else{
			if(((Activity) context).getIntent().getExtras().getString("gradeId") != null){
				// As for "askvalue": the spinner's first selection must not replace this list.
				icsSpinner.setTag(false);
				// The intent is kept so that onClick can reopen FilterActivity with the same
				// board, grade, subject and chapter.
				intent = ((Activity) context).getIntent();
				// Here "ask" is null. With no module status set yet, setFilteredOpenQuestions
				// takes the expert answers branch unless the list already holds an expert answers
				// adapter.
				setFilteredOpenQuestions(((Activity) context).getIntent(), b.getString("ask"), "search");
			}else{
				// The gate was opened above, so this selection reaches onItemSelected, which loads
				// the starting view.
				icsSpinner.setSelection(Integer.parseInt(modeValue));		
			}
		}
	}

	/**
	 * Sets the spinner touch event.
	 */
	public void setSpinnerTouchEvent() {
		mSpinnerTv = (TextView) ((Activity) context).findViewById(R.id.tvSpinnerText);
		mSpinnerTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			// The gate is opened before the drop-down shows, so the user's pick is acted on.
			icsSpinner.setTag(true);
			icsSpinner.performClick();
			}
		});
		
		icsSpinner.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the spinner's normal handling. This listener
				// only opens the gate.
				icsSpinner.setTag(true);
				return false;
			}
		});
	}
	
	/**
	 * Sets the action bar right view visibility.
	 */
	public void setActionBarRightViewVisibility()
	{
		Activity mActivity = null;
		mActivity = (Activity) context;
		TextView tvAction = (TextView) mActivity.findViewById(R.id.toolbarActionTv);
		ImageView ivActionIcon = (ImageView) mActivity.findViewById(R.id.toolbarActionIv);
		
		// Views 0, 1 and 3 show the text action. View 2 and the filtered view 4 show the icon
		// instead.
		if(position == 3 || position == 1 || position == 0)
		{
			tvAction.setVisibility(View.VISIBLE);
			ivActionIcon.setVisibility(View.GONE);
		}
		else
		{
			tvAction.setVisibility(View.GONE);
			ivActionIcon.setVisibility(View.VISIBLE);
			ivActionIcon.setImageResource(R.drawable.ic_sentiment_satisfied_black_24dp);
		}
		
	}
	

	/**
	 * Handles a new intent by switching to the open questions view.
	 *
	 * @param mIntent the MIntent
	 */
	public void onNewIntentCall(Intent mIntent) {
		// This is read before setSelection, because afterwards the selected position would always
		// be 1.
		boolean alreadySelected = icsSpinner.getSelectedItemPosition() == 1;
		icsSpinner.setTag(true);
		icsSpinner.setSelection(1);
		// A spinner does not call onItemSelected when the selection is unchanged, so if open
		// questions is already selected, the listener is invoked directly to reload it.
		if (alreadySelected) {
			icsSpinner.getOnItemSelectedListener().onItemSelected(icsSpinner,icsSpinner.getSelectedView(), 1, icsSpinner.getSelectedItemId());
		}
	}
	
	/**
	 * Sets the spinner click.
	 */
	@SuppressWarnings("static-access")
	public void setSpinnerClick() {
		this.icsSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {

				// The tag must hold a Boolean. When it is false, a selection changes nothing on
				// screen, not even the label.
				if (((Boolean) icsSpinner.getTag()).equals(true)) {
					String[] spinnerData = context.getResources().getStringArray(R.array.ask_and_answer_spinner_data_array);
					// The labels array is indexed by spinner position, so it must have the same
					// entries, in the same order, as the spinner adapter.
					mSpinnerTv.setText(spinnerData[pos]);
					// Tracking For Google Analytics
					trackGaEvent(pos);
					// Clearing the captured adapter and the saved filter intent makes the next
					// filter start from the new view's adapter, and makes the filter icon open
					// FilterActivity without the old values.
					nullIfyListAdapter();
					intent = null;
					// The previous filter's footer and icon are reset before the new view loads.
					removeFilter();
					// position must be set before the toolbar refresh and setScreenSelection,
					// since both branch on it.
					position = pos;				
					setActionBarRightViewVisibility();
					setScreenSelection();

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}
	
	/**
	 * Track ga event.
	 *
	 * @param tab the tabs
	 */
	public void trackGaEvent(int tab){	
	// Only tabs 0 to 3 are tracked. Any other value, such as the filtered view 4, sends nothing.
	if (tab == 3) {
		WebEngage.get().analytics().screenNavigated("AnA_Expert_Answer");
		AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_ANA_TOP_HEADER,
				GAConstants.ACTION_ANA_VIEW_CHANGER, GAConstants.LABEL_ANA_EXPERT_ANSWERS), context);
	} else if (tab == 1) {
		WebEngage.get().analytics().screenNavigated("AnA_Latest");
		AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_ANA_TOP_HEADER,
				GAConstants.ACTION_ANA_VIEW_CHANGER, GAConstants.LABEL_ANA_OPEN_QUESTIONS), context);
	} else if (tab == 2) {
		WebEngage.get().analytics().screenNavigated("AnA_MyQnA");
		AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_ANA_TOP_HEADER,
				GAConstants.ACTION_ANA_VIEW_CHANGER, GAConstants.LABEL_ANA_MY_QNA), context);
	} else if (tab == 0) {
		WebEngage.get().analytics().screenNavigated("AnA_Recommended");	
		AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_ANA_TOP_HEADER,
				GAConstants.ACTION_ANA_VIEW_CHANGER, GAConstants.LABEL_ANA_RECOMMEDED_QUESTIONS), context);
	}
}
	
	/**
	 * Null ify list adapter.
	 */
	public void nullIfyListAdapter() {
		// setFilterData then captures the adapter again from whatever the list holds at that time.
		filterAdapter = null;
	}
	
	/**
	 * Sets the screen selection.
	 */
	public void setScreenSelection()
	{	clearSearchViewFocus();
	// Each view resets its paging before its first request. An offset of -10 becomes 0 when the
	// request adds 10. A total of -1 means the total is not yet known, so load-more cannot stop
	// early. The first-call flag makes the response replace the adapter instead of appending to
	// it.
	if (position == 3) {
		totalQuestions = -1; 
		// The my Q&A layout is shown only by loadMyQandA, so the other views hide it.
		aQuery.id(R.id.qaLayoutId).gone();
		Utils.setViewVisibility(aQuery, CommonConstants.ID_EXPERT_ANSWERS);
		modulsStatus = "expertAnawers";
		CommonConstants.IS_EXPERT_FIRST_CALL = true;
		offset = -10;
		getExpertAnswerApiResponse(false);
	} else if (position == 1) {
		aQuery.id(R.id.qaLayoutId).gone();
		loadOpenQuestionsData();
	} else if (position == 2) {
		loadMyQandA();
		
	} else if (position == 0) {
		totalQuestions = -1;
		aQuery.id(R.id.qaLayoutId).gone();
		Utils.setViewVisibility(aQuery, CommonConstants.ID_EXPERT_ANSWERS);
		modulsStatus = "recommendedQuestions";
		CommonConstants.IS_RECOMMENDED_FIRST_CALL = true;
		offset = -10;
		getRecommendedQuestionList(false);
	}
	
	}
	
	/**
	 * Clear search view focus.
	 */
	public void clearSearchViewFocus(){
		
		// The search box must be a CustomEditText, because it is cast without a check.
		CustomEditText searchEdit = (CustomEditText) aQuery.id(R.id.askeditSearch).getEditText();
		searchEdit.clearEdittextFocus();
	}
	
	/**
	 * Removes the filter.
	 */
	public void removeFilter(){
		// Only a list marked as filtered has a footer to remove. The filter icon is reset to the
		// plain drawable either way.
		if(filterUtils != null && filterUtils.isFiltered()){
			View mFooterView = filterUtils.removeFilter();
			Utils.removeListFooterView(mFooterView);
		}
		ImageView ivFilter = (ImageView) aQuery.id(R.id.filterViewId).getView();
		ivFilter.setImageResource(R.drawable.filter_black);
		
	}
	
	/**
	 * Sets the comment data.
	 *
	 * @param mIntent the new comment data
	 */
	public void setCommentData(Intent mIntent) {
		// Only the shared list is refreshed, through the list helper.
		Utils.notify_List_Adapter_On_Add_Answer(eList);

	}


	/**
	 * Load open questions data.
	 */
	public void loadOpenQuestionsData() {
		// Open questions keep their paging in openQuestionUtils, so the same -1 and -10 reset is
		// applied there instead of to this class's fields.
		openQuestionUtils.setTotalQuestions(-1);
		Utils.setViewVisibility(aQuery, CommonConstants.ID_OPEN_QUESTIONS);
		modulsStatus = "openQuestions";
		CommonConstants.IS_OPEN_Q_FIRST_CALL = true;
		openQuestionUtils.setOffset(-10);
		openQuestionUtils.getOpenQuestionApiResponse(false);
	}
	
	
	
	/**
	 * Load my q and a.
	 */
	public void loadMyQandA() {
		modulsStatus = "myqanda";
		aQuery.id(R.id.qaLayoutId).visible();
		Utils.setViewVisibility(aQuery,CommonConstants.ID_MY_QA);
		CommonConstants.IS_MY_QA_FIRST_CALL = true;
		// My Q&A offsets start at 0 rather than -10, because the load-more listener adds 10 before
		// each later request, not before the first one.
		myQandAUtils.setOffset_answers(0);
		myQandAUtils.setOffset_questions(0);
		myQandAUtils.getQuestionApiResponse(false, myQandAUtils.getOffset_questions());
		
	}

	/**
	 * Sets the list load more listener.
	 */
	public void setListLoadMoreListener() {
		((LoadMoreListView)eList).setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Do the work to load more items at the end of list here
				if(NetworkUtils.isConnected(context.getApplicationContext())){
					if(position == 3){
						if(totalQuestions != -1){
							// Data rows are the list count minus header and footer views, and
							// nothing is fetched once they reach the total. For example, with a
							// total of 25, 20 rows, 1 header and 1 footer, the count is 22, 25 <=
							// 20 is false, and another page is requested.
							if(totalQuestions <= eList.getCount() - eList.getHeaderViewsCount() -  eList.getFooterViewsCount()){
								Utils.listLoadMoreComplete(eList);
								return; 
							}
							}
						getExpertAnswerApiResponse(true);
					}
					else if(position == 1){
							if(openQuestionUtils.getTotalQuestions() != -1){
								if(openQuestionUtils.getTotalQuestions() <= eList.getCount() -  eList.getHeaderViewsCount() - eList.getFooterViewsCount()){
									Utils.listLoadMoreComplete(eList);
									return; 
								}
							}
							openQuestionUtils.getOpenQuestionApiResponse(true);
					}
					else if(position == 2){
							if(myQandAUtils.getTotalQuestions() != -1){
							if(myQandAUtils.getTotalQuestions() <= eList.getCount() - eList.getHeaderViewsCount() -  eList.getFooterViewsCount()){
								Utils.listLoadMoreComplete(eList);
								return; 
							}
							}
							// This local offset hides the field. It takes the value from whichever
							// my Q&A tab is showing.
							int offset = -10;
							// The question status picks which offset to advance, so questions and
							// answers page independently, each by 10.
							if(myQandAUtils.getQuestionStatus().equalsIgnoreCase(CommonConstants.MYQUESTIONS)){
								myQandAUtils.setOffset_questions(myQandAUtils.getOffset_questions() + 10);
								offset = myQandAUtils.getOffset_questions();
								
							}else{
								myQandAUtils.setOffset_answers(myQandAUtils.getOffset_answers() + 10);
								offset= myQandAUtils.getOffset_answers();
							}
							myQandAUtils.getQuestionApiResponse(true, offset);
					}
					else if (position == 4) {
						// setFilterData sets position 4 and assigns filterUtils in the same call,
						// and filterUtils reports the total for the filtered list.
						if (filterUtils.getTotalQuestionFetched() != -1) {
							if (filterUtils.getTotalQuestionFetched() <= eList.getCount() - eList.getHeaderViewsCount() -  eList.getFooterViewsCount()) {
								Utils.listLoadMoreComplete(eList);
								return;
							}
						}
						filterUtils.getFilterApiResponse(true);
					}
					else if(position == 0){
						if(totalQuestions != -1){
							if(totalQuestions <= eList.getCount() - eList.getHeaderViewsCount() -  eList.getFooterViewsCount()){
								Utils.listLoadMoreComplete(eList);
								return; 
							}
							}
						getRecommendedQuestionList(true);

					}
				}else{
					Utils.listLoadMoreComplete(eList);

				}

			}
		});
	}

	/**
	 * Requests the expert answer list.
	 *
	 * @param val true when loading more items
	 */
	public void getExpertAnswerApiResponse(boolean val) {
		if (NetworkUtils.isConnected(context.getApplicationContext()))
		{	
			if (!val) {
				// Only the first page shows the full-screen progress, because load-more already
				// shows the list's footer.
				CommonUtils.showProgress(context, true);
			}
			// The offset moves before the request, so pages run 0, 10, 20 and so on after a reset
			// to -10.
			offset += 10;
			AskAnswerManager askAnswerManager = new AskAnswerManager(
					new AskAnswerParser(), this);
			Bundle bundle=new Bundle();
			// The grade sent is the profile grade mapped through the app's board id, and the limit
			// of 10 matches the step of 10 used for the offset.
			bundle.putString("gradeId", String.valueOf(CommonUtils.getAppGradeId(CommonUtils.getAppBoardId(),QuavodorApplication.getInstance().getNewProfileData().getGradeId())));
			bundle.putString("curriculumId", String.valueOf(CommonUtils.getAppBoardId()));
			bundle.putString("limit", String.valueOf(10));
			bundle.putString("offset", String.valueOf(offset));  


			// This tag has no branch of its own in onAPIResponse, so its response falls through to
			// setList.
			askAnswerManager.AskandAnswerQuestionList("ASK_AND_ANSWER_TAG",bundle);
		}else if (!val) {
			aQuery.id(R.id.expertanswerlist).getListView().setAdapter(null);
			CommonUtils.showToast(context,"No Internet Access! Please check your network settings and try again.");
		}

	}
	
	
	
	/**
	 * Requests the recommended question list.
	 *
	 * @param val true when loading more items
	 */
	public void getRecommendedQuestionList(boolean val)
	{
		if (NetworkUtils.isConnected(context.getApplicationContext()))
		{	
			if (!val) {
				CommonUtils.showProgress(context, true);
			}
			// This request shares offset and totalQuestions with the expert answers request.
			// setScreenSelection resets both whenever the view changes.
			offset += 10;
			AskAnswerManager askAnswerManager = new AskAnswerManager(
					new AskAnswerParser(), this);
			Bundle bundle=new Bundle();
			bundle.putString("gradeId", String.valueOf(CommonUtils.getAppGradeId(CommonUtils.getAppBoardId(),QuavodorApplication.getInstance().getNewProfileData().getGradeId())));
			bundle.putString("curriculumId", String.valueOf(CommonUtils.getAppBoardId()));
			bundle.putString("limit", String.valueOf(10));
			bundle.putString("offset", String.valueOf(offset));  


			
             // onAPIResponse matches this tag and sends the response to setRecommededQuestionList.
             askAnswerManager.AsknAnswerRecommendedList("ASK_AND_ANSWER_RECOMMENDED_TAG",bundle);
		}else if (!val) {
			aQuery.id(R.id.expertanswerlist).getListView().setAdapter(null);
			CommonUtils.showToast(context,"No Internet Access! Please check your network settings and try again.");
		}

	}
	
	


	/**
	 * Sets the spinner view.
	 */
	public void setSpinnerView() {
		String[] spinnerData = context.getResources().getStringArray(R.array.ask_and_answer_spinner_data_array);
		// Passing this as the drop-down listener lets spinnerDropped highlight the selected row.
		AskandAnswerSpinnerAdapter adapter = new AskandAnswerSpinnerAdapter(context,R.layout.drop_down_view_askandanswer,Arrays.asList(spinnerData),this);
		icsSpinner.setAdapter(adapter);
	}




	/* (non-Javadoc)
	 * @see SetListDataListener#setList(AskandAnswerInitData)
	 */
	@Override
	public void setList(AskandAnswerInitData obj) {
		// The loading footer is stopped first, so it never stays visible after any response.
		Utils.listLoadMoreComplete(eList);
		CommonUtils.showProgress(context, false);
		// A null result clears the list only on a first page. A failed later page keeps the rows
		// already shown, and a toast appears in both cases.
		if(obj == null){
			if (CommonConstants.IS_EXPERT_FIRST_CALL) {
				CommonConstants.IS_EXPERT_FIRST_CALL = false;
				eList.setAdapter(null);
			}
			CommonUtils.showToast(context, context.getResources().getString(R.string.NO_RESULT_FOUND));
			return;
		}

		// Sorting uses the natural order of the question type, and the list must be an ArrayList
		// for the cast to succeed.
		Collections.sort((ArrayList<AskandAnswerExpertQuestionList>) obj.getQuestionList());
		CommonUtils.setAdapterView(aQuery);
		if (obj != null) {
			// An empty page leaves the current adapter and rows as they are.
			if(obj.getQuestionList().size()>0){
				aQuery.id(R.id.filter_layoutId).gone();
				trackExpertAnsScreenEvent();
				AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_ANA_EXPERT_ANSWERS,
						GAConstants.ACTION_ANA_FEED, GAConstants.LABEL_ANA_EXPERT_ANSWER), context);
				Utils.setViewVisibility(aQuery,CommonConstants.ID_EXPERT_ANSWERS);
				
				if (CommonConstants.IS_EXPERT_FIRST_CALL) {
					// The total is parsed from a string only on the first page, and
					// Integer.parseInt throws if it is not a number.
					totalQuestions = Integer.parseInt(obj.getTOTALQUESTIONS());
					CommonConstants.IS_EXPERT_FIRST_CALL = false;
					// The first page's data is kept because the adapter shows it, and later pages
					// are appended into that same object.
					askandAnswerInitData = obj;
					ExpertAnswerAdapter adp = new ExpertAnswerAdapter(context,R.layout.askandanswer_rowitem, obj, eList);
					eList.setAdapter(adp);
				} else {
					try {
						// The list wraps the adapter in a HeaderViewListAdapter because it has
						// header or footer views, so the inner adapter is unwrapped to notify it.
						// Any failure here is only logged.
						askandAnswerInitData.getQuestionList().addAll(obj.getQuestionList());
						askandAnswerInitData.getUsersMap().putAll(obj.getUsersMap());
						ArrayAdapter<AskandAnswerExpertQuestionList> adapter = (ArrayAdapter<AskandAnswerExpertQuestionList>) ((HeaderViewListAdapter) eList.getAdapter()).getWrappedAdapter();
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
					((LoadMoreListView)eList).onLoadMoreComplete();
				}
				

				
		}
	}
	}

	/**
	 * Track expert ans screen event.
	 */
	private void trackExpertAnsScreenEvent() {

		int subjectId, chapterId;
		// A missing or non-numeric subject or chapter extra is sent as 0.
		subjectId = com.quavodor.school.application.utilities.Utils.parseInt(((Activity) context).getIntent().getExtras().getString("subjectId"), 0);
		chapterId = com.quavodor.school.application.utilities.Utils.parseInt(((Activity) context).getIntent().getExtras().getString("chapterId"), 0);

		TrackingData trackingData = InternalTrackingManager.getInstance().getPageViewTrackingInstance("expert_answer")
				.setSubjectId(subjectId).setChapterId(chapterId);
		InternalTrackingManager.getInstance().sendInternalTracking(trackingData);
	}

	@Override
	public void cancelListData() {
		// Stops both the progress and the footer, so a cancelled request leaves no loading state
		// behind.
		CommonUtils.showProgress(context, false);
		((LoadMoreListView)eList).onLoadMoreComplete();
		
	}


	/* (non-Javadoc)
	 * @see StartSearchListener#startSearch(java.lang.String)
	 */
	@Override
	public void startSearch(String key) {
		// Opens SearchActivity with the given key, passing 1 as the last argument of openActivity.
		CommonUtils.openActivity(context, key, SearchActivity.class, false,null, 1);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.filterViewId){
			AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_ANA_SECONDARY_HEADER,
					GAConstants.ACTION_ANA_FILTER, GAConstants.LABEL_ANA_CLICK), context);
			// After a filtered load, the saved intent passes its board, grade, subject and chapter
			// back to FilterActivity.
			if(intent != null){
				Bundle b = new Bundle();
				// If gradeId is a string extra, as in the launch intent checked in the
				// constructor, all four values must be numeric strings, since Integer.parseInt
				// throws otherwise. If not, the values are read as int extras, defaulting to 0.
				if(intent.getExtras().getString("gradeId")!=null){
					MLog.e("DEBUG123-","Filter is removed or not intent "+intent.getExtras().getString("gradeId"));
					MLog.e("DEBUG123-","Filter is removed or not intent "+intent.getExtras().getString("boardId"));
					MLog.e("DEBUG123-","Filter is removed or not intent "+intent.getExtras().getString("subjectId"));
					MLog.e("DEBUG123-","Filter is removed or not intent "+intent.getExtras().getString("chapterId"));
					b.putInt("boardId", Integer.parseInt(intent.getExtras().getString("boardId")));
					b.putInt("gradeId", Integer.parseInt(intent.getExtras().getString("gradeId")));
					b.putInt("subjectId", Integer.parseInt(intent.getExtras().getString("subjectId")));
					b.putInt("chapterId", Integer.parseInt(intent.getExtras().getString("chapterId")));
				}else{
					MLog.e("DEBUG123-","Filter is removed or not intent "+intent.getIntExtra("boardId", 0));
					MLog.e("DEBUG123-","Filter is removed or not intent "+intent.getIntExtra("gradeId", 0));
					MLog.e("DEBUG123-","Filter is removed or not intent "+intent.getIntExtra("subjectId", 0));
					MLog.e("DEBUG123-","Filter is removed or not intent "+intent.getIntExtra("chapterId", 0));
					b.putInt("boardId", intent.getIntExtra("boardId", 0));
					b.putInt("gradeId", intent.getIntExtra("gradeId", 0));
					b.putInt("subjectId", intent.getIntExtra("subjectId", 0));
					b.putInt("chapterId", intent.getIntExtra("chapterId", 0));
				}
				CommonUtils.openActivity(context, null, FilterActivity.class, true, b, 1);
			}else{
				// Without a saved filter, FilterActivity opens with no preset values.
				CommonUtils.openActivity(context, null, FilterActivity.class, true, null, 1);
			}
		}
		
	}


	



	

	/**
	 * Chooses the view the filter applies to, then loads the filtered list. An expert answers
	 * adapter on the list, the my Q&A view, or "askvalue" each switch to open questions.
	 * Otherwise, when the data has extras, the view switches to expert answers, and if not, the
	 * current view stays.
	 */
	@SuppressWarnings("rawtypes")
	public void setFilteredOpenQuestions(Intent data,String from,String search){
		ArrayAdapter adapter = null;
		if(eList.getAdapter()!=null){
			// The inner adapter is unwrapped to check its type, since the list always wraps it.
			adapter = (ArrayAdapter)((HeaderViewListAdapter)eList.getAdapter()).getWrappedAdapter();
			}
		if((adapter != null && adapter instanceof ExpertAnswerAdapter) || (modulsStatus != null && modulsStatus.equalsIgnoreCase("myqanda"))){
			openQuestionDefaultValues();
		} else if (from != null && from.equalsIgnoreCase("askvalue")) {
			openQuestionDefaultValues();
		} else if (data.getExtras() != null){
			expertAnswerDefaultValues();
		}
		// The filtered load always starts at offset 0 with a success value of 0.
		setFilterData(0, 0, data,search);
	}
	
	/**
	 * Mirrors a user pick of open questions so the spinner, position and toolbar match the
	 * filtered list. Unlike expertAnswerDefaultValues, it does not set the label text.
	 */
	public void openQuestionDefaultValues(){
		modulsStatus = "openQuestions";
		position = 1;
		icsSpinner.setTag(true);
		icsSpinner.setSelection(1);
		setActionBarRightViewVisibility();
	}
	
	public void expertAnswerDefaultValues(){
		modulsStatus = "expertAnawers";
		position = 3;
		icsSpinner.setTag(true);
		icsSpinner.setSelection(3);
		// The label is set here directly because onItemSelected writes it only when the gate is
		// open at the time the selection is delivered.
		mSpinnerTv.setText(context.getResources().getStringArray(R.array.ask_and_answer_spinner_data_array)[3]);
		setActionBarRightViewVisibility();
	}

	public void setFilterData(int offset,int success, Intent data,String search){
		// From now on, load-more routes to filterUtils.
		position = 4;
		// Kept for onClick, so the filter screen can reopen with these values.
		intent = data;
		// Only the first filter after a view change captures the adapter. nullIfyListAdapter
		// clears it on the next spinner change, so repeated filters keep passing the same adapter.
		if(filterAdapter == null && eList.getAdapter() != null){
			ArrayAdapter mAdapter = (ArrayAdapter)((HeaderViewListAdapter)eList.getAdapter()).getWrappedAdapter();
			if(mAdapter instanceof ExpertAnswerAdapter){
				filterAdapter = (ExpertAnswerAdapter)mAdapter;
			}else if(mAdapter instanceof OpenQuestionListAdapter){
				filterAdapter = (OpenQuestionListAdapter)mAdapter;
			}
		}
		// The string "null" counts as no status. The fallback follows the spinner: 3 gives expert
		// answers, 1 gives open questions, and any other position, such as 0, gives "myqanda".
		if(modulsStatus == null || modulsStatus.equalsIgnoreCase("null")){
			if(icsSpinner.getSelectedItemPosition() == 3){
				modulsStatus = "expertAnawers";
			}else if(icsSpinner.getSelectedItemPosition() == 1){
				modulsStatus = "openQuestions";
			}else{
				modulsStatus = "myqanda";
			}
		}
		// An earlier filter's "Clear filter" footer goes before the new filter adds its own.
		removeFilter();
		// The list helper builds the filtered request and returns the filter helper that load-more
		// and removeFilter use later.
		filterUtils = Utils.setFilterData(offset, success, data, context, aQuery, modulsStatus, R.id.filterViewId, null, R.id.expertanswerlist, filterAdapter, search);
		filterUtils.setFiltered(true);
		// A selection made in code before the spinner's first layout would otherwise fire and
		// replace the filtered list; the next user touch or tap re-enables the listener.
		icsSpinner.setTag(false);
	}

	/* (non-Javadoc)
	 * @see com.quavodor.school.modules.askandanswer.controller.AskandAnswerSpinnerAdapter.SpinnerDropDownListener#spinnerDropped(android.view.View, android.widget.TextView, int)
	 */
	@Override
	public void spinnerDropped(View convertView, TextView text,int position) {
		// Only the row for the current selection gets the highlight colour. Other rows keep
		// whatever the adapter set.
		if(position == icsSpinner.getSelectedItemPosition())
		{
			text.setBackgroundColor(Color.TRANSPARENT);
			convertView.setBackgroundColor(context.getResources().getColor(R.color.category_selector_spinner_background));
		}
	}
	
	/**
	 * Passes the parsed response to the handler matching its tag.
	 *
	 * @param output the output
	 * @param message the tag
	 */
	@Override
	public void onAPIResponse(@SuppressWarnings("rawtypes") AppData output, String message) {
		// Tags are matched exactly as written. Any tag other than these two, including the expert
		// answers tag, goes to setList, and every output is cast to AskandAnswerInitData.
		if (message.equals("SAERCH")){
			handleSearchData((AskandAnswerInitData) output);
		 }else if(message.equals("ASK_AND_ANSWER_RECOMMENDED_TAG")){
			 setRecommededQuestionList((AskandAnswerInitData) output);
		 }else{
		setList((AskandAnswerInitData) output);
		 }
	}
	
	/**
	 * Sets the recommeded question list.
	 *
	 * @param obj the new recommeded question list
	 */
	public void setRecommededQuestionList(AskandAnswerInitData obj) {
		CommonUtils.showProgress(context, false);
		// This local list is looked up by the same id as the field, so both refer to the shared
		// list.
		ListView eList = aQuery.id(R.id.expertanswerlist).getListView();
		Utils.listLoadMoreComplete(eList);
		if(obj==null){
			// As in setList, a null result clears the list only on a first page and shows a toast
			// in both cases.
			if (CommonConstants.IS_RECOMMENDED_FIRST_CALL) {
				CommonConstants.IS_RECOMMENDED_FIRST_CALL = false;
				eList.setAdapter(null);
				
			}
			CommonUtils.showToast(context, context.getResources().getString(R.string.NO_RESULT_FOUND));
			return;

		}

		
		Collections.sort((ArrayList<AskandAnswerExpertQuestionList>) obj.getQuestionList());
		CommonUtils.setAdapterView(aQuery);
		AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_ANA_OPEN_QUESTIONS,
				GAConstants.ACTION_ANA_FEED, GAConstants.LABEL_ANA_QUESTION), context);
		// On the first page, the total is parsed and the open questions layout and adapter are
		// used for the recommended rows.
		if (CommonConstants.IS_RECOMMENDED_FIRST_CALL) {
			CommonConstants.IS_RECOMMENDED_FIRST_CALL = false;
			totalQuestions = Integer.parseInt(obj.getTOTALQUESTIONS());
			Utils.setViewVisibility(aQuery,
					CommonConstants.ID_OPEN_QUESTIONS);
			askandAnswerInitData = obj;
			eList.setAdapter(new OpenQuestionListAdapter(context,
					R.layout.askandanswer_rowitem, obj, eList));
		} else {
			// Later pages append into the first page's data and users map, then notify the
			// unwrapped adapter. Unlike setList, no try block guards this.
			askandAnswerInitData.getQuestionList().addAll(
					obj.getQuestionList());
			askandAnswerInitData.getUsersMap().putAll(
					obj.getUsersMap());
			@SuppressWarnings("unchecked")
			ArrayAdapter<AskandAnswerExpertQuestionList> adapter = (ArrayAdapter<AskandAnswerExpertQuestionList>) ((HeaderViewListAdapter) eList
					.getAdapter()).getWrappedAdapter();
			adapter.notifyDataSetChanged();

		}
		((LoadMoreListView)eList).onLoadMoreComplete();		
	}
	/**
	 * Handle search data for question.
	 *
	 * @param obj the obj
	 */
	private void handleSearchData(final AskandAnswerInitData obj) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Nothing is shown when the result is null or carries an error message.
		if (obj != null && obj.getErrorMessage() ==null ) {
			
			// A total of "0" adds no rows and leaves any earlier rows in place.
			if(obj.getTOTALQUESTIONS().trim().equals("0")){
			return;
		}
			
		// One row is inflated for each returned question and appended, and earlier rows are not
		// removed first.
		for (int count = 0; count < obj.getQuestionList().size(); count++) {
			View row = inflater.inflate(R.layout.e_autosearch_question_item,
					null);
			final ViewHolderQuestions holder = new ViewHolderQuestions(row);
			AskandAnswerExpertQuestionList mQuestionListObj = obj.getQuestionList().get(count);
			String question = "what is newtons law???";
			String boldText = "(?i)"+query;
			question = question.replaceAll(boldText, "<b>"+query+"</b>");
			
			// Html.fromHtml renders the inserted b tags as bold text.
			holder.tvQuestionText.setText(Html.fromHtml(question));
			holder.tvQuestionText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
			qCustomListView.addView(row);
			
		}
		 	
		} 
	}
	
	
	/**
	 * The Class ViewHolderQuestions.
	 */
	private class ViewHolderQuestions {

		/** The question text. */
		public TextView tvQuestionText;

		/**
		 * Instantiates a new view holder questions.
		 *
		 * @param mRow the row
		 */
		ViewHolderQuestions(View mRow) {

			// Caches the question text view of one inflated search row.
			tvQuestionText = (TextView) mRow.findViewById(R.id.tvQuestionText);
	
		}
	}

	@Override
	public void onInternalServerError(String title, String message) {
		// Only the title is shown, and the message is not displayed.
		Toast.makeText(context,title, Toast.LENGTH_LONG).show();
	}

	@Override
	public void setanswerList(AskandAnswerInitData obj) {
		
	}

	@Override
	public void onAPIParsingException(JSONException e, String tag) {
		// Shows the parser exception's own text to the user.
		Toast.makeText(context,e.toString(), Toast.LENGTH_LONG).show();
		
	}

}
