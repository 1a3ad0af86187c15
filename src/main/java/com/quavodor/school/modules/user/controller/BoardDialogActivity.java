/*
 * Activity styled as a dialog that lists the current board names, returns the tapped board to its
 * caller through setResult, and closes. The names are built in the order of getCurrentBoardList,
 * so the position returned is also an index into that list.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.account.model.data.Board;
import com.quavodor.school.modules.user.util.ProfileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Choose a board (dialog-styled list). Result extras: "askanswer_chapter_intent" = the board's
 * index in QuavodorApplication.getCurrentBoardList(), "SelectedBoardId" = its id.
 */
public class BoardDialogActivity extends ProfileBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before the content view, so the layout inflates with the dialog style.
        setTheme(R.style.CustomDialogTheme);
        onSetContentView(R.layout.s_board_dialog);
        // final so the click listener can map a tapped position back to its board; the names
        // follow the same order, which keeps positions aligned.
        final List<Board> boards = QuavodorApplication.getInstance().getCurrentBoardList();
        List<String> names = new ArrayList<>();
        for (Board board : boards) {
            names.add(board.getName());
        }
        ListView list = (ListView) findViewById(R.id.lvBoards);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("askanswer_chapter_intent", position);
                // The id is sent as a string, so board 4 gives "4".
                result.putExtra("SelectedBoardId", "" + boards.get(position).getId());
                // Leaving without a tap sets no result, so the caller receives RESULT_CANCELED.
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    @Override
    public void onThemeColorChange() {
        findViewById(R.id.boardTopBar).setBackgroundColor(ProfileUtils.getThemeColor(this));
    }
}
