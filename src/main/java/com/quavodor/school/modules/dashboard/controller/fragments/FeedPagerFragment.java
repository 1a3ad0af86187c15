/*
 * Shows one page of a tabbed school feed: a page index picks the filter, the local cache slot and
 * the server request, and the page renders cached cards first, then replaces them with the network
 * result. API responses come back through onAPIResponse, which hands feed pages to setAdapter.
 * setAdapter builds, replaces or appends to the FeedAdapter list, mixing in profile-prompt system
 * cards and, on page 0, a friend-suggestion card. The fields offset, limit, refreshFeed and
 * dataSavedFromCache choose which setAdapter branch runs and which page comes next. Card closing,
 * reporting, badge detail and Facebook link sharing are driven from the adapter through the
 * listener interfaces and public methods.
 */
package com.quavodor.school.modules.dashboard.controller.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.widgets.CircleImageView;
import com.quavodor.school.common.MLog;
import com.quavodor.school.dashboard.feed.ReadWriteObjects;
import com.quavodor.school.dashboard.feed.model.CustomFeed;
import com.quavodor.school.dashboard.feed.utils.Constants;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.feed.controller.FeedAdapter;
import com.quavodor.school.modules.feed.controller.FeedUtils;
import com.quavodor.school.modules.feed.controller.OnCloseCardListener;
import com.quavodor.school.modules.feed.controller.OnLoadMoreListener;
import com.quavodor.school.modules.feed.controller.onLoadMorePageListener;
import com.quavodor.school.modules.feed.model.data.FeedCardData;
import com.quavodor.school.modules.feed.model.data.FeedData;
import com.quavodor.school.modules.feed.model.data.NCERTData;
import com.quavodor.school.modules.feed.model.data.UserData;
import com.quavodor.school.modules.user.controller.BadgeInDetailFragment;
import com.quavodor.school.modules.user.model.data.FriendsData;
import com.quavodor.school.modules.user.model.data.QuestionData;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.manager.FeedManager;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.FeedParser;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.NetworkUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Must be attached to a BottomTabParentActivity, because onAttach and most methods cast mContext
 * to it or to BaseActivity. Create it through create(), because onCreate reads the page number
 * from the arguments bundle.
 */
