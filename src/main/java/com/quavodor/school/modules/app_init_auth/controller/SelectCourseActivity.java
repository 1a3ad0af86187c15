/*
 * Third sign-up screen: requests the courses for the board and grade ids passed in the extras,
 * lists their names, and opens SignUpActivity with the chosen course added to the extras.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.os.Bundle;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;

import java.util.ArrayList;
import java.util.List;


/** Third sign-up step: the courses of the chosen board and class, from the server. */
public class SelectCourseActivity extends SelectListActivity implements OnAPIResponseListener {

    private List<CourseData> courses = new ArrayList<CourseData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showProgressDialog(this);
        // Missing ids are sent as 0. SIGN_UP_COURSES has no case of its own in UserApiParser, so
        // its default branch returns a List of CourseData.
        new AccountManager(new UserApiParser(), this).doBoardGradeCourseIds("SIGN_UP_COURSES",
                getIntent().getIntExtra("boardId", 0), getIntent().getIntExtra("gradeId", 0), "");
        sendScreenView("Sign Up Course Screen");
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.auth_select_course);
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        // Replaces the list so its positions match the names shown below.
        courses = (List<CourseData>) appData.getData();
        List<String> names = new ArrayList<String>();
        for (CourseData course : courses) {
            names.add(course.getCourseName());
        }
        // When there are no courses, auth_no_course is shown instead of the list.
        showItems(names, getString(R.string.auth_no_course));
    }

    @Override
    protected void onItemPicked(int position) {
        CourseData course = courses.get(position);
        Bundle bundle = nextExtras();
        // courseId stays a String here; SignUpActivity reads it back with getStringExtra.
        bundle.putString("courseId", course.getCourseId());
        bundle.putString("courseName", course.getCourseName());
        openActivity(SignUpActivity.class, bundle);
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Select Course"));
    }
}
