/*
 * Two-step screen. onClickSearch sends the typed name to the server, and the GET_SCHOOLS reply
 * fills both the schools field and the list. A tap on a row then sends that school's id, with the
 * typed section, as a profile update. Every request shows a progress dialog that each callback
 * hides. Each school entry's element 0 is sent as the id and element 1 is shown.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.quavodor.school.R;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;

import org.json.JSONException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Find my school by name and pick it (with my section); the profile is saved on the server. */
public class AddYourSchoolActivity extends ProfileBaseActivity implements OnAPIResponseListener {
    /**
     * Replaced by each GET_SCHOOLS reply. Row positions index into it, so it must come from the
     * same reply as the list's adapter.
     */
    private List<String[]> schools;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_add_your_school);
        ((ListView) findViewById(R.id.lvSchools)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> fields = new HashMap<>();
                // The tapped position picks the entry, and its first element goes out as the
                // school id.
                fields.put("data[profile][school_id]", schools.get(position)[0]);
                // The section is read from the box at tap time and trimmed; an empty box sends an
                // empty section.
                fields.put("data[profile][section]", ((EditText) findViewById(R.id.etSection)).getText().toString().trim());
                showProgressDialog(AddYourSchoolActivity.this);
                new UserManager(new UserParser(), AddYourSchoolActivity.this).updateProfile("UPDATE_SCHOOL", fields);
            }
        });
    }

    @Override
    public void onThemeColorChange() {
        findViewById(R.id.schoolTopBar).setBackgroundColor(ProfileUtils.getThemeColor(this));
    }

    public void onClickSearch(View v) {
        showProgressDialog(this);
        // The name is trimmed before it is sent, and each tap starts a new request with its own
        // progress dialog.
        new UserManager(new UserParser(), this).getSchools("GET_SCHOOLS", ((EditText) findViewById(R.id.etSchoolName)).getText().toString().trim());
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        hideProgressDialog();
        // A null or failed result goes to the shared error handling and leaves the current list
        // unchanged.
        if (data == null || !data.isSucceeded()) {
            handleCommonErrors(data);
        } else if ("GET_SCHOOLS".equals(tag)) {
            // Cast from the parser's payload for this tag; each element holds at least an id and a
            // name.
            schools = (List<String[]>) data.getData();
            String[] names = new String[schools.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = schools.get(i)[1];
            }
            ((ListView) findViewById(R.id.lvSchools)).setAdapter(new ProfileUpdateSchoolListViewAdapter(this, names));
            // An empty reply still replaces the adapter, which clears earlier results, and then
            // tells the user nothing was found.
            if (names.length == 0) {
                showShortToast("No school found");
            }
        } else {
            // This class sends only GET_SCHOOLS and UPDATE_SCHOOL, so any other successful reply
            // means the school update was saved and the screen closes.
            ProfileUtils.showToast(this, "Your school is saved");
            finish();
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
        showShortToast("Could not read the server reply");
    }
}
