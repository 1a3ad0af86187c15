/*
 * Shows the online-tuition screen with one button that reports back to the host through
 * OnListFragmentInteractionListener. The cast here is guarded, so a host without the listener is
 * allowed, and the button then does nothing.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavodor.school.R;

/**
 * Online tuition of a subject or chapter: how live classes are joined (from the test packs'
 * class cards) and a way back to the host.
 */
public class FragmentOnlineTuition extends Fragment {

    /**
     * Implemented by a host that wants the button tap; the call carries no data.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction();
    }

    private OnListFragmentInteractionListener mListener;

    public static FragmentOnlineTuition newInstance() {
        return new FragmentOnlineTuition();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online_tuition, container, false);
        view.findViewById(R.id.btnOnlineTuition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener stays null when the host does not implement the interface.
                if (mListener != null) {
                    mListener.onListFragmentInteraction();
                }
            }
        });
        return view;
    }
}
