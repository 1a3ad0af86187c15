package com.quavodor.school.modules.challenge.controller.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.challenge.controller.adapters.LeaderBoardListAdapter;
import com.quavodor.school.modules.challenge.model.data.LeaderBoardDataModel;
import com.quavodor.school.modules.challenge.model.data.LeaderBoardUserDataModel;
import com.quavodor.school.modules.challenge.model.manager.LeaderBoardChallengerManager;
import com.quavodor.school.modules.challenge.model.parser.LeaderBoardChallengerParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * One leaderboard tab (school, city or country), loaded in pages by offset as the list is
 * scrolled.
 */
public class LeaderBoardFragment extends Fragment implements OnAPIResponseListener {

    private static final String TAB_POS = "tabPos";
    private static final String TAB_TITLE = "tabTitle";

    /**
     * These must match the tab position passed in the arguments. Any other value sends no request.
     */
    private static final int SCHOOL_TAB_POS = 0;
    private static final int CITY_TAB_POS = 1;
    private static final int COUNTRY_TAB_POS = 2;

    private int mTabPos;
    private String mTabTitle;
    private ListView mDataLv;
    private Dialog mProgressDialog;
    private ArrayList<LeaderBoardUserDataModel> mLeaderBoardDataList;
    private int mOffSet = 0;
    private LeaderBoardListAdapter mLeaderBoardListAdapter;
    private View mProgressBar;
    private RelativeLayout mPaginationProgressRl;
    private RelativeLayout rlConnectionLost;
    private ImageView mConnectionLostIv;
    private TextView mOopsTv;
    private TextView mNoDataTv;
    private boolean mISDataDownlaoding = false;
    private LeaderBoardDataModel mLeaderBoardData;
    private boolean mHasDataDownloaded = false;
    private boolean isFromPagination = false;


    public LeaderBoardFragment newInstance(int tabPosition, String strTabTitle) {
        LeaderBoardFragment fragment = new LeaderBoardFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_POS, tabPosition);
        args.putString(TAB_TITLE, strTabTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Arguments are read in onCreate, so this must be called before the fragment is created.
     */
    public void setArgs(int tabPosition, String strTabTitle){
        Bundle args = new Bundle();
        args.putInt(TAB_POS, tabPosition);
        args.putString(TAB_TITLE, strTabTitle);
        setArguments(args);
    }

    public LeaderBoardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTabPos = getArguments().getInt(TAB_POS);
            mTabTitle = getArguments().getString(TAB_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_leaderboard_child, null);
        mDataLv = (ListView) view.findViewById(R.id.lv_leader_board_fragment);
        mPaginationProgressRl = (RelativeLayout) view.findViewById(R.id.rl_leader_board_frag_pagination_progress);
        mProgressBar = view.findViewById(R.id.progressBar);
        rlConnectionLost = (RelativeLayout) view.findViewById(R.id.rlConnectionLost);
        rlConnectionLost.setVisibility(View.GONE);
        mConnectionLostIv = (ImageView) rlConnectionLost.findViewById(R.id.ivLlConnectionLost);
        mOopsTv = (TextView) rlConnectionLost.findViewById(R.id.tvSorryLlConnectionLost);
        mNoDataTv = (TextView) rlConnectionLost.findViewById(R.id.tvBottomLlConnectionLost);

        mLeaderBoardListAdapter = new LeaderBoardListAdapter(getActivity(), new ArrayList<LeaderBoardUserDataModel>());
        if (mLeaderBoardDataList == null) {
            mLeaderBoardDataList = new ArrayList<>();
        } else {
            mLeaderBoardListAdapter.notifyUpdatedDataToAdapter(mLeaderBoardDataList);
        }
        mDataLv.setAdapter(mLeaderBoardListAdapter);

        mDataLv.setOnScrollListener(scrollListener);
        mDataLv.setOnItemClickListener(mClickListener);
        setUpData();
        CommonUtils.setProgressBarColor(getActivity(), (ProgressBar) mProgressBar);
        return view;
    }

