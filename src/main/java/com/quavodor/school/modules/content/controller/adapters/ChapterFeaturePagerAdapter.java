/*
 * Maps each tab title of a chapter screen to the fragment that shows it, for a ViewPager backed by
 * FragmentStatePagerAdapter. The caller supplies the titles through updateTabTitleList, and
 * getCount, getItem and getPageTitle all read that list, so a title's index is its page position.
 * The concepts and revision tabs first write a content type into the shared DataBundle. They then
 * choose between the real content and a paid or purchase screen, based on the bundle's access
 * flags and the stored unlock count.
 */
package com.quavodor.school.modules.content.controller.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.content.controller.fragments.FragmentAskAndAnswerList;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterConcepts;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterQuestions;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterRevisionNotes;
import com.quavodor.school.modules.content.controller.fragments.FragmentChapterTest;
import com.quavodor.school.modules.content.controller.fragments.FragmentOnlineTuition;
import com.quavodor.school.modules.content.controller.fragments.FragmentPaidContent;
import com.quavodor.school.modules.content.controller.fragments.FragmentTextbookSolutions;
import com.quavodor.school.modules.content.model.data.DataBundle;
import com.quavodor.school.modules.purchase.controller.AskToPurchaseChapterFragment;
import com.quavodor.school.utils.SharedPrefUtils;

import java.util.List;

public class ChapterFeaturePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Null until updateTabTitleList is called; getCount then reports 0, but getItem and
     * getPageTitle would throw if they were reached.
     */
    private List<String> mTabTitleList;
    private final String mSubjectId;
    private final String mTextbookId;
    private final String mChapterId;
    /**
     * The three ids are read from this bundle once in the constructor, while the bundle itself is
     * kept and has its content type changed in getItem.
     */
    private final DataBundle mDataBundle;

    public ChapterFeaturePagerAdapter(FragmentManager fm, DataBundle dataBundle) {
        super(fm);
        this.mDataBundle = dataBundle;
        this.mSubjectId = mDataBundle.getSubjectId();
        this.mTextbookId = mDataBundle.getTextbookId();
        this.mChapterId = mDataBundle.getChapterId();
    }

    @Override
    public Fragment getItem(int position) {
        String currentTabTitle = mTabTitleList.get(position);

        // Titles must match the case labels exactly, since the switch compares strings with
        // equals; any other title, such as "Tests" in mixed case, falls through to the null
        // return.
        switch (currentTabTitle) {
            case "CONCEPTS":
                mDataBundle.setContentType(0);
                if (mDataBundle.getHasAccess() == 0) {
                    // Without access, a positive unlock count gives the paid-content screen; with
                    // no unlocks left, getFragmentForFreeUser picks the screen.
                    return SharedPrefUtils.getChapterUnlockCount() > 0 ? FragmentPaidContent.newInstance() : getFragmentForFreeUser();
                } else {
                    return FragmentChapterConcepts.newInstance(mDataBundle);
                }
            case "TESTS":
                return FragmentChapterTest.newInstance(mDataBundle);
            case "BOOKMARKS":
            case "Board Paper Questions":
            case "JEE/NEET Questions":
                // These three titles share one fragment type, so the title itself is passed along
                // to tell the fragment which tab it serves.
                return FragmentChapterQuestions.newInstance(mSubjectId, mTextbookId, mChapterId, currentTabTitle);
            case "POPULAR QUESTIONS":
                return FragmentAskAndAnswerList.newInstance(mSubjectId, mTextbookId, mChapterId);
            case "REVISION":
                mDataBundle.setContentType(3);
                if (mDataBundle.getHasAccess() == 0) {
                    return SharedPrefUtils.getChapterUnlockCount() > 0 ? FragmentPaidContent.newInstance() : getFragmentForFreeUser();
                } else {
                    return FragmentChapterRevisionNotes.newInstance(mDataBundle);
                }
            case "ONLINE TUITION":
                return FragmentOnlineTuition.newInstance();
            case "NCERT SOLUTIONS":
                return FragmentTextbookSolutions.newInstance();

        }
        return null;
    }

    /**
     * Gives the purchase prompt only when the subject is for sale and the bundle's hasLp is 1;
     * every other free-user case gets the paid-content screen.
     */
    private Fragment getFragmentForFreeUser() {
        if (Utils.isSubjectForSale(mSubjectId)) {
            if (mDataBundle.getHasLp() == 1) return AskToPurchaseChapterFragment.newInstance();
        }
        return FragmentPaidContent.newInstance();
    }

    @Override
    public int getCount() {
        return mTabTitleList != null ? mTabTitleList.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabTitleList.get(position);
    }


    /**
     * Replaces the list reference without calling notifyDataSetChanged, so a pager that is already
     * showing pages is not told of the change here.
     */
    public void updateTabTitleList(List<String> tabTitleList) {
        this.mTabTitleList = tabTitleList;
    }
}
