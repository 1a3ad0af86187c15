package com.quavodor.school.modules.app_init_auth.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;

import java.util.List;

import org.json.JSONException;

/**
 * One step of the sign-up flow: a titled list of choices (board, class or course). The chosen
 * values travel to the next step in the intent extras.
 */
abstract class SelectListActivity extends BaseActivity {

    private ListView listView;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_list);
        listView = findViewById(R.id.listView);
        tvEmpty = findViewById(R.id.tvEmpty);
        setupToolbar();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemPicked(position);
            }
        });
    }

    @Override
    protected void setupToolbar() {
        setupBackToolbar(getScreenTitle());
    }

    /** Shows the choices, or the message when there are none. */
    protected void showItems(List<String> names, String emptyMessage) {
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        tvEmpty.setText(emptyMessage);
        tvEmpty.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The extras of this step plus the next step's own. */
    protected Bundle nextExtras() {
        return getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
    }

    /** The board and course steps ask the server for their lists; a failed request is told. */
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showLongToast(message);
    }

    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        showLongToast(e.getMessage());
    }

    protected abstract String getScreenTitle();

    protected abstract void onItemPicked(int position);
}
