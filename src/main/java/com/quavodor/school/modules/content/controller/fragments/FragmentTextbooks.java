/*
 * Lists the textbooks of the subject shown by the host ActivitySubjectDetail and opens
 * ChapterListActivity for a tapped book. The host builds the extras through
 * getChapterBundleForTextbook, and this fragment only forwards them. Both methods cast to
 * ActivitySubjectDetail, so no other host can be used.
 */
package com.quavodor.school.modules.content.controller.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavodor.school.R;
import com.quavodor.school.modules.account.model.data.TextbookData;
import com.quavodor.school.modules.content.controller.activities.ActivitySubjectDetail;
import com.quavodor.school.modules.content.controller.activities.ChapterListActivity;
import com.quavodor.school.modules.content.controller.adapters.TextbookListRecyclerViewAdapter;

import java.util.ArrayList;

/** A subject's textbooks; a tap opens the textbook's chapters. */
public class FragmentTextbooks extends Fragment implements TextbookListRecyclerViewAdapter.OnRowClick {

    public static FragmentTextbooks newInstance() {
        return new FragmentTextbooks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_textbooks, container, false);
        ActivitySubjectDetail host = (ActivitySubjectDetail) getActivity();
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rvTextbooks);
        list.setLayoutManager(new LinearLayoutManager(host));
        // The adapter gets a new list holding the host's books, so later changes to the host's
        // list do not change the rows shown.
        list.setAdapter(new TextbookListRecyclerViewAdapter(new ArrayList<TextbookData>(host.getTextBooksOfSubject()), host, this));
        return view;
    }

    @Override
    public void onRowItemClick(TextbookData textbookData, int pos) {
        Bundle bundle = ((ActivitySubjectDetail) getActivity()).getChapterBundleForTextbook(textbookData);
        // Unlike FragmentTextbookSolutions, this adds no "passedCurrentFeature".
        startActivity(new Intent(getActivity(), ChapterListActivity.class).putExtras(bundle));
    }
}
