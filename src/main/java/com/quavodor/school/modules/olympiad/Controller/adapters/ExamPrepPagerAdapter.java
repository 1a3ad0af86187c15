/*
 * Supplies the fragments and titles for a tabbed pager. The titles come from the supplied list,
 * and the page count is that list's size, or zero when the list is null. getItem picks a fragment
 * by position and the isAitsTab flag. With the flag set, position 0 is ExamPrepTestFragment and
 * positions 1 and 2 are test lists built with "5" and "3". Without it, position 0 uses "5" and
 * positions 1 and 2 both use "3". The course id is read once, at construction, from the
 * application singleton.
 */
package com.quavodor.school.modules.olympiad.Controller.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.olympiad.Controller.ExamPrepTestFragment;
import com.quavodor.school.modules.olympiad.Controller.TestListFragmentNew;

import java.util.List;

public class ExamPrepPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> tabList;
    private int courseId;
    private boolean isAitsTab;

    public ExamPrepPagerAdapter(FragmentManager fragmentManager, List<String> tabList, boolean isAitsTab) {
        super(fragmentManager);
        this.tabList = tabList;
        this.isAitsTab = isAitsTab;
        // Integer.valueOf needs a numeric string here and throws NumberFormatException otherwise.
        // The parsed id is shared by every test-list page this adapter creates.
        courseId = Integer.valueOf(QuavodorApplication.getInstance().getCourseId());
    }


    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if(isAitsTab){
                    return ExamPrepTestFragment.newInstance();
                } else {
                    return TestListFragmentNew.newInstance(courseId, "5",
                            6, null);
                }
            case 1:
                if (isAitsTab) {
                    return TestListFragmentNew.newInstance(courseId, "5",
                            6, null);
                } else {
                    return TestListFragmentNew.newInstance(courseId, "3",
                            6, null);
                }
            case 2:
                return TestListFragmentNew.newInstance(courseId, "3",
                        6, null);
            // Positions past 2 produce no fragment, so the tab list is expected to hold at most
            // three titles.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabList!= null? tabList.size(): 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No null check is needed here because the pager asks only for positions below getCount,
        // which is 0 for a null list.
        return tabList.get(position);
    }
}
