/*
 * Builds the profile tab from the cached profile and wires each row to an activity through link,
 * which launches it with ProfileUtils and optional extras. refreshProfilePic fills the header
 * again on every resume, so it shows changes made in the screens this tab opens. The theme row
 * opens theme selection at once if the application already holds the theme list, and otherwise
 * fetches the list first; the API callbacks here serve only that request. The offline switch
 * reports its changes to the host activity through OfflineModeListener.
 */
package com.quavodor.school.modules.dashboard.controller.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.user.controller.EditProfileActivity;
import com.quavodor.school.modules.user.controller.FriendsActivity;
import com.quavodor.school.modules.user.controller.ProfileAccountSettingsActivity;
import com.quavodor.school.modules.user.controller.ProfileOnboardingFlowpagerAcitvity;
import com.quavodor.school.modules.user.controller.ProfilePerfectPagerActivity;
import com.quavodor.school.modules.user.controller.ProfileProgressWheelActivity;
import com.quavodor.school.modules.user.controller.ProfileSettingsActivity;
import com.quavodor.school.modules.user.controller.ProfileThemeSelectionActivity;
import com.quavodor.school.modules.user.controller.lazzyLoader.ImageLoader;
import com.quavodor.school.modules.user.model.data.Theme;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.SharedPrefUtils;

import org.json.JSONException;

import java.util.HashMap;

/**
 * The "Me" tab: my photo, name, school, board and class, rank and points, and the way to my
 * profile page, profile editing, friends, theme colour, settings and account (log out); for the
 * user of the offline content stored on the device, the switch to offline mode.
 */
public class ProfileFragment extends Fragment implements OnAPIResponseListener {

    /** The host switches the app between online and offline content. */
    public interface OfflineModeListener {
        /**
         * Receives the switch's new checked state; this fragment calls no other method of the
         * interface.
         */
        void onClickSwitchMode(boolean isLightThemeSelected);

        void setOfflineMode();

        void setOnlineMode();
    }

    /**
     * Kept after onCreateView so refreshProfilePic can reach the header views; it is null before
     * the first view, which refreshProfilePic checks.
     */
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_profile, container, false);
        // One Bundle is shared by both onboarding rows, and each of their launches gets
        // isOnboarding set to true.
        Bundle onboarding = new Bundle();
        onboarding.putBoolean("isOnboarding", true);
        // "Hey <name>" on the progress wheel, which then opens the profile page
        link(R.id.rowMyProfile, ProfileProgressWheelActivity.class, onboarding);
        link(R.id.rowCompleteProfile, ProfileOnboardingFlowpagerAcitvity.class, onboarding);
        link(R.id.ivProfilePic, ProfilePerfectPagerActivity.class, null);
        link(R.id.rowEditProfile, EditProfileActivity.class);
        link(R.id.rowFriends, FriendsActivity.class);
        link(R.id.rowSettings, ProfileSettingsActivity.class);
        link(R.id.rowAccount, ProfileAccountSettingsActivity.class);
        root.findViewById(R.id.rowTheme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The theme list is cached in the application after the first fetch, so later taps
                // open the selection screen without a request.
                if (QuavodorApplication.getInstance().getTheme_list() == null) {
                    new UserManager(new UserParser(), ProfileFragment.this).getThemeColorsList("GET_THEME_COLORLIST");
                } else {
                    ProfileUtils.launchActivity(getActivity(), ProfileThemeSelectionActivity.class);
                }
            }
        });
        // Only the user the stored offline content was activated for may switch to it.
        CompoundButton offlineSwitch = (CompoundButton) root.findViewById(R.id.switchOfflineMode);
        offlineSwitch.setVisibility(OfflineUtils.validateUser() ? View.VISIBLE : View.GONE);
        // The saved state is applied before the listener is attached, so setting it here does not
        // call back into the host.
        offlineSwitch.setChecked(SharedPrefUtils.getSwitchMode());
        offlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // If the host does not implement OfflineModeListener, the switch toggles with no
                // effect.
                if (getActivity() instanceof OfflineModeListener) {
                    ((OfflineModeListener) getActivity()).onClickSwitchMode(isChecked);
                }
            }
        });
        return root;
    }

    private void link(int viewId, final Class<?> activity) {
        link(viewId, activity, null);
    }

    /**
     * extras may be null, as for the photo and the rows linked through the two-argument overload.
     */
    private void link(int viewId, final Class<?> activity, final Bundle extras) {
        root.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileUtils.launchActivity(getActivity(), activity, extras);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so changes made in the launched profile screens show when the user
        // returns.
        refreshProfilePic();
    }

    /** Shows the cached profile again (photo, name, class, rank, points). */
    public void refreshProfilePic() {
        NewProfileData p = QuavodorApplication.getInstance().getNewProfileData();
        // Does nothing if it is called before the view exists, without a cached profile, or after
        // detach.
        if (root == null || p == null || getActivity() == null) {
            return;
        }
        // The header takes the theme colour; a missing school name shows as empty, board and grade
        // are joined as "board - grade", and rank 3 with 120 points reads "Rank 3  |  120 Points".
        root.findViewById(R.id.profileHeader).setBackgroundColor(ProfileUtils.getThemeColor(getActivity()));
        ((TextView) root.findViewById(R.id.tvName)).setText(p.getFullName());
        ((TextView) root.findViewById(R.id.tvSchool)).setText(p.getSchoolName() == null ? "" : p.getSchoolName());
        ((TextView) root.findViewById(R.id.tvBoardGrade)).setText(p.getBoardName() + " - " + p.getGradeName());
        ((TextView) root.findViewById(R.id.tvRankPoints)).setText("Rank " + p.getRank() + "  |  " + p.getPoints() + " Points");
        new ImageLoader(getActivity()).DisplayImage(p.getUserImageUrlOriginal(), (ImageView) root.findViewById(R.id.ivProfilePic));
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        // The theme list is the only request made here, so the tag is not checked; a failed
        // response, or one after detach, opens nothing.
        if (data != null && data.isSucceeded() && getActivity() != null) {
            QuavodorApplication.getInstance().setTheme_list((HashMap<Integer, Theme>) data.getData());
            ProfileUtils.launchActivity(getActivity(), ProfileThemeSelectionActivity.class);
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // Server and parsing failures both end in a toast, showing the server's message when it
        // has one.
        showThemeListError(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        showThemeListError(null);
    }

    private void showThemeListError(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message != null && !message.isEmpty() ? message
                    : "Could not load the themes. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