public class FeedPagerFragment extends Fragment implements OnAPIResponseListener,
        OnLoadMoreListener, OnCloseCardListener, CustomFeed.BadgesCallBacks, onLoadMorePageListener {

    private RecyclerView rvFeed;

    private FeedAdapter feedAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private CircleImageView userPic;

    private ProgressBar progressBar;

    private LinearLayout progressBarHolder;

    /**
     * Set by shareWithFb; nothing else in this class reads it.
     */
    private int shared_card_position;

    private EditText etSection;

    private View layout_fillSection;

    private Context mContext;

    /**
     * Friend suggestions from the last suggestions response. The list is replaced whole, not
     * appended, and is handed to the adapter whenever the feed list is rebuilt.
     */
    private List<User> mFrndSuggested = new ArrayList<User>();

    /**
     * Holds the cached feed only for the length of fetchFeedData, and is cleared once it has been
     * rendered.
     */
    private FeedData mCachedFeedDataObj;

    /**
     * Page index from the arguments, 0 to 5. It selects the server call in getFeedApiResponse, the
     * cache slot in getCache and setCache, and the filter name in filterName. Page 0 alone gets
     * the suggestion card and the system cards.
     */
    private int feedTabsFragmentIndex;

    /**
     * Paging window for the next request. Each non-empty page adds limit to offset, so with limit
     * 20 the requests go 0, 20, 40. A swipe refresh resets offset to 0.
     */
    private int offset = 0, limit = 20;

    /**
     * True after cached data was shown and until the next full network load. It routes the first
     * network response into the replace branch of setAdapter rather than the append branch.
     */
    private boolean dataSavedFromCache = false;

    /**
     * Set by swipe refresh and cleared by the replace branch of setAdapter, so the refreshed page
     * replaces the list instead of being appended.
     */
    private boolean refreshFeed;

    boolean firstTime = false;

    /**
     * With load_more_count and loadMore_count_position, these public fields record which card
     * position last asked for more pages and how many times in a row; onLoadMorepages keeps them
     * up to date.
     */
    public int previous_load_more_card_position = -1;

    public int load_more_count = 0;

    public int loadMore_count_position = -1;

    /**
     * Remembers the loader state requested through showLoader or hideLoader, so onResume can
     * reapply it after the views exist.
     */
    boolean showLoader = false;

    private TextView tvSubmit;

    /**
     * Filter names indexed by feedTabsFragmentIndex, for example index 2 gives "my_section". They
     * are sent with deletePostCard requests.
     */
    private String[] filterName = {"feed", "friends", "my_section", "my_class", "my_school", "my_post"};

    /**
     * Rotating index into cardsList for the next system card. It is reset for full loads but not
     * for appended pages, so the rotation carries on across pages.
     */
    private int cardsCounter;

    /**
     * Id of the user who shared the card being reported. It is set only when the report dialog
     * opens for a shared post, and is used when the second choice is picked.
     */
    int shareCardUserId;

    /**
     * System card types chosen by arrangeCards from gaps in the user's profile. It stays empty on
     * every page except 0, which turns addSystemCard into a no-op there.
     */
    private ArrayList<Integer> cardsList = new ArrayList<Integer>();

    /**
     * Values copied into cardsList by arrangeCards, picked by fixed array position.
     */
    private int[] cards = { 1, 2, 3, 4, 5, 6 };

    public FeedAdapter getFeedAdapter() {
        return feedAdapter;
    }

    public void setFeedAdapter(FeedAdapter mFeedAdapter) {
        this.feedAdapter = mFeedAdapter;
    }

    /**
     * Stores the page index under "PageNumber", which onCreate reads back. A fragment built
     * without this factory has null arguments, and onCreate would throw.
     */
    public static FeedPagerFragment create(int pageNumber) {
        FeedPagerFragment fragment = new FeedPagerFragment();
        Bundle args = new Bundle();
        args.putInt("PageNumber", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedTabsFragmentIndex = getArguments().getInt("PageNumber");
    }

    /**
     * Inflates the page layout and tags views. The container carries this fragment as its tag, and
     * its second child carries a string such as "fragment:2" for page 2. initializeViews then
     * starts the first data load, so the views must be found before fetchFeedData runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.feed_layout_new, null, false);
        ViewGroup viewGroup = (ViewGroup) mView.findViewById(R.id.llFeedContainer);
        viewGroup.setTag(this);
        viewGroup.getChildAt(1).setTag("fragment:" + (feedTabsFragmentIndex));
        BottomTabParentActivity parentActivity = (BottomTabParentActivity) mContext;
        initializeViews(mView);
        ((BottomTabParentActivity) mContext).setStatusBarColor();
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){

    }

    /**
     * Binds the views and their listeners, then calls fetchFeedData, so cached and network data
     * load on every onCreateView.
     */
    private void initializeViews(View view) {
        etSection = (EditText) view.findViewById(R.id.editTextOtp);
        layout_fillSection = view.findViewById(R.id.layout_fillSection);
        tvSubmit = (TextView) view.findViewById(R.id.tvSubmit);

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               updateSection(etSection.getText().toString());
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.color_primary));
        // Swipe refresh does nothing offline except stop the spinner. Online, it restarts paging
        // at offset 0 and marks the reload as a refresh, so setAdapter replaces the list rather
        // than appending to it.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtils.isConnected(mContext)) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                refreshFeed = true;
                offset = 0;
                limit = 20;
                getFeedApiResponse();
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBarHolder = (LinearLayout) view.findViewById(R.id.progressBarHolder);

        userPic = (CircleImageView) view.findViewById(R.id.userPic);

        rvFeed = (RecyclerView) view.findViewById(R.id.rvFeed);
        rvFeed.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        this.rvFeed.setLayoutManager(llm);
        rvFeed.setVisibility(View.VISIBLE);

        fetchFeedData();
    }

    /**
     * The cast throws ClassCastException if the host activity is not a BottomTabParentActivity, so
     * a wrong host fails at attach time rather than later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (BottomTabParentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Scrolls the list back to the top on every visibility-hint change, showing or hiding, once
     * the RecyclerView has been created.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rvFeed != null)
            rvFeed.smoothScrollToPosition(0);
    }

    /**
     * Reapplies the loader overlay from the showLoader flag. showLoader() can run before the views
     * exist, and then it only sets the flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (showLoader) {
            progressBarHolder.setVisibility(View.VISIBLE);
            userPic.setImageUrl(QuavodorApplication.getInstance().getNewProfileData().getUserImageUrlOriginal(),
                    QuavodorApplication.getInstance().getImageLoader());
        } else {
            progressBarHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Order of steps: log the page view, show the spinner if online, render any cached feed at
     * once, then request the live page. Page 0 also asks for friend suggestions. Both requests run
     * in parallel, so their responses can arrive in either order.
     */
    public void fetchFeedData() {
        trackFeedScreen();

        if (NetworkUtils.isConnected(mContext)) {
            progressBar.setVisibility(View.VISIBLE);
        }

        mCachedFeedDataObj = getCache();
        if (mCachedFeedDataObj != null) {
            progressBar.setVisibility(View.GONE);
            // The cache branch of setAdapter sets dataSavedFromCache. That makes the network
            // response for the same page replace this list instead of appending to it.
            setAdapter(mCachedFeedDataObj, true);
            mCachedFeedDataObj = null;
        }

        getFeedApiResponse();

        if (feedTabsFragmentIndex == 0) loadFrndReqSentRecievedSuggesttion();

    }

    private void trackFeedScreen() {
        InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("feed"));
    }

    /**
     * Sends the entered section as the profile field data[profile][section]. A successful reply
     * arrives in onAPIResponse under USER_UPDATE_PROFILE_TAG, which saves it locally and reloads
     * the feed.
     */
    private void updateSection(String section) {
        ((BaseActivity) mContext).showProgressDialog(mContext);
        new UserManager(new UserParser(), FeedPagerFragment.this).UpadateProfile("USER_UPDATE_PROFILE_TAG",
                "data[profile][section]", section);
    }

    /**
     * API Call For get FEED
     */
    public void getFeedApiResponse() {
        // Offline, no request is sent and no callback follows, so callers that add a loading row
        // check the connection first. Every branch uses the same tag, so all feed pages come back
        // through the GET_USER_FEED case.
        if (NetworkUtils.isConnected(mContext)) {
            if (feedTabsFragmentIndex == 1) {
                new FeedManager(new FeedParser(mContext), FeedPagerFragment.this).getPosts(
                        "GET_USER_FEED", getUserId(), offset, limit, "friends");
            } else if (feedTabsFragmentIndex == 2) {
                // getSection turns a missing section into the string "null", which is why that
                // text is rejected along with empty and null. Without a section, page 2 shows the
                // fill-in form and sends no request.
                if(getSection() != null && !"".equalsIgnoreCase(getSection()) && !"null".equalsIgnoreCase(getSection())){
                    layout_fillSection.setVisibility(View.GONE);
                    new FeedManager(new FeedParser(mContext), FeedPagerFragment.this).getSectionPosts(
                            "GET_USER_FEED", getSchoolId(), offset, limit, getGradeId(), getSection());
                }else {
                    // for new section filling
                    progressBar.setVisibility(View.GONE);
                    layout_fillSection.setVisibility(View.VISIBLE);
                }
            } else if (feedTabsFragmentIndex == 3) {
                new FeedManager(new FeedParser(mContext), FeedPagerFragment.this).getGradePosts(
                        "GET_USER_FEED", getSchoolId(), offset, limit, getGradeId());
            } else if (feedTabsFragmentIndex == 4) {
                new FeedManager(new FeedParser(mContext), FeedPagerFragment.this).getSchoolPosts(
                        "GET_USER_FEED", getSchoolId(), offset, limit);
            } else if (feedTabsFragmentIndex == 5) {
                new FeedManager(new FeedParser(mContext), FeedPagerFragment.this).getPosts(
                        "GET_USER_FEED", getUserId(), offset, limit, "my_post");
            } else {
                new FeedManager(new FeedParser(mContext), FeedPagerFragment.this).getUserFeed(
                        "GET_USER_FEED", getUserId(), offset, limit);
            }
        }
    }

    /**
     * Reads the persisted feed for this page. Each page index maps to its own slot, and any index
     * outside 1 to 5 falls through to the main feed slot, as in setCache.
     */
    private FeedData getCache() {
        BottomTabParentActivity tabParentActivity = (BottomTabParentActivity) mContext;
        if (feedTabsFragmentIndex == 1){
            return ReadWriteObjects.getFriendsFeed(tabParentActivity);
        }else if (feedTabsFragmentIndex == 2){
            return ReadWriteObjects.getMySectionFeed(tabParentActivity);
        }else if (feedTabsFragmentIndex == 3){
            return ReadWriteObjects.getClassFeed(tabParentActivity);
        }else if (feedTabsFragmentIndex == 4){
            return ReadWriteObjects.getSchoolFeed(tabParentActivity);
        }else if (feedTabsFragmentIndex == 5){
            return ReadWriteObjects.getMyPost(tabParentActivity);
        } else {
            return ReadWriteObjects.getMyFeed(tabParentActivity);
        }
    }

    /**
     * Writes to the same per-page slot that getCache reads. It is called from the background
     * thread started by writeFeedObject.
     */
    private void setCache(FeedData pFeedData) {
        if (feedTabsFragmentIndex == 1){
            ReadWriteObjects.writeFriendsFeed(pFeedData, mContext);
        }else if (feedTabsFragmentIndex == 2){
            ReadWriteObjects.writeMySectionFeed(pFeedData, mContext);
        }else if (feedTabsFragmentIndex == 3){
            ReadWriteObjects.writeClassFeed(pFeedData, mContext);
        }else if (feedTabsFragmentIndex == 4){
            ReadWriteObjects.writeSchoolFeed(pFeedData, mContext);
        }else if (feedTabsFragmentIndex == 5){
            ReadWriteObjects.writeMyPost(pFeedData, mContext);
        } else {
            ReadWriteObjects.writeMyFeed(pFeedData, mContext);
        }
    }

    public void loadFrndReqSentRecievedSuggesttion() {
        if (NetworkUtils.isConnected(mContext)) {
            // parseInt expects the stored user id to be a numeric string; any other value makes it
            // throw NumberFormatException.
            new FriendsManager(new FriendsParser(), FeedPagerFragment.this).getFriendsRequestReceivedSuggestions(
                    "FRIENDS_REQUEST_RECEIVED_SUGGESTIONS", Integer.parseInt(ProfileUtils.getUserId()));
        }
    }

    /**
     * String concatenation turns the numeric id into text, for example 42 becomes "42". Without
     * profile data the result is an empty string.
     */
    private String getUserId() {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if (profileData != null) {
            return profileData.getUserId() + "";
        }
        return "";
    }

    private String getSchoolId() {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if (profileData != null) {
            return profileData.getSchoolId() + "";
        }
        return "";
    }

    private String getGradeId() {

        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData != null) {
            return newProfileData.getGradeId() + "";
        }
        return "";
    }

    /**
     * Concatenation turns a null section into the text "null", not an empty string.
     * getFeedApiResponse and showSectionFill both test for that text.
     */
    private String getSection() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData != null) {
            return newProfileData.getSection() + "";
        }
        return "";
    }

    /**
     * True when no profile is loaded or the section is null, empty or "null" (case ignored). Page
     * 2 uses it to skip load-more and to hold back the empty-feed card while the section form is
     * showing.
     */
    private boolean showSectionFill(){
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if (profileData != null) {
            return (profileData.getSection()==null || "".equalsIgnoreCase(profileData.getSection()) || "null".equalsIgnoreCase(profileData.getSection()));
        }else {
            return true;
        }
    }

    /**
     * Copies the typed section into the in-memory profile, then persists the profile through
     * AuthManager. The new value is what lets the next page 2 request pass its section check.
     */
    private void setSection() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData != null) {
            newProfileData.setSection(etSection.getText().toString());
        }
        new AuthManager().updateUserProfile(newProfileData);
    }

    /**
     * Only successful responses are routed by tag. The three tags match the requests this class
     * sends with itself as the listener, and any other tag falls through the switch untouched.
     */
    @Override
    public void onAPIResponse(AppData pAppData, String pTag) {

        if (pAppData != null && pAppData.isSucceeded()) {
            String responseData = pAppData.getData() + "";

            switch (pTag) {
                case "GET_USER_FEED":

                    FeedData feedData = (FeedData) pAppData.getData();
                    progressBar.setVisibility(View.GONE);
                    // The page is rendered only while the activity still reports a feed fragment.
                    // Otherwise the response is dropped after the spinner is hidden.
                    if (((BottomTabParentActivity) mContext).getFeedFragment() != null) {
                        setAdapter(feedData, false);
                    }

                    break;

                case "FRIENDS_REQUEST_RECEIVED_SUGGESTIONS":
                    FriendsData friendsData = (FriendsData) pAppData.getData();

                    if (friendsData != null) {
                        // Clears the old suggestions first, so an empty or missing suggestion list
                        // leaves no stale entries behind. A non-empty list then replaces the
                        // reference outright.
                        mFrndSuggested.clear();
                        if (friendsData.getFriendSuggestions() != null
                                && friendsData.getFriendSuggestions().size() > 0) {
                            mFrndSuggested = friendsData.getFriendSuggestions();
                            MLog.e("DEBUG123-", "addpeople calling test::::::::::taskListenerCallback");

                        } else {
                            progressBar.setVisibility(View.GONE);

                        }

                    }
                    break;

                case "USER_UPDATE_PROFILE_TAG":

                    // The server reply body is not read. The typed text is saved locally before
                    // the feed is requested again with the progress bar showing.
                    setSection();
                    ((BaseActivity) mContext).hideProgressDialog();
                    progressBar.setVisibility(View.VISIBLE);
                    getFeedApiResponse();

                    break;
            }

        } else {
            // On a failed feed request the trailing onLoadMore placeholder is removed if present,
            // and setLoaded lets the list ask for more again. Other
            // failures go to the activity's common error handling.
            if (pTag.equalsIgnoreCase("GET_USER_FEED") && ((BottomTabParentActivity) mContext).getFeedFragment() != null
                    && feedAdapter != null) {
                progressBar.setVisibility(View.GONE);
                int lastIndex = feedAdapter.getCards().size() - 1;
                if (lastIndex >= 0 && feedAdapter.getCards().get(lastIndex) == null) {
                    feedAdapter.getCards().remove(lastIndex);
                    feedAdapter.notifyItemRemoved(lastIndex);
                }
                feedAdapter.setLoaded();
                if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } else if (mContext != null) {
                ((BaseActivity) mContext).handleCommonErrors(pAppData);
            }
        }
    }

    /**
     * Three paths. Cached data builds a fresh adapter without advancing offset. A network page
     * appends when an adapter exists and neither a cache render nor a refresh came just before.
     * Any other network page replaces the whole list, writes it to the cache and advances offset.
     */
    private void setAdapter(FeedData feedData, boolean isComeFromCache) {
        if (isComeFromCache) {
            firstTime = false;
            dataSavedFromCache = true;
            cardsCounter = 0;
            List<FeedCardData> listFeedCard = new ArrayList<FeedCardData>();
            // Cards whose oType is in OTYPE_GROUP_POST get card type 8 and all others type 0. The
            // same marking runs in all three branches before prepareCards.
            for (int i = 0; i < feedData.getCards().size(); i++) {
                if (Arrays.asList(Constants.OTYPE_GROUP_POST).contains(feedData.getCards().get(i).getoType())) {
                    feedData.getCards().get(i).setCardType(8);
                } else {
                    feedData.getCards().get(i).setCardType(0);
                }
            }
            if (feedTabsFragmentIndex == 0) {
                arrangeCards();
            }
            // Passing true puts a type 9 card at the head of the list, ahead of the feed cards.
            listFeedCard = prepareCards(feedData.getCards(), true);

            feedAdapter = new FeedAdapter(mContext, feedData, listFeedCard, rvFeed, feedTabsFragmentIndex);
            rvFeed.setAdapter(feedAdapter);
            rvFeed.smoothScrollToPosition(0);
        } else if (feedAdapter != null && !dataSavedFromCache && !refreshFeed) {
            firstTime = false;
            feedAdapter.notifyItemRemoved(feedAdapter.getCards().size() - 1);
            feedAdapter.getCards().remove(feedAdapter.getCards().size() - 1);
            feedAdapter.setLoaded();
            FeedData mData = feedAdapter.getFeedData();
            List<FeedCardData> cardList = feedAdapter.getCards();
            // An empty page leaves offset unchanged, so the next load-more asks for the same
            // window again.
            if (feedData.getCards().size() > 0) {
                List<FeedCardData> listFcard = new ArrayList<>();
                listFcard.addAll(feedData.getCards());
                // Locks the adapter's FeedData while merging the new page's cards and lookup maps
                // into it. writeFeedObject locks the FeedData it saves in the same way, so a merge
                // and a cache write of one object do not interleave.
                synchronized (mData) {
                    mData.getCards().addAll(listFcard);
                    mData.getUserData().putAll(feedData.getUserData());
                    mData.getNcertData().putAll(feedData.getNcertData());
                    mData.getAnaData().getAnswers().putAll(feedData.getAnaData().getAnswers());
                    mData.getAnaData().getQuestions().putAll(feedData.getAnaData().getQuestions());
                    mData.getVideoDetailData().putAll(feedData.getVideoDetailData());
                    mData.getPostDetailData().putAll(feedData.getPostDetailData());
                }

                List<FeedCardData> listFeedCard = new ArrayList<>();
                listFeedCard.addAll(listFcard);
                // These are the same objects held in listFeedCard, so setting the card type here
                // reaches the cards that prepareCards receives.
                for (int i = 0; i < feedData.getCards().size(); i++) {
                    if (Arrays.asList(Constants.OTYPE_GROUP_POST).contains(feedData.getCards().get(i).getoType())) {
                        feedData.getCards().get(i).setCardType(8);
                    } else {
                        feedData.getCards().get(i).setCardType(0);
                    }
                }

                if (feedTabsFragmentIndex == 0) {
                    arrangeCards();
                }

                // Passing false adds no head card, and cardsCounter is not reset, so system cards
                // carry on their rotation from the previous page.
                cardList.addAll(prepareCards(listFeedCard, false));
                feedAdapter.setCards(cardList);
                feedAdapter.setFeedData(mData);
                feedAdapter.notifyDataSetChanged();
                // For example, offset 20 with limit 20 moves to 40 after this page is appended.
                offset = offset + limit;

            }
        } else {
            // Replace path for a full load: the first network page after the cache, a refresh, or
            // the first load with no adapter yet. It resets the paging flags and system-card
            // rotation.
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            firstTime = true;
            dataSavedFromCache = false;
            refreshFeed = false;
            cardsCounter = 0;
            List<FeedCardData> listFeedCard = new ArrayList<FeedCardData>();
            for (int i = 0; i < feedData.getCards().size(); i++) {
                if (Arrays.asList(Constants.OTYPE_GROUP_POST).contains(feedData.getCards().get(i).getoType())) {
                    feedData.getCards().get(i).setCardType(8);
                } else {
                    feedData.getCards().get(i).setCardType(0);
                }
            }
            // Saves the fresh first page on a background thread, so the next visit can show it
            // from the cache right away.
            writeFeedObject(true, feedData);
            if (feedTabsFragmentIndex == 0) {
                arrangeCards();
            }
            listFeedCard =prepareCards(feedData.getCards(), true);
            // The suggestion card, type 7, goes at index 5, or last in a shorter list. This happens on tab 0 only, and only
            // if the suggestions response arrived before this feed response. fetchFeedData starts
            // both requests without waiting for either.
            if ((feedTabsFragmentIndex == 0) && mFrndSuggested.size() > 0 && firstTime == true) {
                FeedCardData feedObj = new FeedCardData();
                feedObj.setCardType(7);
                listFeedCard.add(Math.min(5, listFeedCard.size()), feedObj);
            }

            // The adapter is built once and then reused. Later full loads swap its data and cards
            // and call notifyDataSetChanged instead of setting a new adapter.
            if (feedAdapter == null) {
                if (mFrndSuggested.size() > 0) {
                    feedAdapter = new FeedAdapter(mContext, mFrndSuggested, feedData, listFeedCard, rvFeed, feedTabsFragmentIndex);
                } else {
                    feedAdapter = new FeedAdapter(mContext, feedData, listFeedCard, rvFeed, feedTabsFragmentIndex);
                }
                rvFeed.setAdapter(feedAdapter);
            } else {
                if (mFrndSuggested.size() > 0)
                    feedAdapter.setmFrndSuggested(mFrndSuggested);
                feedAdapter.setFeedData(feedData);
                feedAdapter.setCards(listFeedCard);
                feedAdapter.notifyDataSetChanged();
            }
            rvFeed.smoothScrollToPosition(0);
            // isComeFromCache is always false in this branch, so every full network load moves
            // offset forward by limit, for example 0 to 20.
            if (!isComeFromCache) offset = offset + limit;
        }

        // Listeners are attached after each of the three paths, because the cache path and the
        // first full load may each have just created a new adapter.
        feedAdapter.setOnLoadMoreListener(this);
        feedAdapter.setOnCloseCardListener(this);
    }

    /**
     * Starts one new thread per call when the flag is set, and does nothing when it is false. The
     * synchronized block pairs with the merge lock in setAdapter.
     */
    public void writeFeedObject(boolean writeLastFeedObjToDisk, final FeedData feedData) {
        if (writeLastFeedObjToDisk) {
            Thread myThread = new Thread() {
                @Override
                public void run() {
                    synchronized (feedData) {
                        setCache(feedData);
                    }
                }
            };
            myThread.start();
        }
    }

    /**
     * Errors are posted to the UI thread, so the spinner and toast update on the main thread
     * whatever thread the callback arrives on.
     */
    @Override
    public void onInternalServerError(final String str, String pTag) {

        ((BaseActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                ((BaseActivity) mContext).showShortToast(str);
            }
        });
    }

    @Override
    public void onAPIParsingException( final JSONException e, String tag) {
        ((BaseActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                ((BaseActivity) mContext).showShortToast(e.getMessage());

            }
        });
    }

    /**
     * Rebuilds cardsList from the current profile, in a fixed order: 1 when no school is set, 2
     * for an unverified mobile, 3 for any missing parent detail, 4 for a missing address or
     * location id, and 6 when the email flag equals 2. A profile missing only its address, for
     * example, yields [4].
     */
    private void arrangeCards() {
        cardsList.clear();
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData != null) {
            if (newProfileData.getSchoolId() == 0 ) {
                cardsList.add(cards[0]);
            }
            if (newProfileData.getIsMobileVerified() == 0) {
                cardsList.add(cards[1]);
            }

            if ((newProfileData.getFatherName() == null || newProfileData.getParentEmailId() == null
                    || newProfileData.getParentMobileNumber() == null || newProfileData.getFatherName().isEmpty()
                    || newProfileData.getParentEmailId().isEmpty() || newProfileData.getParentMobileNumber().isEmpty())) {
                cardsList.add(cards[2]);
            }
            if (newProfileData.getAddress() == null || newProfileData.getMnCountryId() == 0
                    || newProfileData.getMnStateId() == 0 || newProfileData.getMnCityId() == 0
                    || newProfileData.getAddress().isEmpty()) {
                cardsList.add(cards[3]);
            }
            if(newProfileData.getIsEmailVerified() != 0) {
                if(newProfileData.getIsEmailVerified() == 2)
                    cardsList.add(cards[5]);
            }
        }

    }

    /**
     * Copies the feed cards into a new list and puts a system card after each batch whose size
     * comes from getSystemCardFrequencyNumber. With 10 cards the list reads: type 9 head (if
     * noCard), 2 cards, system card, 4 cards, system card, and so on.
     */
    private List<FeedCardData> prepareCards(List<FeedCardData> cards, boolean noCard) {
        List<FeedCardData> mCardList = new ArrayList<FeedCardData>();
        if (noCard) {
            FeedCardData feedObj = new FeedCardData();
            feedObj.setCardType(9);
            mCardList.add(feedObj);

        }
        // An empty page gets a type 10 card, except on page 2 while the section form is showing.
        if ((cards == null || cards.size() == 0) && !(feedTabsFragmentIndex==2 && showSectionFill()) ){
            FeedCardData feedObj1 = new FeedCardData();
            feedObj1.setCardType(10);
            mCardList.add(feedObj1);
        }
        List<FeedCardData> listFcard = new ArrayList<>();
        listFcard.addAll(cards);
        int size = listFcard.size();
        // The outer loop runs once per input card, while the inner loops take cards from the front
        // of the shrinking copy. Once the copy is empty, later passes add nothing.
        for (int i = 0; i < size; i++) {
            int number = getSystemCardFrequencyNumber(i);
            int counter = 0;
            for (int j = 0; j < number; j++) {
                counter = j + 1;
                if (number < listFcard.size()) {
                    mCardList.add(listFcard.get(0));
                    listFcard.remove(0);
                } else {
                    for (int k = 0; k < listFcard.size(); k++) {
                        mCardList.add(listFcard.get(0));
                        listFcard.remove(0);
                    }

                }
            }
            // A system card is added only after a full batch and only if cards remain, so none
            // follows the last feed card in this loop.
            if (counter == number && listFcard.size() > 0) {
                addSystemCard(mCardList);
            }
        }
        // Adds the system cards that the rotation has not reached yet, from cardsCounter to the
        // end of cardsList. With three entries and cardsCounter at 1, two more are added and the
        // counter wraps to 0.
        if(cardsCounter < cardsList.size()) {
            for(int i=cardsCounter; i<cardsList.size(); i++){
                addSystemCard(mCardList);
            }
        }
        return mCardList;
    }

    /**
     * Adds the system card type at cardsCounter and advances the counter, wrapping it to 0 after
     * the last entry. With an empty cardsList nothing is added.
     */
    private void addSystemCard(List<FeedCardData> mCardList) {
        if (cardsList.size() > cardsCounter) {
            FeedCardData feedObj = new FeedCardData();
            feedObj.setCardType(cardsList.get(cardsCounter));
            mCardList.add(feedObj);
            cardsCounter++;
            if (cardsCounter >= cardsList.size())
                cardsCounter = 0;
        }
    }

    /**
     * Batch size for position index, computed as 2 times 2 to the power of index and capped at 8:
     * index 0 gives 2, 1 gives 4, 2 gives 8, and 3 gives 16, which is capped to 8.
     */
    private int getSystemCardFrequencyNumber(int index) {
        int number = 2;
        number = (int) Math.pow(number, index);
        number = number * 2;
        // For large indexes the int cast saturates and doubling it overflows to a negative value,
        // so the negative check also maps those to 8.
        if (number > 8 || number < 0) {
            number = 8;
        }
        return number;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs when the adapter wants more rows, and only if it already holds cards. If the request
     * cannot go out, setLoaded ends the adapter's loading state so it can ask again later.
     */
    @Override
    public void onLoadMore() {
        if (feedAdapter.getCards().size() > 0) {
            if (!NetworkUtils.isConnected(mContext) || (feedTabsFragmentIndex == 2 && showSectionFill())) {
                feedAdapter.setLoaded();
                return;
            }
            // The null entry marks a pending page. The append branch of setAdapter or the failure
            // path of onAPIResponse removes it when the response arrives.
            feedAdapter.getCards().add(null);
            feedAdapter.notifyItemInserted(feedAdapter.getCards().size() - 1);
            getFeedApiResponse();
        }
    }

    /**
     * The content comes from the shared card stored on the application object, not from position;
     * facebookFeedDialog returns early if that card is not set.
     */
    public void shareWithFb(int position) {
        this.shared_card_position = position;
        facebookFeedDialog();

    }

    /**
     * Builds the share description from the shared card and feed data on the application object.
     * NCERT cards give textbook text, ANA cards give the truncated question text, and cards with
     * oType 31, 309 or any other type give an empty string.
     */
    private String getContent() {
        String ncertContent = "";
        String message = "";
        FeedCardData shareObj = QuavodorApplication.getInstance().getSharedCardData();
        FeedData feedData = QuavodorApplication.getInstance().getFeedData();
        if (Arrays.asList(Constants.OTYPE_GROUP_NCERT).contains(shareObj.getoType())) {
            FeedCardData.NcertData content = null;
            List<? extends FeedCardData.MessageData> contentList = shareObj.getMessageDatas();
            if (shareObj.getMessageDatas() != null) {
                // Aggregated cards hold several message entries, and the application object's
                // aggregated position picks which one is shared. A single-entry card uses entry 0.
                if (shareObj.getMessageDatas().size() > 1) {
                    content = (FeedCardData.NcertData) contentList
                            .get(QuavodorApplication.getInstance().getAggregatedCardPosition());
                } else {
                    content = (FeedCardData.NcertData) contentList.get(0);
                }
            }
            // content stays null when the card has no message data, so this lookup assumes message
            // data is present.
            NCERTData ncertData = feedData.getNcertData().get(content.getQuestionId());
            if (ncertData != null) {
                if (!content.getUrl().equals("") && !content.getUrl().equals("null")) {
                    ncertContent = new FeedUtils().getNcertTextBookText(content.getUrl(), shareObj.getoType())[0];

                    // Backslashes are removed first. Text without http or https links is then
                    // rendered from HTML to plain text, and text containing links is kept as
                    // returned.
                    String text = ncertContent.replace("\\", "");
                    if (!text.contains("http://") && !text.contains("https://")) {
                        Spanned questionTitle = Html.fromHtml(text);
                        message = questionTitle.toString();
                    } else {
                        message = ncertContent;
                    }
                }
            }
        } else if (Arrays.asList(Constants.OTYPE_GROUP_ANA).contains(shareObj.getoType())) {
            FeedCardData.AnaData content = null;
            List<? extends FeedCardData.MessageData> contentList = shareObj.getMessageDatas();
            if (shareObj.getMessageDatas() != null) {
                if (shareObj.getMessageDatas().size() > 1) {
                    content = (FeedCardData.AnaData) contentList
                            .get(QuavodorApplication.getInstance().getAggregatedCardPosition());
                } else {
                    content = (FeedCardData.AnaData) contentList.get(0);
                }
            }
            QuestionData questionData = feedData.getAnaData().getQuestions().get(content.getQuestionId());
            if (questionData != null) {
                message = questionData.getTextTruncated();

            }

        } else if (shareObj.getoType() == 31) {
            FeedCardData.BadgeData badgeData = null;
            List<? extends FeedCardData.MessageData> contentList = shareObj.getMessageDatas();
            badgeData = ((FeedCardData.BadgeData) contentList.get(0));
            message = "";
        } else if (shareObj.getoType() == 309) {
            FeedCardData.VideoData videoData = null;
            List<? extends FeedCardData.MessageData> contentList = shareObj.getMessageDatas();
            videoData = ((FeedCardData.VideoData) contentList.get(0));
            videoData.getVideoId();
            message = "";
        }

        return message;
    }

    /**
     * Created in facebookFeedDialog. onActivityResult forwards results to it, and getCallBack
     * exposes it.
     */
    CallbackManager callbackManager;

    /**
     * Initializes the Facebook SDK, registers a login callback and requests the publish
     * permission. The login result comes back through onActivityResult and the callbackManager,
     * and only a successful login goes on to shareContent.
     */
    private void facebookFeedDialog() {
        final FragmentActivity activity = (BottomTabParentActivity) mContext;

        final FeedCardData sharedCardData = QuavodorApplication.getInstance().getSharedCardData();
        if (sharedCardData == null) {
            return;
        }

        FacebookSdk.sdkInitialize(mContext.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager manager = LoginManager.getInstance();
        manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                shareContent(activity, sharedCardData);
            }

            @Override
            public void onCancel() {
                System.out.println("onCancel");

            }

            @Override
            public void onError(FacebookException error) {
                System.out.println("onError");

            }
        });

        manager.logInWithPublishPermissions(FeedPagerFragment.this, Arrays.asList("publish_actions"));
    }

    private void shareContent(final FragmentActivity activity, final FeedCardData card) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentDescription(getContent());
        builder.setContentTitle(card.getActionLine());
        builder.setImageUrl(Uri.parse("http://www.schoolapp.example/img/site_content/butterfly_1.jpg"));

        // The link is built from the current user id and the card's first mongo id.
        builder.setContentUrl(Uri.parse("http://www.schoolapp.example/user_feed/user_feed/shared_card/"
                + QuavodorApplication.getInstance().getNewProfileData().getUserId() + "/"
                + card.getMongoId()[0]));

        // The completion callbacks use the captured card and activity, not the application fields,
        // which are cleared right after this call returns.
        ShareApi.share(builder.build(), new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // After a successful post: broadcast a card-actions intent with the item id and
                // shareDetails true, show a toast, then report the share to the server with a
                // listener that ignores every result.
                final Intent cardActionsIntent = new Intent();
                cardActionsIntent.setAction("com.quavodor.school.CARD_ACTIONS");
                cardActionsIntent.putExtra("itemId", card.getItemId());
                cardActionsIntent.putExtra("shareDetails", true);
                mContext.sendBroadcast(cardActionsIntent);

                Toast.makeText(activity, "Successfully posted", Toast.LENGTH_SHORT).show();

                FriendsManager mnfriendsListManager = new FriendsManager(new FriendsParser(), new OnAPIResponseListener() {
                    @Override
                    public void onAPIResponse(AppData pAppData, String pTag) {

                    }

                    @Override
                    public void onInternalServerError(String error, String pTag) {

                    }

                    @Override
                    public void onAPIParsingException(org.json.JSONException e, String pTag) {

                    }
                }); 
                mnfriendsListManager.shareWitMnFriends("SHARE_WITH_MN_FRIENDS", ProfileUtils.getUserId(),
                        card.getJsonstring());

            }

            @Override
            public void onCancel() {
                Toast.makeText(activity.getApplicationContext(), "sharing canceled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                if (error instanceof FacebookOperationCanceledException) {
                    Toast.makeText(activity.getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity.getApplicationContext(), "Error posting story", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Clears the shared-card state as soon as the share request is issued, before its callback
        // runs, so a later share must set these fields again.
        QuavodorApplication.getInstance().setSharedCardData(null);
        QuavodorApplication.getInstance().setFeedData(null);
        QuavodorApplication.getInstance().setAggregatedCardPosition(0);
    }

    @Override
    public void onCloseCard(FeedCardData carddata) {
        closeCard(carddata);

    }

    /**
     * Type 8 cards open a dialog: the delete dialog for the user's own post with activity 1, and
     * otherwise the report dialog, marked as shared when activity is not 1. Other card types get a
     * yes or no confirmation before deletion.
     */
    public void closeCard(final FeedCardData carddata) {
        if (carddata.getCardType() == 8) {
            int id = carddata.getUserId()[0];
            if (carddata.getActivity() == 1) {
                if (id == (QuavodorApplication.getInstance().getNewProfileData().getUserId())) {
                    showPostDeleteDialog(carddata.getPostId(), carddata);
                } else {
                    UserData userData = feedAdapter.getFeedData().getUserData().get(id);
                    showReportPostActionDialog(carddata.getObjectId(), userData.getFullName(), userData.getUserId(),
                            carddata, false);
                }
            } else {
                UserData userData = feedAdapter.getFeedData().getUserData().get(id);
                showReportPostActionDialog(carddata.getObjectId(), userData.getFullName(), userData.getUserId(),
                        carddata, true);

            }
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("Are you sure you want to Delete this card?").setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (NetworkUtils.isConnected(mContext)) {

                                // The card is removed from the list right after the delete request
                                // is sent, without waiting for the server's reply.
                                new FeedManager(new FeedParser(mContext), FeedPagerFragment.this).deletCard("DELETE_CARD",
                                        getUserId(), carddata.getMongoId(), carddata.getCacheName());
                                notifyAdapter(carddata);

                            } else {
                                Toast.makeText(mContext,
                                        "No Internet Access! Please check your network settings and try again.",
                                        Toast.LENGTH_LONG).show();
                                dialog.cancel();
                            }
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).setTitle("Confirm").setIcon(R.drawable.ic_dialog_alert_holo_light);
            AlertDialog alert = builder.create();

            alert.show();
        }

    }

    /**
     * The delete request carries the whole card and the current page's filter name, and the card
     * is removed from the list at once.
     */
    private void showPostDeleteDialog(int mPostId, final FeedCardData carddata) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.e_post_delete);

        Button delete = (Button) dialog.findViewById(R.id.btnYes);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FeedManager(new FeedParser(), FeedPagerFragment.this).deletePostCard(
                        "DELETE_CARD", carddata, filterName[feedTabsFragmentIndex]);
                notifyAdapter(carddata);
                dialog.dismiss();
            }
        });
        Button cancel = (Button) dialog.findViewById(R.id.btnNo);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Builds a report dialog with reasons naming the author and, for shared posts, the sharer.
     * Submitting sends an abuse report, asks the server to delete the card, and removes it from
     * the list.
     */
    public void showReportPostActionDialog(final int postId, String userName, int userId,
            final FeedCardData carddata, boolean isSharedPost) {
        final int cardUserId = userId;
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflate the report dialog layout
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.e_dashboard_report_post_action_dialog, null);
        dialog.setContentView(v);

        final RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
        radioGroup.clearCheck();

        RadioButton postFromUser = (RadioButton) v.findViewById(R.id.radioButton1);
        postFromUser.setText("I don't want to see posts from " + userName);
        RadioButton sharedPost = (RadioButton) v.findViewById(R.id.radioButton2);
        // A shared post with no sharer id returns before dialog.show(), so no dialog appears.
        if (isSharedPost) {
            Integer shareBy[] = carddata.getCardShareDetails().getUserId();
            if(shareBy==null || shareBy.length == 0){
                return;
            }
            shareCardUserId = shareBy[0];
            UserData sharedUser = feedAdapter.getFeedData().getUserData().get(shareCardUserId);
            sharedPost.setVisibility(View.VISIBLE);
            sharedPost.setText("I don't want to see posts from " + sharedUser.getFullName());
        } else {
            sharedPost.setVisibility(View.GONE);
        }
        RadioButton writer = (RadioButton) v.findViewById(R.id.radioButton5);
        writer.setText(userName + " is not from my school");
        Button writerTxt = (Button) v.findViewById(R.id.cancel_Btn);
        writerTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        Button btnApply = (Button) v.findViewById(R.id.submit_Btn);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason code comes from the checked button's position among the group's
                // children: positions 0 and 1 give "4", 2 gives "5", and so on up to 6, which
                // gives "9". With nothing checked the id is -1, the lookup finds no view, and the
                // index of -1 leaves the reason at "0".
                String reason = "0";
                int selectedId = radioGroup.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(selectedId);
                int index = radioGroup.indexOfChild(radioButton);

                switch (index) {
                    case 0:
                        reason = "4";
                        break;
                    case 1:
                        reason = "4";
                        break;
                    case 2:
                        reason = "5";
                        break;

                    case 3:
                        reason = "6";
                        break;

                    case 4:
                        reason = "7";
                        break;

                    case 5:
                        reason = "8";
                        break;
                    case 6:
                        reason = "9";
                        break;
                    default:
                        break;
                }
                if (reason.equals("0")) {
                    ((BaseActivity) mContext).showShortToast("Please select a reason.");
                } else {
                    // Position 1 is the shared-post choice, so it reports the sharer's id; every
                    // other reason reports the card author's id.
                    if (index == 1) {
                        new FeedManager(new FeedParser(), FeedPagerFragment.this).abuse("feed_abuse_card", postId, reason, shareCardUserId);
                    } else {
                        new FeedManager(new FeedParser(), FeedPagerFragment.this).abuse("feed_abuse_card", postId, reason, cardUserId);
                    }
                    new FeedManager(new FeedParser(), FeedPagerFragment.this).deletePostCard(
                            "DELETE_CARD", carddata, filterName[feedTabsFragmentIndex]);
                    notifyAdapter(carddata);
                    dialog.dismiss();
                }

            }
        });

        dialog.show();

    }

    /**
     * Finds the card in the adapter by item id for type 8 cards, and by first mongo id for the
     * rest, then removes the first match. If no card matches, the list is left unchanged.
     */
    private void notifyAdapter(FeedCardData carddata){
        int postPosition = -1;
        if (carddata.getCardType() == 8) {
            for (int i = 0; i < feedAdapter.getCards().size(); i++) {
                if((feedAdapter.getCards().get(i).getItemId() == carddata.getItemId())){
                    postPosition = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < feedAdapter.getCards().size(); i++) {
                if ((feedAdapter.getCards().get(i).getMongoId() != null) && feedAdapter.getCards().get(i).getMongoId().length > 0) {
                    if (feedAdapter.getCards().get(i).getMongoId()[0].equals(carddata.getMongoId()[0])) {
                        postPosition = i;
                        break;
                    }
                }
            }
        }
        if (postPosition != -1) {
            feedAdapter.getCards().remove(postPosition);
            feedAdapter.notifyItemRemoved(postPosition);
            feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException if the stored theme color string cannot be
     * parsed. Any badge dialog already showing under the same tag is removed before the new one is
     * shown.
     */
    @Override
    public void openBadgeDetail(int userBadgeId) {
        BottomTabParentActivity tabParentActivity = (BottomTabParentActivity) mContext;
        int color = Color.parseColor(SharedPrefUtils.getUserProfileThemeColor(tabParentActivity));
        FragmentTransaction ft = tabParentActivity.getSupportFragmentManager().beginTransaction(); 
        FragmentManager fm = tabParentActivity.getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("DETAILED_BADGES_FRAG");
        if (prev != null) {
            ft.remove(prev);
        }
        BadgeInDetailFragment dialogFragment = BadgeInDetailFragment.newInstance(userBadgeId, color);
        dialogFragment.show(fm, "DETAILED_BADGES_FRAG");
        ft.commit();
    }

    /**
     * Counts repeated requests from the same card position. Calls for positions 7, 7 and 3 leave
     * load_more_count at 1, 2 and then 1. The position is then stored and its row is redrawn.
     */
    @Override
    public void onLoadMorepages(int previous_load_more_card_position) {
        if (this.previous_load_more_card_position == previous_load_more_card_position) {
            load_more_count++;
        } else {
            load_more_count = 1;
        }
        this.previous_load_more_card_position = previous_load_more_card_position;
        loadMore_count_position = previous_load_more_card_position;
        feedAdapter.notifyItemChanged(previous_load_more_card_position);
        }

    /**
     * Passes activity results to the Facebook callback manager, which is how the login started in
     * facebookFeedDialog reaches its callback. Before any share attempt, callbackManager is null
     * and results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    /**
     * Safe to call before the views exist: the flag is kept, and onResume shows the overlay and
     * profile picture later.
     */
    public void showLoader() {
        showLoader = true;
        if (progressBarHolder != null) {
            progressBarHolder.setVisibility(View.VISIBLE);
            userPic.setImageUrl(QuavodorApplication.getInstance().getNewProfileData()
                    .getUserImageUrlOriginal(), QuavodorApplication.getInstance().getImageLoader());
        }
    }

    public void hideLoader() {
        showLoader = false;
        if (progressBarHolder != null) {
            progressBarHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null until facebookFeedDialog has run at least once.
     */
    public CallbackManager getCallBack() {
        return callbackManager;
    }

}
