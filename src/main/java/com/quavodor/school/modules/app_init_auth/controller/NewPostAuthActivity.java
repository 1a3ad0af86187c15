/*
 * Runs a loading screen after sign-in that refreshes the locally stored profile, product,
 * purchase, course and subject data through a chain of server calls, then opens the next screen.
 * Each call reports to onAPIResponse under a tag, and that tag's branch starts the next call:
 * profile, all micro products, purchased products, purchase orders, board and grade course ids,
 * the course map, missing courses (only for grades above 10 that hold paid courses not stored
 * locally), and finally the complete subject list, after which it navigates and finishes. A failed
 * or null reply goes to handleCommonErrors and no further call is started. missingCourseIdsList
 * and the comma-prefixed missingCourseIds string carry the missing-course results from
 * prepareCourseData to getSubjects and getMissingCoursesData.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.os.Bundle;
import android.text.TextUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.data.CourseData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.school.modules.mnOffline.model.data.ProductAccessData;
import com.quavodor.school.modules.mnOffline.model.manager.ProductManager;
import com.quavodor.school.modules.mnOffline.utils.OfflineUtils;
import com.quavodor.school.modules.purchase.model.manager.PurchaseManager;
import com.quavodor.school.modules.purchase.model.parser.PurchaseParser;
import com.quavodor.school.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NewPostAuthActivity extends BaseActivity implements OnAPIResponseListener {

    /**
     * Only "NEW_USER_PROFILE_TAG" and "profile" start the chain in getData; any other tag passed
     * in the intent starts nothing.
     */
    private String requestTag = "NEW_USER_PROFILE_TAG";
    private LottieAnimationView animationView;
    /**
     * Starts with a comma so it can be appended straight onto getCourseIds; for example "12,14"
     * plus ",31" gives "12,14,31", while no missing ids leaves a trailing comma as in "12,14,".
     */
    private String missingCourseIds = ",";
    ArrayList<String> missingCourseIdsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post_auth);
        animationView = findViewById(R.id.animation_view);
        animationView.setAnimation("lottie/loader_anim.json");
        makeStatusBarDim();
        // The request tag must be read from the intent before getData switches on it.
        getIntentValues();
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The animation is stopped in onPause and started again in onResume, so it only runs while
        // the screen is in front.
        animationView.cancelAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animationView.playAnimation();
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Pre Dashboard"));
    }

    private void getIntentValues() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        requestTag = extras.getString("REQUEST_TAG", "NEW_USER_PROFILE_TAG");
    }

    private void getData() {
        // Resets the selected bottom tab to the first one before the data is reloaded.
        CommonUtils.setBottomTabSelectedPos(0);
        switch (requestTag) {
            case "NEW_USER_PROFILE_TAG": {
                getProfileData();
                break;
            }
            case "profile": {
                getProfileData();
                break;
            }
        }
    }

    private void getProfileData() {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        // Always uses the tag "NEW_USER_PROFILE_TAG", whichever tag started it, so the reply
        // enters the first step of the chain.
        new AuthManager(new AuthParser(), this).getUserProfileData("NEW_USER_PROFILE_TAG", profileData.getUserId());
    }

    private void getPurchaseOrderHistory() {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        new AccountManager(new UserApiParser(), this).doPurchaseApiOrderSearch("PURCHASE_ORDER_SEARCH_API", profileData.getUserId() + "");
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            switch (tag) {
                case "NEW_USER_PROFILE_TAG":
                    new PurchaseManager(new PurchaseParser(), this).getAllMicroProducts("GET_ALL_MICRO_PRODUCTS");
                    break;
                case "GET_ALL_MICRO_PRODUCTS":
                    new AccountManager(new UserApiParser(), this).getPurchaseProduct("get_purchase_product_list", QuavodorApplication.getInstance().getNewProfileData().getUserId()+"");
                    break;
                case "get_purchase_product_list":
                    getPurchaseOrderHistory();
                    break;
                case "PURCHASE_ORDER_SEARCH_API": {
                    // Starts a mobile config sync with no listener, then saves the order data and
                    // requests the course ids.
                    new AccountManager().syncMobileConfig(null);
                    handlePurchaseOrderData(appData);
                    getCourseData();
                    break;
                }
                case "BOARD_GRADE_COURSEID_API":
                    // Saves the returned courses locally first, because getBoardGradeCourseMapData
                    // may fall back to reading those stored course ids.
                    getSubjectsData(appData);
                    getBoardGradeCourseMapData();
                    break;
                case "BOARD_GRADE_COURSEID_MISSING_API": {
                    if (appData.getData() != null) {
                        List<CourseData> courseArrayList = (List<CourseData>) appData.getData();
                        // Missing courses are merged into the local store only when data came
                        // back; the subject request is sent either way.
                        new AccountManager().addMissingCourseData(courseArrayList);
                    }
                    getSubjects();
                    break;
                }
                case "BOARD_GRADE_COURSEID_MAP_API":
                    makeSubjectData();
                    break;
                case "COMPLETE_SUBJECT_API": {
                    handleSubjectsData();
                    // Finishing after navigating removes this loading screen from the back stack.
                    navigateToDashboard();
                    finish();
                    break;
                }
            }
        } else {
            handleCommonErrors(appData);
        }
    }

    private void prepareCourseData() {
        NewProfileData newProfileData1 = QuavodorApplication.getInstance().getNewProfileData();
        // Only grades above 10 look for missing courses; for lower grades missingCourseIdsList
        // stays empty and makeSubjectData goes straight to getSubjects.
        if (newProfileData1.getGradeId() <= 10) {
            return;
        }
        AccountManager accountManager = new AccountManager();
        HashMap<String, CourseData> map = new HashMap<>();
        List<CourseData> courseData = accountManager.getCourseIdList();
        // The cast expects getCourseIdList to return an ArrayList.
        ArrayList<CourseData> arrayList = (ArrayList<CourseData>) courseData;
        map.clear();
        for (CourseData course1 : arrayList) {
            map.put(course1.getCourseId(), course1);
        }
        checkForMissingCourse(map);
    }

    /**
     * Adds every paid course id not found in the local map; for example local courses "101" and
     * "102" with paid courses 101 and 205 give the list ["205"] and the string ",205".
     */
    private void checkForMissingCourse(HashMap<String,CourseData> map){
        ProductManager productManager = new ProductManager();
        List<ProductAccessData> paidDataRows = productManager.getProductAccessList();
        for (ProductAccessData productAccessData : paidDataRows) {
            // The course id is turned into a String so it matches the map's String keys.
            CourseData testData = map.get(productAccessData.getCourseId()+"");
            if (testData == null) {
                missingCourseIdsList.add(productAccessData.getCourseId()+"");
            }
        }

        if (missingCourseIdsList.size() > 0) {
            missingCourseIds = missingCourseIds + TextUtils.join(",", missingCourseIdsList);
        }
    }

    private void handleSubjectsData() {
        new AccountManager(new UserApiParser(), this).setSubjectData();
    }

    private void navigateToDashboard() {
        // Validates the user for offline content before AppNavigationManager picks the next
        // screen.
        OfflineUtils.validateUser();
        AppNavigationManager appNavigationManager = new AppNavigationManager();
        appNavigationManager.navigate(this, QuavodorApplication.getInstance().getNewProfileData());
    }

    @Override
    public void onInternalServerError(String s, String s1) {
        hideProgressDialog();
        showLongToast(s);
    }

    @Override
    public void onAPIParsingException(JSONException e, String s) {
        hideProgressDialog();
        showLongToast(e.getMessage());
    }


    /**
     * When the reply has no data, nothing is stored and the existing local courses remain.
     */
    private void getSubjectsData(AppData appData) {
        List<CourseData> courseArrayList = new ArrayList<>();
        if (appData.getData() != null) {
            courseArrayList = (List<CourseData>) appData.getData();
            new AccountManager().createUpdateCourseData(courseArrayList);
        }
    }

    private void makeSubjectData() {
        prepareCourseData();
        if (this.missingCourseIdsList.size() > 0)
            getMissingCoursesData();
        else
            getSubjects();
    }

    private void getSubjects() {
        // Clears the listing table before requesting subjects, presumably so the complete subject
        // reply refills it.
        QuavodorApplication.getInstance().getHelper().clearListingTable();
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        // Joins the local course ids with the comma-prefixed missing ids, for example "12,14" plus
        // ",205" gives "12,14,205".
        String commonCourseIds = getCourseIds() + missingCourseIds;
        new AccountManager(new UserApiParser(), this).doSubjectApiDataCall("COMPLETE_SUBJECT_API",
                profileData.getBoardId(), profileData.getGradeId(), commonCourseIds);
    }

    private void getMissingCoursesData() {
        new AccountManager(new UserApiParser(), this).getCourseIds("BOARD_GRADE_COURSEID_MISSING_API", missingCourseIds);
    }

    /**
     * Returns the local course ids without duplicates, in first-seen order and joined by commas;
     * an empty course list gives "".
     */
    private String getCourseIds() {

        List<CourseData> courseData = new AccountManager().getCourseIdList();
        List<String> courseArray = new ArrayList<>();
        String commonCourseIds = "";
        if (courseData.size() > 0) {
            for (CourseData course : courseData) {
                if (!courseArray.contains(course.getCourseId()))
                    courseArray.add(course.getCourseId());
            }
            commonCourseIds = TextUtils.join(",", courseArray);
        }
        return commonCourseIds;
    }

    private void handlePurchaseOrderData(AppData appData) {
        String foundationDetails = "";
        // With no order data, the foundation details are saved as "", which overwrites any earlier
        // value.
        if (appData.getData() != null) {
            JSONArray jsonArray = (JSONArray) appData.getData();
            foundationDetails = new AccountManager().getBoardGradeCourseIdDetails(jsonArray);
        }

        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        newProfileData.setFoundationCourseDetails(foundationDetails);
        new AuthManager().updateUserProfile(newProfileData);
    }

    private void getCourseData() {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        new AccountManager(new UserApiParser(), this).doBoardGradeCourseIds("BOARD_GRADE_COURSEID_API", profileData.getBoardId(), profileData.getGradeId(), "");
    }

    private void getBoardGradeCourseMapData() {
        ProductManager productManager = new ProductManager();
        // Prefers the ids of paid courses, and uses every locally stored course id only when there
        // are none.
        String commonCourseIds = productManager.getAllPaidCourseIds();
        if (TextUtils.isEmpty(commonCourseIds)) {
            commonCourseIds = getCourseIds();
        }
        new AccountManager(new UserApiParser(), this).getBoardGradeCourseMap("BOARD_GRADE_COURSEID_MAP_API", commonCourseIds);
    }
}
