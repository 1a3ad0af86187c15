/*
 * First sign-up screen, which makes two requests in a row before it shows anything. onCreate asks
 * for the boards with the tag YOUR_BOARD. That reply's list is handed to a second AuthParser for
 * the grade request YOUR_GRADE. Only after that reply are the stored boards read back and listed,
 * so the progress dialog stays up across both requests.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.os.Bundle;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.data.BoardData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;

import java.util.ArrayList;
import java.util.List;


/**
 * First sign-up step: loads the boards and their grades from the server (both are stored), then
 * lets the user pick a board and goes on to SelectGradeActivity.
 */
public class SelectBoardActivity extends SelectListActivity implements OnAPIResponseListener {

    /**
     * Holds the boards in the same order as the names shown, so a list position indexes into it.
     */
    private List<BoardData> boards = new ArrayList<BoardData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProgressDialog(this);
        new AuthManager(new AuthParser(), this).getBoardData("YOUR_BOARD");
        sendScreenView("Sign Up Board Screen");
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.auth_select_board);
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        if (tag.equals("YOUR_BOARD")) {
            ArrayList<BoardData> loaded = (ArrayList<BoardData>) appData.getData();
            // The loaded boards go to the grade parser, and the grade request also receives them.
            new AuthManager(new AuthParser(loaded), this).getGradeData("YOUR_GRADE", loaded);
        } else if (tag.equals("YOUR_GRADE")) {
            hideProgressDialog();
            // The list is read from what AuthManager stored, not from either reply.
            boards = new AuthManager().getBoardList();
            List<String> names = new ArrayList<String>();
            for (BoardData board : boards) {
                names.add(board.getBoardName());
            }
            // An empty stored list shows the generic error message.
            showItems(names, getString(R.string.something_went_wrong));
        }
    }

    @Override
    protected void onItemPicked(int position) {
        BoardData board = boards.get(position);
        // Carries the earlier extras forward, with the board id and name added.
        Bundle bundle = nextExtras();
        bundle.putInt("boardId", board.getBoardId());
        bundle.putString("boardName", board.getBoardName());
        openActivity(SelectGradeActivity.class, bundle);
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Select Board"));
    }
}
