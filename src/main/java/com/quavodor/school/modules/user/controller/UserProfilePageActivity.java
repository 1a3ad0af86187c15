/*
 * Profile page: it first draws the cached profile, then asks for fresh profile data and for the
 * badges at once, telling the two replies apart by tag. The badge reply fills a badges fragment,
 * and any other successful reply redraws the page from the cached profile. Tapping the photo opens
 * a picker; a picked file is uploaded and, once the upload succeeds, the page redraws. Three
 * buttons lead to editing, friends and settings.
 */
package com.quavodor.school.modules.user.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.school.modules.user.controller.lazzyLoader.ImageLoader;
import com.quavodor.school.modules.user.model.data.RewardsAndBadges;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;

import org.json.JSONException;

import java.io.File;

/**
 * My profile: photo (tap to change), name, school, board and class, rank and points, badges, and
 * the ways to edit the profile, see friends and open the settings.
 */
public class UserProfilePageActivity extends ProfileBaseActivity implements BadgesCallBacks, OnAPIResponseListener {
    /** Request code, and the result code ImagePickerDialogActivity ends with when a photo is picked. */
    private static final int PICK_PHOTO = 12;
    /** Boolean extra: open the photo picker at once. */
    public static final String EXTRA_PICK_PHOTO = "pickPhoto";
    /**
     * Null until the "GET_BADGES" reply arrives; openBadgeDetail reads it.
     */
    private RewardsAndBadges rewardsAndBadges;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSetContentView(R.layout.s_user_profile_page);
        // Draws the cached data first so the page is not blank while the requests run.
        showProfile();
        // The user id is parsed to an int here, so a non-numeric id throws NumberFormatException.
        new AuthManager(new AuthParser(), this).getUserProfileData("NEW_USER_PROFILE_TAG", Integer.parseInt(ProfileUtils.getUserId()));
        // Runs alongside the profile request; onAPIResponse tells the two replies apart by tag.
        new UserManager(new UserParser(), this).getBadges("GET_BADGES", ProfileUtils.getUserId());
        findViewById(R.id.ivProfilePic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(UserProfilePageActivity.this, ImagePickerDialogActivity.class), PICK_PHOTO);
            }
        });
        // Only on a fresh start, so a rotation does not open the picker a second time.
        if (savedInstanceState == null && getIntent().getBooleanExtra(EXTRA_PICK_PHOTO, false)) {
            // Reuses the photo's click listener instead of repeating the picker launch.
            findViewById(R.id.ivProfilePic).performClick();
        }
        link(R.id.btnEditProfile, EditProfileActivity.class);
        link(R.id.btnFriends, FriendsActivity.class);
        link(R.id.btnSettings, ProfileSettingsActivity.class);
    }

    private void link(int viewId, final Class<?> activity) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileUtils.launchActivity(UserProfilePageActivity.this, activity);
            }
        });
    }

    @Override
    public void onThemeColorChange() {
        findViewById(R.id.profileHeader).setBackgroundColor(ProfileUtils.getThemeColor(this));
    }

    private void showProfile() {
        NewProfileData p = QuavodorApplication.getInstance().getNewProfileData();
        ((TextView) findViewById(R.id.tvName)).setText(p.getFullName());
        ((TextView) findViewById(R.id.tvSchool)).setText(p.getSchoolName());
        // Missing names become empty text so the join below never shows "null".
        String board = p.getBoardName() == null ? "" : p.getBoardName(), grade = p.getGradeName() == null ? "" : p.getGradeName();
        // "CBSE" and "8" give "CBSE-8"; with one part empty, only the other is shown, such as
        // "CBSE"; with both empty the text is empty.
        setBoardGradeCombination(board.isEmpty() || grade.isEmpty() ? board + grade : board + "-" + grade);
        ((TextView) findViewById(R.id.tvRank)).setText("Rank " + p.getRank());
        ((TextView) findViewById(R.id.tvPoints)).setText(p.getPoints() + " Points");
        new ImageLoader(this).DisplayImage(p.getUserImageUrlOriginal(), (ImageView) findViewById(R.id.ivProfilePic));
    }

    public void setBoardGradeCombination(String boardGrade) {
        ((TextView) findViewById(R.id.tvBoardGrade)).setText(boardGrade);
    }

    public void onVerifyPhoneOtp(String status) {
        // The status is compared ignoring case, so "SUCCESS" also counts as verified.
        showShortToast("success".equalsIgnoreCase(status) ? "Your phone number is verified" : "Verification failed");
    }

    public void onVerifyEmailOtp(String status) {
        showShortToast("success".equalsIgnoreCase(status) ? "Your e-mail is verified" : "Verification failed");
    }

    @Override
    public void openBadgeDetail(int position) {
        // The position indexes the same badge list the badges fragment was built from, so it needs
        // the badges reply to have arrived.
        BadgeInDetailFragment.newInstance(rewardsAndBadges.getDetailedBadges().getBadges().get(position).getId(),
                ProfileUtils.getThemeColor(this)).show(getSupportFragmentManager(), "DETAILED_BADGES_FRAG");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing data Intent is ignored, so no upload starts.
        if (requestCode == PICK_PHOTO && resultCode == PICK_PHOTO && data != null) {
            showProgressDialog(this);
            // The picked file's path comes in the "path" extra.
            new UserManager(new UserParser(), this).uploadProfilePic("UPLOAD_PROFILE_PIC", new File(data.getStringExtra("path")));
        }
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        // Also called for the two load requests, which never showed a dialog.
        hideProgressDialog();
        if (data == null || !data.isSucceeded()) {
            handleCommonErrors(data);
            return;
        }
        if ("GET_BADGES".equals(tag)) {
            rewardsAndBadges = (RewardsAndBadges) data.getData();
            // commitAllowingStateLoss lets the reply commit even after the activity saved its
            // state, where commit would throw.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.badgesContainer, ProfileUserBadgesFragment.newInstance(rewardsAndBadges)).commitAllowingStateLoss();
        } else {
            // The profile and upload replies both redraw from the application's cached profile.
            showProfile();
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressDialog();
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // A parse error only hides the dialog, and nothing is shown to the user.
        hideProgressDialog();
    }
}
