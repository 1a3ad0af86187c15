/*
 * Supplies the pages of a subject's tabbed pager. Each tab title is looked up in a title-to-key
 * map, and the key picks which fragment to build and with what arguments. setPageTitleArray and
 * setFragmentInstances must be called before the pager asks for its count or items: getCount and
 * getPageTitle read the title list, and getItem reads both, without null checks.
 * setTextbookDataBundle must come before the chapter-list tab is built. Fragments are recorded by
 * position in mPageReferences, so a host can reach the live fragment of a tab through
 * getFragmentAtIndex.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.quavodor.school.modules.content.controller.fragments.FragmentAskAndAnswerList;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterList;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterQuestions;
import com.quavodor.school.modules.content.controller.fragments.FragmentOnlineTuition;
import com.quavodor.school.modules.content.controller.fragments.FragmentPreBoard;
import com.quavodor.school.modules.content.controller.fragments.FragmentTest;
import com.quavodor.school.modules.content.controller.fragments.FragmentTextbookSolutions;
import com.quavodor.school.modules.content.controller.fragments.FragmentTextbooks;
import com.quavodor.school.modules.content.model.data.DataBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubjectDetailPagerAdapter extends FragmentPagerAdapter {

    /**
     * Holds the fragments returned by instantiateItem, keyed by page position, until destroyItem drops
     * them.
     */
    private final SparseArray<Fragment> mPageReferences = new SparseArray<>();
    /**
     * Tab titles in display order; the index of a title is its page position, so the list size is
     * the page count.
     */
    private ArrayList<String> mPageTitleArray;
    /**
     * Maps a tab title to a key string naming the fragment type; values are cast to String when
     * read, so every value has to be a String.
     */
    HashMap<String, Object> mFragmentClassMapping;
    private String mSubjectId;
    /**
     * Passed under the "DataBundle" argument to the chapter-list fragment only; if it is still
     * null when that page is built, the fragment receives null.
     */
    private DataBundle mTextbookDataBundle;

    public SubjectDetailPagerAdapter(FragmentManager fragmentManager, String subjectId) {
        super(fragmentManager);
        this.mSubjectId = subjectId;
    }

    /**
     * FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for the
     * position yet. Returns null when the title has no mapping or its key matches no case; e.g. a
     * title mapped to "FragmentBookmark" yields a question list in bookmark mode for this subject.
     */
    @Override
    public Fragment getItem(int position) {
        String tabName = mPageTitleArray.get(position);
        String fragment;
        if (mFragmentClassMapping.containsKey(tabName)) {
            fragment = (String) mFragmentClassMapping.get(tabName);
        } else {
            return null;
        }
        switch (fragment) {
            case "ChapterListFragmentTextbook":
                FragmentChapterList fragmentchapterListObj = FragmentChapterList.newInstance();
                Bundle bundle = new Bundle();
                bundle.putSerializable("DataBundle", mTextbookDataBundle);
                fragmentchapterListObj.setArguments(bundle);
                mPageReferences.put(position, fragmentchapterListObj);
                return fragmentchapterListObj;
            case "FragmentBookmark":
                FragmentChapterQuestions fragmentBookmarks = FragmentChapterQuestions.newInstance(mSubjectId, "", "", "BOOKMARKS");
                mPageReferences.put(position, fragmentBookmarks);
                return fragmentBookmarks;
            case "FragmentTest":
                FragmentTest fragmentTest = FragmentTest.newInstance();
                mPageReferences.put(position, fragmentTest);
                return fragmentTest;
            case "FragmentPreBoard":
                FragmentPreBoard fragmentPreBoard = FragmentPreBoard.newInstance();
                mPageReferences.put(position, fragmentPreBoard);
                return fragmentPreBoard;
            case "FragmentAskAndAnswerList":
                FragmentAskAndAnswerList fragmentASK = FragmentAskAndAnswerList.newInstance(mSubjectId, null, null);
                mPageReferences.put(position, fragmentASK);
                return fragmentASK;
            case "FragmentTextbooks":
                FragmentTextbooks fragmentTextbooksobj = FragmentTextbooks.newInstance();
                mPageReferences.put(position, fragmentTextbooksobj);
                return fragmentTextbooksobj;
            case "FragmentTextbookSolutions":
                FragmentTextbookSolutions fragmenttextbooksolobj = FragmentTextbookSolutions.newInstance();
                mPageReferences.put(position, fragmenttextbooksolobj);
                return fragmenttextbooksolobj;
            case "FragmentOnlineTuition":
                FragmentOnlineTuition fragmentOnlineTuition = FragmentOnlineTuition.newInstance();
                mPageReferences.put(position, fragmentOnlineTuition);
                return fragmentOnlineTuition;
        }
        return null;
    }

    /**
     * Records the fragment even when the superclass reuses one the FragmentManager already holds,
     * because in that case getItem is not called and its put never runs.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            mPageReferences.put(position, (Fragment) item);
        }
        return item;
    }

    /**
     * Drops the reference so getFragmentAtIndex returns null for pages the pager has torn down.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        mPageReferences.remove(position);
    }

    /**
     * Returns null for a position whose page has not been created yet or has been destroyed.
     */
    public Fragment getFragmentAtIndex(int position) {
        return mPageReferences.get(position);
    }

    @Override
    public int getCount() {
        return mPageTitleArray.size();
    }

    /**
     * Accepts either a fragment, which is left to the superclass, or a key string such as
     * "FragmentTest", which is turned into that tab's current position; the mapping must be set
     * before a String is passed.
     */
    @Override
    public int getItemPosition(Object object) {
        if (!(object instanceof String)) {
            return super.getItemPosition(object);
        }
        String tabName = (String) object;
        String tabLabel = "";
        // Reverse lookup from key to title, ignoring case; if several titles share a key,
        // whichever the HashMap yields last wins, and with no match the label stays empty.
        for (Map.Entry<String, Object> entry : mFragmentClassMapping.entrySet()) {
            if (((String) entry.getValue()).equalsIgnoreCase(tabName)) {
                tabLabel = entry.getKey();
            }
        }
        if (mPageTitleArray == null) {
            return -1;
        }
        // Returns the first title equal to the label ignoring case, or -1, which PagerAdapter
        // treats as POSITION_UNCHANGED.
        for (int i = 0; i < mPageTitleArray.size(); i++) {
            if (tabLabel.equalsIgnoreCase(mPageTitleArray.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPageTitleArray.get(position);
    }

    public void setPageTitleArray(ArrayList<String> pageTitleArray) {
        this.mPageTitleArray = pageTitleArray;
    }

    public void setFragmentInstances(HashMap<String, Object> fragmentInstances) {
        this.mFragmentClassMapping = fragmentInstances;
    }

    public ArrayList<String> getPageTitleArray() {
        return mPageTitleArray;
    }

    public HashMap<String, Object> getFragmentClassMap() {
        return mFragmentClassMapping;
    }

    public void setTextbookDataBundle(DataBundle textbookDataBundle) {
        this.mTextbookDataBundle = textbookDataBundle;
    }
}
