/*
 * Shows the signed-in user's profile from QuavodorApplication's NewProfileData. Each edit goes to
 * the server through UserManager or FriendsManager, with this activity as the listener, and every
 * reply comes back to onAPIResponse, where the tag decides what happens. Board replies take a
 * separate chain: the curriculum reply stores the boards and asks for their grades, and the grades
 * reply is saved with SaveBoardGradeData. Any other successful reply shows a toast and redraws the
 * screen, except verification replies, which open the code dialog. Results from pickers started by
 * the class dialog come back through onActivityResult.
 */
package com.quavodor.school.modules.user.controller;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.SaveBoardGradeData;
import com.quavodor.school.modules.account.model.data.Board;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Edit my profile: name (saved on Save), gender, date of birth, board and class, school, address,
 * password, and verifying the e-mail and phone with a code. Each change is saved on the server,
 * which replies with the whole profile.
 */
public class EditProfileActivity extends ProfileBaseActivity implements OnAPIResponseListener, StartDatePicker.OnDateChangeListener {
    /**
     * Stays null until the class dialog is first opened; it is kept so onActivityResult can pass
     * picker results to that dialog.
     */
    private ProfileDialogBuilder classDialogBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_edit_profile);
        showProfile();
        // The boards are only fetched when the application has none yet; the reply starts the
        // chain in onBoardList.
        if (QuavodorApplication.getInstance().getCurrentBoardList() == null) {
            // the boards and their grades, for changing the class (as ConnectionService fetches them)
            new AccountManager(new UserApiParser(), this).getCurriculumData("get_curriculum_ids");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the profile is drawn twice at start. It is
        // redrawn on each return to this screen as well, for example from the school or address
        // screens.
        showProfile();
    }

    @Override
    public void onThemeColorChange() {
        findViewById(R.id.editProfileTopBar).setBackgroundColor(ProfileUtils.getThemeColor(this));
    }

    private void showProfile() {
        // This expects the application to already hold profile data, because the fields are read
        // from it directly.
        NewProfileData p = QuavodorApplication.getInstance().getNewProfileData();
        ((EditText) findViewById(R.id.etFirstName)).setText(p.getFirstName());
        ((EditText) findViewById(R.id.etLastName)).setText(p.getLastName());
        setGender(p.getGender());
        updateEditProfileActivityBoardGradeData(p.getBoardName(), p.getGradeName());
        setText(R.id.tvSchool, p.getSchoolName());
        setText(R.id.tvAddress, p.getAddress());
        // A flag of 1 appends " (verified)"; any other value shows the address alone.
        setText(R.id.tvEmail, p.getEmail() + (p.getIsEmailVerified() == 1 ? " (verified)" : ""));
        setText(R.id.tvPhone, p.getMobileNumber() + (p.getIsMobileVerified() == 1 ? " (verified)" : ""));
        // The date of birth is held in epoch milliseconds. A value of 0 or less means it is unset,
        // and the text is then left as it was.
        if (p.getDateOfBirth() > 0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(p.getDateOfBirth());
            // Calendar.MONTH counts from 0, hence the +1: 5 March 2010 shows as 5/3/2010.
            setText(R.id.tvDob, c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
        }
    }

    /**
     * Both null and the literal text "null" show as an empty field.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text == null || "null".equals(text) ? "" : text);
    }

    /**
     * Joins the board and grade with " - " and drops any missing part. ("A", "7") gives "A - 7",
     * (null, "7") gives "7", and ("A", "null") gives "A".
     */
    public void updateEditProfileActivityBoardGradeData(String board, String grade) {
        String text = board == null || "null".equals(board) ? "" : board;
        if (grade != null && !"null".equals(grade)) {
            text += (text.isEmpty() ? "" : " - ") + grade;
        }
        setText(R.id.tvBoardGrade, text);
    }

    public void setGender(String gender) {
        // "M" and "F" are matched in any case; any other value, null included, leaves the field
        // blank.
        setText(R.id.tvGender, "M".equalsIgnoreCase(gender) ? "Boy" : "F".equalsIgnoreCase(gender) ? "Girl" : "");
    }

    /** Save: the name. */
    public void onClickSave(View v) {
        String first = ((EditText) findViewById(R.id.etFirstName)).getText().toString().trim();
        // Only the first name is required; the last name may be sent empty.
        if (first.isEmpty()) {
            ProfileUtils.showToast(this, "Please fill some text in above field before updating your information..");
            return;
        }
        // Both names are sent in one request, keyed by their form field names.
        java.util.Map<String, String> fields = new java.util.HashMap<>();
        fields.put("data[profile][first_name]", first);
        fields.put("data[profile][last_name]", ((EditText) findViewById(R.id.etLastName)).getText().toString().trim());
        // The progress dialog is hidden again in onAPIResponse, onInternalServerError or
        // onAPIParsingException.
        showProgressDialog(this);
        new UserManager(new UserParser(), this).updateProfile("USER_UPDATE_PROFILE_TAG", fields);
    }

    public void onClickGender(View v) {
        ProfileDialogBuilder builder = new ProfileDialogBuilder(this);
        // The dialog is created first because the builder's custom-view setter needs it.
        AlertDialog dialog = builder.create();
        builder.setTitle(ProfileUtils.getThemeColor(this), "Select gender");
        builder.setSelectGenderCustomView(R.layout.profile_gender_content, this, dialog, ProfileUtils.getThemeColor(this));
        dialog.show();
    }

    public void onClickDob(View v) {
        Calendar c = Calendar.getInstance();
        // The picker opens at today's date minus 12 years, with the month passed as 1 to 12.
        c.add(Calendar.YEAR, -12);
        StartDatePicker.getInstance(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
                .show(getFragmentManager(), "dob");
    }

    @Override
    public void updateDOBDisplay(int year, int month, int day) {
        showProgressDialog(this);
        // The date is sent as zero-padded year-month-day; (2011, 3, 7) gives "2011-03-07".
        // Locale.US keeps the digits ASCII.
        new UserManager(new UserParser(), this).UpadateProfile("USER_UPDATE_PROFILE_TAG", "data[profile][dob]",
                String.format(java.util.Locale.US, "%04d-%02d-%02d", year, month, day));
    }

    public void onClickBoardGrade(View v) {
        classDialogBuilder = new ProfileDialogBuilder(this);
        AlertDialog dialog = classDialogBuilder.create();
        classDialogBuilder.setTitle(ProfileUtils.getThemeColor(this), "Change board and class");
        classDialogBuilder.setChangeClassCustomView(R.layout.profile_change_class_content, this, dialog, ProfileUtils.getThemeColor(this));
        dialog.show();
    }

    public void onClickSchool(View v) {
        ProfileUtils.launchActivity(this, AddYourSchoolActivity.class);
    }

    public void onClickAddress(View v) {
        ProfileUtils.launchActivity(this, UpdateUserAddressActivity.class);
    }

    public void onClickPassword(View v) {
        ProfileUtils.showPasswordDialog(this);
    }

    /** Sends a code to the e-mail (view tag "email") or the phone ("phone"), then asks for it. */
    public void onClickVerify(View v) {
        // Only the tag "email" takes the e-mail path. Any other tag sends VERIFY_PHONE but passes
        // the tag on unchanged as the type.
        String type = (String) v.getTag();
        // The stored user id must be numeric, otherwise parseInt throws a NumberFormatException.
        new FriendsManager(new FriendsParser(), this).getPhone_EmailVerify("email".equals(type) ? "VERIFY_EMAIL" : "VERIFY_PHONE",
                Integer.parseInt(ProfileUtils.getUserId()), type, false, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 1 and 2 are forwarded, and only once the class dialog has been
        // opened.
        if (classDialogBuilder != null && (requestCode == 1 || requestCode == 2)) {
            classDialogBuilder.getData(data, requestCode);
        }
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        // Board replies are handled before the progress dialog is hidden, so they never close a
        // dialog shown for a save that is still running.
        if ("get_curriculum_ids".equals(tag) || "grade_data_tag".equals(tag)) {
            onBoardList(data, tag);
            return;
        }
        hideProgressDialog();
        if (data == null || !data.isSucceeded()) {
            handleCommonErrors(data);
            return;
        }
        if (tag.startsWith("VERIFY_")) {
            // Once the code has been sent, the dialog asks the user for it: "VERIFY_EMAIL" maps to
            // "email" and any other verify tag maps to "phone".
            ProfileUtils.showVerificationDialog(this, tag.equals("VERIFY_EMAIL") ? "email" : "phone", 0, this);
            return;
        }
        ProfileUtils.showToast(this, "Profile updated successfully");
        showProfile();
    }

    private void onBoardList(AppData data, String tag) {
        // A failed or empty board reply is dropped silently, and the chain stops there.
        if (data == null || data.getData() == null) {
            return;
        }
        // Both board tags deliver a list of Board.
        ArrayList<Board> boards = (ArrayList<Board>) data.getData();
        if ("grade_data_tag".equals(tag)) {
            // The grades reply ends the chain by saving the boards with their grades.
            SaveBoardGradeData.writeBoardGradeData(getApplicationContext(), boards);
            return;
        }
        // the board names, which the grade list (UserApiParser.parseGrades) takes its names from
        QuavodorApplication.getInstance().setCurrentBoardList(boards);
        StringBuilder ids = new StringBuilder();
        for (Board board : boards) {
            // The ids are comma-separated with no leading comma: boards 3, 5 and 9 give "3,5,9".
            ids.append(ids.length() == 0 ? "" : ",").append(board.getId());
        }
        new AccountManager(new UserApiParser(), this).getGradesData(ids.toString(), "grade_data_tag");
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // A parsing error only closes the progress dialog and shows no message.
        hideProgressDialog();
    }
}
