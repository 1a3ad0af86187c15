package com.quavodor.school.modules.challenge.controller.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;

/**
 * Help dialog whose layout and first paragraph depend on the user's grade. Both layouts must
 * contain img_close, txt_help_1 and txt_help_2, because the lookups below run against whichever
 * layout was inflated.
 */
public class HelpDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View mView;
    private TextView mHelpTextFirstParaTv;
    private TextView mHelpTextSecondParaTv;
    private int mUserGradeId;

    public  static HelpDialogFragment newInstance(String param1, String param2) {
        HelpDialogFragment fragment = new HelpDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public HelpDialogFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Window window = getDialog().getWindow();
        // This must run before the dialog's content is set, which happens after onCreateView
        // returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mUserGradeId = QuavodorApplication.getInstance().getNewProfileData().getGradeId();

        // Only grades 6 to 8 inclusive get this layout. Every other grade gets the nine-to-ten
        // layout.
        if(mUserGradeId >= 6 && mUserGradeId <=8) {
            mView = inflater.inflate(R.layout.fragment_help_dialog_for_six_to_eight, container, false);
        }else{
            mView = inflater.inflate(R.layout.fragment_help_dialog_for_nine_to_ten, container, false);
        }
        setClickListeners(mView);
        setHelpText(mView);

        // A page view is sent on every view creation, so a recreated view counts again.
        InternalTrackingManager.getInstance().sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("challenger_help"));



        return mView;
    }

    private void setClickListeners(View view) {
        view.findViewById(R.id.img_close).setOnClickListener(this);
    }

    private void setHelpText(View view) {
        // This range must stay the same as in onCreateView so the text matches the inflated
        // layout.
        if(mUserGradeId >= 6 && mUserGradeId <=8) {
            mHelpTextFirstParaTv = (TextView) view.findViewById(R.id.txt_help_1);
            // The string resources contain HTML markup, which is rendered rather than shown raw.
            mHelpTextFirstParaTv.setText(Html.fromHtml(getResources().getString(R.string.help_first_para)));

        }
        else{
            mHelpTextFirstParaTv = (TextView) view.findViewById(R.id.txt_help_1);
            mHelpTextFirstParaTv.setText(Html.fromHtml(getResources().getString(R.string.help_first_para_for_nine)));

        }
        mHelpTextSecondParaTv = (TextView) view.findViewById(R.id.txt_help_2);
        mHelpTextSecondParaTv.setText(Html.fromHtml(getString(R.string.help_second_para)));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_close :
                dismiss();
                break;
        }
    }
}
