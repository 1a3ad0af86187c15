/*
 * Requests the report for one attempt in onCreate, under the tag from getReportTag, and lists one
 * text row for each item of the JSON array in the reply. A progress dialog stays up until a reply
 * or an error arrives. Subclasses change the title, tag and row format by overriding the three
 * protected methods.
 */
package com.quavodor.school.modules.olympiad.Controller;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavodor.school.R;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.olympiad.TestConstants;
import com.quavodor.school.modules.olympiad.TestManager;
import com.quavodor.school.modules.olympiad.TestParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** An attempt's result by topic: questions, correct and incorrect per topic (extra "testUserId"). */
public class TopicWiseReportActivity extends BaseActivity implements OnAPIResponseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_report_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getReportTitle());
        setSupportActionBar(toolbar);
        showProgressDialog(this);
        // A missing "testUserId" extra sends 0.
        new TestManager(new TestParser(), this).getReport(getReportTag(), getIntent().getIntExtra("testUserId", 0));
    }

    protected String getReportTitle() {
        return "Topic-wise Report";
    }

    protected String getReportTag() {
        return TestConstants.TOPIC_WISE_REPORT_TAG;
    }

    protected String row(JSONObject item) throws JSONException {
        // An item with a topic, total 10, correct 7 and incorrect 2 gives the topic name and then
        // "10 questions: 7 correct, 2 incorrect" on a second line.
        return item.getString("topic") + "\n" + item.getInt("total") + " questions: " + item.getInt("correct") + " correct, "
                + item.getInt("incorrect") + " incorrect";
    }

    @Override
    public void sendInternalPageView() {
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        hideProgressDialog();
        if (data == null || !data.isSucceeded()) {
            handleCommonErrors(data);
            return;
        }
        try {
            // The reply data must be the array as a JSON string; a malformed array, or a missing
            // key in any item, ends with no list.
            JSONArray items = new JSONArray((String) data.getData());
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                rows.add(row(items.getJSONObject(i)));
            }
            ((ListView) findViewById(R.id.lvReport)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        } catch (JSONException e) {
            // The parse failure goes to the parsing handler, which shows the load-failure toast.
            onAPIParsingException(e, tag);
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        showShortToast("Unable to load the report");
    }
}
