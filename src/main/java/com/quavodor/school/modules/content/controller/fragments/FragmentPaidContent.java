/*
 * Shows a placeholder for locked content whose one button opens a CommonUtils bottom sheet. The
 * sheet is chosen at tap time from the unlock count in SharedPrefUtils: a positive count offers
 * the unlock sheet, and zero or less offers the purchase sheet.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavodor.school.R;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.SharedPrefUtils;

/** Stands in for content the user has no access to: unlock it (free unlocks left) or buy it. */
public class FragmentPaidContent extends Fragment {

    public static FragmentPaidContent newInstance() {
        return new FragmentPaidContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paid_content, container, false);
        view.findViewById(R.id.btnUnlockContent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // E.g. a count of 2 shows the unlock sheet and 0 shows the purchase sheet; the
                // count is read again on each tap.
                if (SharedPrefUtils.getChapterUnlockCount() > 0) {
                    CommonUtils.showUnlockChapterBottomSheet(getActivity().getSupportFragmentManager());
                } else {
                    CommonUtils.showPurchaseChapterBottomSheet(getActivity().getSupportFragmentManager());
                }
            }
        });
        return view;
    }
}
