package com.quavodor.school.modules.olympiad.Controller;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.modules.olympiad.TestConstants;

/** The course's test series (AITS): tests open today first, then the upcoming ones. */
public class ExamPrepTestFragment extends TestListFragmentNew {

    public static ExamPrepTestFragment newInstance() {
        return withArgs(new ExamPrepTestFragment(), Integer.parseInt(QuavodorApplication.getInstance().getCourseId()),
                TestConstants.TestFeature.AITS, TestConstants.TEST_CATEGORY.TEST_PREP_TESTS, true);
    }
}