    /**
     * The first page is requested once per instance. Later onCreateView calls do not fetch it
     * again.
     */
    private void setUpData() {
        if(!mHasDataDownloaded){
            loadDataFromNw(0);
            mHasDataDownloaded = true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private void loadDataFromNw(int offset) {


        // Pagination adds 20 to this value before calling back in.
        this.mOffSet = offset;
        int userGradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();
        LeaderBoardChallengerManager leaderBoardChallengerManager = new LeaderBoardChallengerManager(new LeaderBoardChallengerParser(), this, userGradeId);

        // The full-screen spinner shows only for the first load. Later pages show
        // mPaginationProgressRl instead.
        if(!isFromPagination) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        switch (mTabPos) {
            case SCHOOL_TAB_POS:
                // The id is sent as a string. The tag tells onAPIResponse which tab the response
                // belongs to.
                String schoolId = "" + QuavodorApplication.getInstance().getNewProfileData().getSchoolId();
                leaderBoardChallengerManager.fetchLeaderBoardDataForSchool(schoolId, mOffSet, "school_tab_tag");
                break;
            case CITY_TAB_POS:
                String cityId = "" + QuavodorApplication.getInstance().getNewProfileData().getSchoolCityId();
                leaderBoardChallengerManager.fetchLeaderBoardDataForCity(cityId, mOffSet, "city_tab_tag");
                break;
            case COUNTRY_TAB_POS:
                String countryId = "" + QuavodorApplication.getInstance().getNewProfileData().getSchoolCountryId();
                leaderBoardChallengerManager.fetchLeaderBoardDataForCountry(countryId, mOffSet, "country_tab_tag");
                break;
        }

    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        if(!isFromPagination)
            mProgressBar.setVisibility(View.GONE);
        mDataLv.setVisibility(View.VISIBLE);
        rlConnectionLost.setVisibility(View.GONE);
        mPaginationProgressRl.setVisibility(View.GONE);
        mISDataDownlaoding = false;
        // A null response does nothing further, but the progress views above have already been
        // hidden.
        if (data != null) {
            if(data.isSucceeded()){
                if(data.getData() != null){
                    switch (tag){
                        case "school_tab_tag":
                        case "city_tab_tag":
                        case "country_tab_tag":
                            processData(data);
                            break;
                    }
                }
                else { // no data case
                    // The call succeeded with no data, so the message panel shows without its icon
                    // and names the tab's scope, e.g. "... school".
                    rlConnectionLost.setVisibility(View.VISIBLE);
                    mConnectionLostIv.setVisibility(View.GONE);
                    // The fragment may be detached by the time the response arrives. Without an
                    // activity there are no resources to read.
                    if (getActivity() == null) {
                        return;
                    }
                    mOopsTv.setText(getActivity().getResources().getString(R.string.oops_msg));
                    switch (tag){
                        case "school_tab_tag":
                            mNoDataTv.setText(getActivity().getResources().getString(R.string.no_data)+" school");
                            break;
                        case "city_tab_tag":
                            mNoDataTv.setText(getActivity().getResources().getString(R.string.no_data)+" city");
                            break;
                        case "country_tab_tag":
                            mNoDataTv.setText(getActivity().getResources().getString(R.string.no_data)+" country");
                            break;

                    }
                }
            }else{
                handleErrors(data);
            }
        }
    }

    private void processData(AppData data) {
        // Clearing the in-flight flag lets onScroll request the next page.
        mISDataDownlaoding = false;

        mLeaderBoardData = (LeaderBoardDataModel) data.getData();
        mLeaderBoardDataList.addAll(mLeaderBoardData.getUserDataModelList());
        // The page is appended to the accumulated list and the whole list is re-ranked, so ties
        // that cross a page boundary get one rank.
        processListToSetRank();
        mLeaderBoardListAdapter.notifyUpdatedDataToAdapter(mLeaderBoardDataList);
    }

    // Users with equal win counts share a rank; ranks are dense (no gaps)
    private void processListToSetRank(){
        // Only neighbours are compared, so equal win counts share a rank only if they sit next to
        // each other. Example: wins 10,10,8,8,5 give ranks 1,1,2,2,3.
        int currentRank, userRank;
        LeaderBoardUserDataModel leaderBoardUserDataModel = mLeaderBoardDataList.get(0);
        currentRank = 1;
        leaderBoardUserDataModel.setRank(currentRank);
        userRank = currentRank;

        for(int i=1; i<mLeaderBoardDataList.size(); i++){
            if(mLeaderBoardDataList.get(i).getTotalWin() == mLeaderBoardDataList.get(i-1).getTotalWin())
                mLeaderBoardDataList.get(i).setRank(userRank);
            else{
                currentRank ++;
                userRank = currentRank;
                mLeaderBoardDataList.get(i).setRank(userRank);
            }
        }
    }

    /**
     * A failed response only shows a toast. Views stay as onAPIResponse left them.
     */
    private void handleErrors(AppData data) {
        if(getActivity() != null)
            Toast.makeText(getActivity(), data.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * On a server or network error the list is hidden and the panel shows with its icon. Each view
     * is null-checked because this may arrive outside the view's lifetime.
     */
    @Override
    public void onInternalServerError(String errorMessage, String tag) {
        if(!isFromPagination)
            mProgressBar.setVisibility(View.GONE);

        if (mDataLv != null)
            mDataLv.setVisibility(View.GONE);
        if (rlConnectionLost != null)
            rlConnectionLost.setVisibility(View.VISIBLE);
        if (mConnectionLostIv != null)
            mConnectionLostIv.setVisibility(View.VISIBLE);
        if (mOopsTv != null && getActivity() != null)
            mOopsTv.setText(getActivity().getResources().getString(R.string.sorry));
        if (mNoDataTv != null && getActivity() != null)
            mNoDataTv.setText(getActivity().getResources().getString(R.string.we_are_unable_text));
        if(mPaginationProgressRl != null)
            mPaginationProgressRl.setVisibility(View.GONE);
        // Clearing this lets a later scroll to the bottom retry the page.
        mISDataDownlaoding = false;

    }

    @Override
    public void onAPIParsingException(JSONException parserException, String tag) {
        if(!isFromPagination)
            mProgressBar.setVisibility(View.GONE);
        if(mPaginationProgressRl != null)
            mPaginationProgressRl.setVisibility(View.GONE);
        mISDataDownlaoding = false;
        if(getActivity() != null)
            Toast.makeText(getActivity(), parserException.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view,
                                final int position, final long id) {

            if (mLeaderBoardDataList != null) {
                LeaderBoardUserDataModel leaderBoardUserDataModel = mLeaderBoardDataList.get(position);
                // The id must be numeric, or parseInt throws. The position indexes this list
                // directly, so it must match the adapter's order.
                int userId = Integer.parseInt(leaderBoardUserDataModel.getUserId());
                ProfileUtils.goToOtherUsersProfile(getActivity(), userId);
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // This fires once per page. Example: with totalCount 45 and 20 rows shown, reaching
            // row 20 requests offset 20, then offset 40 at row 40, and stops at 45.
            if (downloadData(totalItemCount, firstVisibleItem + visibleItemCount)) {
                mPaginationProgressRl.setVisibility(View.VISIBLE);
                mISDataDownlaoding = true;
                // The step assumes the server returns 20 rows per page.
                mOffSet += 20;
                isFromPagination = true;
                loadDataFromNw(mOffSet);

            }
        }
    };

    private boolean downloadData(int totalItemCount, int lastVisibleItem) {
        // Before the first page arrives nothing paginates, even though the empty list reports 0 ==
        // 0 on the first scroll callback.
        if (mLeaderBoardData != null) {
            int totalCount = mLeaderBoardData.getTotalCount();
            return lastVisibleItem == totalItemCount && !mISDataDownlaoding
                    && totalItemCount < totalCount;
        }
        return false;
    }

}
