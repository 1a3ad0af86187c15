/*
 * Lets the user share a feed item, passed in as a JSON string, with friends picked from a grid.
 * onCreate requests the first page of friends; the GET_FRIENDS callback fills listFriends and the
 * filtered list that backs the grid adapter, and the search box rebuilds that filtered list on
 * each keystroke. The share buttons send either the adapter's selected ids or every loaded friend
 * with the same JSON payload. On a success message the SHARE_WITH_MN_FRIENDS callback broadcasts
 * the change and closes the screen. The loading dialog used for fetching and the progress bar used
 * for sharing are both cleared by hideLoading after every callback.
 */
package com.quavodor.school.dashboard.feed;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAConstants;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.user.controller.FriendsActivity;
import com.quavodor.school.modules.user.model.data.User;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedShareWithMNFriendsActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Start index of the next friends page; parseFriends advances it by FRIEND_LIST_LIMIT after
     * each GET_FRIENDS response, e.g. 0 for the first request and 99 after it.
     */
    private int offset = 0;
    private LinearLayout list_ll_1, search_bar_view, llShareButtons, ll_NoFriendsMessage;
    private Button btnViewMoreFriends;
    GridView feed_gridView;
    private ProgressBar progressBar;
    /**
     * Every friend loaded so far; the search filter and "share with all" read from it, while the
     * grid shows listFriendsFiltered, the same list object handed to the adapter, so changes there
     * appear after notifyDataSetChanged.
     */
    public ArrayList<User> listFriends = new ArrayList<User>();
    public ArrayList<User> listFriendsFiltered = new ArrayList<User>();
    private FeedShareWithMNFriendsAdapter feedShareWithMNFriendsAdapter;
    private boolean myActivity;        // this is needed to differentiate between feed adapter shareWithmn option and mn loop card share option
    /**
     * Payload of the item being shared, read from the starting intent and sent unchanged with each
     * share request.
     */
    String jsonString;
    /**
     * Page size for each friends request; a page shorter than this hides the view-more button.
     */
    private int FRIEND_LIST_LIMIT = 99;
    /**
     * Loading dialog shown by getFriends and dismissed when a response or an error arrives.
     */
    private Dialog dialog;


    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("feed_share_with_mn_friends"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.s_feed_share_with_mn_friends);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        list_ll_1 = (LinearLayout) findViewById(R.id.list_ll_1);
        search_bar_view = (LinearLayout) findViewById(R.id.search_bar_view);
        llShareButtons = (LinearLayout) findViewById(R.id.llShareButtons);
        ll_NoFriendsMessage = (LinearLayout) findViewById(R.id.ll_NoFriendsMessage);
        btnViewMoreFriends = (Button) findViewById(R.id.btnViewMoreFriends);
        listFriendsFiltered.clear();

        // Both values come from the starting intent: "myactivity" defaults to false, but
        // "jsonString" has no fallback, so the intent must carry it or the toString call fails.
        myActivity = getIntent().getBooleanExtra("myactivity", false);
        jsonString = getIntent().getExtras().get("jsonString").toString();
        // The request is sent before the adapter exists, and parseFriends calls
        // notifyDataSetChanged on it, so the adapter must be set up by the time the GET_FRIENDS
        // response is handled.
        getFriends();
        setupToolbar();
        initUi();
        feed_gridView = (GridView) findViewById(R.id.feed_gridView);
        // The adapter receives listFriendsFiltered itself, so filtering and parsing update the
        // grid by changing that list and notifying.
        feedShareWithMNFriendsAdapter = new FeedShareWithMNFriendsAdapter(this, listFriendsFiltered);
        feed_gridView.setAdapter(feedShareWithMNFriendsAdapter);

    }

    @Override
    protected void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tlbSearch);
        mToolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // enable ActionBar app icon to behave as action to indicate that it is always used as a way by menu
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The up button shows a close icon; onOptionsItemSelected finishes the activity when
            // it is pressed.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
            // Set the title
            actionBar.setTitle(getResources().getString(R.string.share_with_frnds_text));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void broadcastIntent() {
        // Broadcast after a successful share when the screen was not opened with "myactivity";
        // receivers match on this action string.
        Intent intent = new Intent("Share Count Up");
        sendBroadcast(intent);
    }

    public void onCloseIconClick(View view) {
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered on every start and unregistered in onStop, so the two calls stay paired
        // across visibility changes.
        AnalyticsHelper.registerGA(this, "FeedShareScreen");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsHelper.UnregisterGA(this);
    }

    @Override
    public void initUi() {
        progressBar = (ProgressBar) findViewById(R.id.s_theme_progressBar);
        final EditText editText = (EditText) findViewById(R.id.s_search_searchView);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A search event is logged on every keystroke, not once per search.
                AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_FEED,GAConstants.ACTION_FEED_MN_SHARE_CARD, GAConstants.LABEL_FEED_SEARCH),FeedShareWithMNFriendsActivity.this);
                // Rebuilds the filtered list from scratch: a friend stays when the lowercased name
                // contains the lowercased query, so "an" matches "Ann" and an empty query keeps
                // every friend.
                listFriendsFiltered.clear();
                for (int i = 0; i < listFriends.size(); i++) {
                    if (listFriends.get(i).getName().toLowerCase().contains(editText.getText().toString().toLowerCase())) {
                        listFriendsFiltered.add(listFriends.get(i));
                    }
                }
                feedShareWithMNFriendsAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void addFriend(View view) {
        // Opens the friends screen with feedShare set to true, so friends can be added from the
        // share flow.
        Intent friendActivityIntent = new Intent(this, FriendsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("feedShare", true);
        friendActivityIntent.putExtras(bundle);
        startActivity(friendActivityIntent);
    }


    public void onClickShare(View view) {
        System.out.println("onClickShare-->\t" + jsonString);
        if (view.getId() == R.id.Share_with_Selected_btn) {
            AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_FEED,GAConstants.ACTION_FEED_MN_SHARE_CARD, GAConstants.LABEL_FEED_SHARE_WITH_SELECTED),this);
            // Sharing with selected friends needs at least one chosen id; otherwise only a toast
            // is shown and no request is made.
            if (feedShareWithMNFriendsAdapter.getSelectedFriendsUserIdList().size() > 0) {
                // The progress bar stays visible until onAPIResponse or an error callback hides
                // it.
                progressBar.setVisibility(View.VISIBLE);
                FriendsManager m = new FriendsManager(new FriendsParser(), this);
                m.shareWitMnFriends("SHARE_WITH_MN_FRIENDS", ProfileUtils.getUserId(), feedShareWithMNFriendsAdapter.getSelectedFriendsUserIdList(), jsonString);
            } else {
                Toast.makeText(this, "Please select at least one contact", Toast.LENGTH_SHORT).show();
            }
        }
        else if (view.getId() == R.id.Share_with_all_btn) {
            AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent(GAConstants.CATEGORY_FEED,GAConstants.ACTION_FEED_MN_SHARE_CARD, GAConstants.LABEL_FEED_SHARE_WITH_ALL), this);
            progressBar.setVisibility(View.VISIBLE);
            FriendsManager m = new FriendsManager(new FriendsParser(), this);
            // "Share with all" sends every friend loaded, not only the selected ones.
            m.shareWitMnFriends("SHARE_WITH_MN_FRIENDS", ProfileUtils.getUserId(), listFriends, jsonString);
        }

    }



    /**
     * Parses a GET_FRIENDS response whose "friends" array holds objects with uid, name,
     * curriculum, grade, picture, mutual friend count and school, and appends a User for each one
     * to listFriends.
     */
    private void parseFriends(String jsonResponseString) {

        try {
            System.out.println("kpfriends-->\t" + jsonResponseString);
            JSONArray jsonArray = null;
            JSONObject jsonResponse = new JSONObject(jsonResponseString);
            jsonArray = jsonResponse.getJSONArray("friends");

            // An empty page switches the screen to the no-friends message and hides the share
            // buttons, the list and the search bar.
            if (jsonArray.length() == 0) {
                ll_NoFriendsMessage.setVisibility(View.VISIBLE);
                llShareButtons.setVisibility(View.GONE);
                list_ll_1.setVisibility(View.GONE);
                search_bar_view.setVisibility(View.GONE);
            }
            else {
                llShareButtons.setVisibility(View.VISIBLE);
                llShareButtons.setVisibility(View.VISIBLE);
            }

            System.out.println("kpfriends-->\t" + jsonArray);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                listFriends.add(new User(jsonObject.getInt("uid"), jsonObject.getString("name"), jsonObject.getString("curriculum_name"), jsonObject.getString("grade_name"), jsonObject.getString("picture"), jsonObject.getString("mutual_friends_count"), jsonObject.getString("school_name"), true));
            }

            // A page shorter than the limit means there are no more friends to fetch: 40 entries
            // hide the view-more button, while exactly 99 keep it.
            if ((jsonArray.length() < FRIEND_LIST_LIMIT)) {
                btnViewMoreFriends.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // On malformed JSON, friends added before the bad entry are kept and the steps below
            // still run.
            e.printStackTrace();
        }
        // Appends every loaded friend to the filtered list, so the grid shows the full list until
        // a search is typed.
        listFriendsFiltered.addAll(listFriends);
        feedShareWithMNFriendsAdapter.notifyDataSetChanged();
        System.out.println("kpfriends-->\t" + listFriendsFiltered.size());

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Advanced even when parsing failed, so a later request asks for the next page.
        offset += FRIEND_LIST_LIMIT;
    }

    /**
     * Shows a loading dialog while the request is in flight; the response callbacks dismiss it. With no
     * network, only a toast is shown.
     */
    public void getFriends() {
        // Without a connection no request is sent; any open dialog is dismissed and a toast is
        // shown.
        if (NetworkUtils.isConnected(this)) {
            dialog = ProfileUtils.createDialog(this);
            dialog.show();
            FriendsManager m = new FriendsManager(new FriendsParser(), this);
            // The stored user id is parsed to an int here, so it must be numeric.
            m.getFriends("GET_FRIENDS", Integer.parseInt(ProfileUtils.getUserId()), offset, FRIEND_LIST_LIMIT);
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(this, "No Internet Access! Please check your network settings and try again.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * **********************************************************************************************
     * PARSER METHODS
     * **********************************************************************************************
     */
    @Override
    public void onAPIResponse(AppData obj, String ApiName) {

        // Only successful responses are handled here; failed or null ones fall through to
        // hideLoading.
        if (obj != null && obj.isSucceeded()) {
            String data = String.valueOf(obj.getData());

            switch (ApiName) {
                case "GET_FRIENDS":
                    parseFriends(data);
                    break;
                case "SHARE_WITH_MN_FRIENDS":
                    // For this API the data is cast to a String, so the share response must carry
                    // a string message.
                    String message = (String) obj.getData();
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    MLog.d("api response taskListenerCallback", "api response 8" + "\t" + message);

                    // Only a message containing "success" confirms the share; any other message
                    // hides the progress bar and leaves the screen open.
                    if (message.contains("success")) {
                        Toast.makeText(FeedShareWithMNFriendsActivity.this, "Shared with your friend successfully", Toast.LENGTH_LONG).show();
                        // When the screen was opened with "myactivity", the result goes out as a
                        // CARD_ACTIONS broadcast carrying the starting intent's itemId (0 if
                        // absent) and shareDetails true; otherwise the plain share-count broadcast
                        // is sent.
                        if (myActivity) {
                            Intent intent = new Intent();
                            intent.setAction("com.quavodor.school.CARD_ACTIONS");
                            intent.putExtra("itemId", getIntent().getIntExtra("itemId", 0));
                            intent.putExtra("shareDetails", true);
                            sendBroadcast(intent);
                        } else {
                            broadcastIntent();
                        }

                        finish();
                    }
                    break;
            }
        }
        // Runs for every response, successful or not, so no loading indicator is left showing.
        hideLoading();
    }

    /** Hides the progress bar and the loading dialog that a request shows. */
    private void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onInternalServerError(String errorMessage, String apiName) {
        // Error callbacks clear the loading state first, then show the server message or the
        // exception text as a toast.
        hideLoading();
        showShortToast(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException exception, String ApiName) {
        hideLoading();
        showShortToast(exception.toString());

    }
}
