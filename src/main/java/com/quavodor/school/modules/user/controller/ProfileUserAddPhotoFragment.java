/*
 * Onboarding page that asks the user to add a profile photo, shown as a single padded TextView
 * built in code without a layout.
 */
package com.quavodor.school.modules.user.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavodor.school.R;

/** Onboarding page: Add a photo so that your friends know it is you. */
public class ProfileUserAddPhotoFragment extends Fragment {

    /**
     * Factory that keeps the message in the arguments bundle under "message", which the framework
     * keeps when it re-creates the fragment.
     */
    public static ProfileUserAddPhotoFragment newInstance(String message) {
        ProfileUserAddPhotoFragment fragment = new ProfileUserAddPhotoFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built from the activity's context, so this needs the fragment to be attached.
        TextView view = new TextView(getActivity());
        view.setPadding(48, 48, 48, 48);
        view.setText("Add a photo so that your friends know it is you");
        return view;
    }
}
