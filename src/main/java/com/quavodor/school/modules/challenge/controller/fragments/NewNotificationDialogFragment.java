package com.quavodor.school.modules.challenge.controller.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.AnalyticsHelper;
import com.quavodor.school.application.analytics.GAAnalytics;
import com.quavodor.school.application.analytics.GAEvent;
import com.quavodor.school.modules.challenge.controller.activities.ChallengeNotificationActivity;
import com.quavodor.school.modules.challenge.controller.utils.ChallengeUtility;
import com.quavodor.school.modules.challenge.model.data.TestStatsModel;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;

import java.util.ArrayList;

/**
 * Dialog at the top of the screen showing the unread notification count, with a button that opens
 * the notification screen.
 */
public class NewNotificationDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String NOTIFICATION_COUNT = "notificaiton_count";
    private int mUnreadNotificationCount;

    private OnFragmentInteractionListener mListener;

    public static NewNotificationDialogFragment newInstance(int unreadNotificationCount) {
        NewNotificationDialogFragment fragment = new NewNotificationDialogFragment();
        Bundle args = new Bundle();
        args.putInt(NOTIFICATION_COUNT, unreadNotificationCount);
        fragment.setArguments(args);
        return fragment;
    }

    public NewNotificationDialogFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUnreadNotificationCount = getArguments().getInt(NOTIFICATION_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Window window = getDialog().getWindow();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This pins the dialog to the top, centred horizontally, instead of the default centre
        // position.
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        View view = inflater.inflate(R.layout.fragment_new_notification_dialog, container, false);
        setMessageInDialog(view);
        setClickListeners(view);
        return view;
    }

    private void setMessageInDialog(View view) {
        TextView msgTv = (TextView) view.findViewById(R.id.txt_notification);
        // Only counts above 1 get the plural. Both 0 and 1 produce "new notification".
        if(mUnreadNotificationCount > 1)
            msgTv.setText("You have " + mUnreadNotificationCount + " new notifications");
        else
            msgTv.setText("You have " + mUnreadNotificationCount + " new notification");
    }

    private void setClickListeners(View view) {
        view.findViewById(R.id.img_close).setOnClickListener(this);
        view.findViewById(R.id.btn_view_notification).setOnClickListener(this);

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing this stops the fragment from holding the listener after it leaves its activity.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_view_notification:
                // The host must be BottomTabParentActivity, or this cast throws
                // ClassCastException.
                BottomTabParentActivity activity = (BottomTabParentActivity) getActivity();
                ArrayList<TestStatsModel> testStatsModelArray = activity.getTestStatsArray();
                // While the stats are still null, the dialog stays open and the user can tap again
                // once they load.
                if(activity.getTestStatsArray() != null){
                    startNotificationActivity(testStatsModelArray);
                    // The event is tracked only when the notification screen actually opens.
                    AnalyticsHelper.trackGAEvent(new GAAnalytics(), new GAEvent("Home Screen", "Home Interstitial", "View"), getActivity());
                    dismiss();

                }else {
                    ChallengeUtility.showToast(activity, "please wait while the info loads...");
                    return;
                }


                break;
            case R.id.img_close:
                dismiss();
                break;
        }
    }

    public void startNotificationActivity(ArrayList<TestStatsModel> testStatsModelArray){
        FragmentActivity activity = getActivity();
        // The fragment may already be detached, and then there is no activity to start from.
        if(activity == null)
            return;
        Intent notificationIntent = new Intent(activity,
                ChallengeNotificationActivity.class);
        // The extra key is the class's simple name, and the receiving activity must read it with
        // the same key.
        notificationIntent.putParcelableArrayListExtra(TestStatsModel.class.getSimpleName(), testStatsModelArray);
        // Starting from the fragment routes the result for request code 4 to this fragment's
        // onActivityResult.
        startActivityForResult(notificationIntent, 4);
        // This replaces the default transition with slide animations for the launch just started.
        activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
