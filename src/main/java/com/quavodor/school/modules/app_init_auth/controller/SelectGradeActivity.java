/*
 * Second sign-up screen: reads the grades of the passed board from AuthManager's stored data
 * without making a request, and opens SelectCourseActivity with the chosen grade.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.os.Bundle;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.modules.app_init_auth.model.data.GradeData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;

import java.util.ArrayList;
import java.util.List;

/** Second sign-up step: the classes of the chosen board (stored by SelectBoardActivity). */
public class SelectGradeActivity extends SelectListActivity {

    private List<GradeData> grades;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The board id is 0 when the extra is missing; the grades come from the data that
        // SelectBoardActivity loaded.
        grades = new AuthManager().getGradeList(getIntent().getIntExtra("boardId", 0));
        List<String> names = new ArrayList<String>();
        for (GradeData grade : grades) {
            names.add(grade.getGradeName());
        }
        // An empty list shows the generic error text.
        showItems(names, getString(R.string.something_went_wrong));
        sendScreenView("Sign Up Grade Screen");
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.auth_select_grade);
    }

    @Override
    protected void onItemPicked(int position) {
        GradeData grade = grades.get(position);
        // The new extras keep boardId and boardName for the course step.
        Bundle bundle = nextExtras();
        bundle.putInt("gradeId", grade.getGradeId());
        bundle.putString("gradeName", grade.getGradeName());
        openActivity(SelectCourseActivity.class, bundle);
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Select Grade"));
    }
}
