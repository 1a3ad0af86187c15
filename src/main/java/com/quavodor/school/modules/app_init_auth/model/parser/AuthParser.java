/*
 * Turns the server's JSON responses for boards, grades, sign-up, login, profile, logout, password
 * reset and contact updates into AppData results, and several of these parsers also write to local
 * storage through AuthManager. parseApiResponse picks one private parser by request tag. Each
 * parser builds a JSONObject, checks an error object or a status field, and then fills either an
 * error code and message or the data. The profile parsers share the NewProfileData held by
 * QuavodorApplication, or look one up in storage, and then call saveUserProfile or
 * updateUserProfile depending on whether a profile already existed. Grade parsing reads the board
 * list passed to the constructor, so that list must be supplied before grade responses are parsed.
 */
package com.quavodor.school.modules.app_init_auth.model.parser;

import android.text.TextUtils;

import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.parser.ApiParser;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.app_init_auth.model.data.BoardData;
import com.quavodor.school.modules.app_init_auth.model.data.BoardGradeMappingData;
import com.quavodor.school.modules.app_init_auth.model.data.GradeData;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.search.model.data.Curriculum;
import com.quavodor.school.modules.search.model.data.Grade;
import com.quavodor.school.utils.SharedPrefUtils;
import com.webengage.sdk.android.User;
import com.webengage.sdk.android.WebEngage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * This is Concrete class for parsing auth related API responses
 *
 */
public class AuthParser implements ApiParser {
    /**
     * Log tag set to the runtime class name; only curriculum parsing uses it, when a board entry
     * lacks an expected key.
     */
    private String TAG = this.getClass().getName();
    /**
     * Boards whose grades are wanted. Only parseGradeDataResponse reads this list, in order. With
     * the default or boolean constructor it stays empty, and grade parsing then produces no grades
     * or mappings.
     */
    ArrayList<BoardData> boardDataArrayList = new ArrayList<BoardData>();
    /**
     * Read only by parseMeResponse. When true, the profile's login type is set to 1; when false,
     * the existing login type is left as it is.
     */
    boolean isFacebookLogin = false;

    /**
     * Empty board list and non-Facebook flag; every tag works with this, but grade parsing then
     * yields nothing.
     */
    public AuthParser(){}

    /**
     * The list is held by reference, not copied, so changes the caller makes to it later are seen
     * by grade parsing.
     */
    public AuthParser(ArrayList<BoardData> list){
        this.boardDataArrayList = list;
    }

     /**
      * Sets only the flag that makes parseMeResponse record login type 1; the board list stays
      * empty.
      */
     public AuthParser(boolean fbLogin){
         isFacebookLogin = fbLogin;
     }

    /**
     * Parses the Response accordingly , considering the tag passed.
     * @throws org.json.JSONException
     */
    @Override
    public AppData parseApiResponse(String response, String tag) throws JSONException {
        // Dispatches on exact, case-sensitive tag strings. An unrecognised tag returns null rather
        // than an AppData, so callers must check for null. A null tag makes the string switch
        // throw NullPointerException.
        switch (tag) {
            case "YOUR_BOARD": {
                return parseCurriculumResponse(response);
            }
            case "YOUR_GRADE": {
                return parseGradeDataResponse(response);
            }
            case "REGISTER": {
                return parseRegistrationResponse(response);
            }
            case "LOGIN": {
                return parseLoginResponse(response);
            }
            case "fb_login": {
                return parseFacebookLoginResponse(response);
            }
            case "NEW_USER_PROFILE_TAG": {
                return parseUserProfileResponse(response);
            }
            case "ME_REQUEST": {
                return parseMeResponse(response);
            }
            case "UPDATE_PROFILE_VALUE": {
                return parseUpdateProfileValueResponse(response);
            }
            case "UPLOAD_USER_PROFILE_PIC": {
                return parseUploadProfilePicResponse(response);
            }
            case "forgot_password_tag": {
                return parseForgotPasswordResponse(response);
            }
            case "LOGOUT": {
                return parseLogoutResponse(response);
            }
            case "POST_PARENT_CONTACT": {
                return parseUpdateParentContactResponse(response);
            }
            case "UPDATE_PROFILE_EMAIL": {
                return parseUpdateEmailResponse(response);
            }
            default:
                return null;
        }

    }

    /**
     * Reports only failure: when status is 1, the returned AppData carries neither data nor an
     * error. A missing status key throws JSONException. Failures always use error code 0, whatever
     * code the server sent.
     */
    private AppData parseUpdateEmailResponse(String string) throws JSONException {
        AppData mAppData = new AppData();
        JSONObject responseObj = new JSONObject(string);
        if (responseObj.getInt("status") != 1) {
            if(responseObj.has("error")){
                JSONObject error = responseObj.getJSONObject("error");
                mAppData.setErrorCode(0);
                String msg = null;
                msg = error.optString("message");
                // optString returns an empty string for a missing key, so an absent or empty
                // message falls back to the generic text.
                if(!TextUtils.isEmpty(msg)){
                    mAppData.setErrorMessage(msg);
                }else{
                    mAppData.setErrorMessage("Something went wrong");
                }
            }else{
                mAppData.setErrorCode(0);
                mAppData.setErrorMessage("Something went wrong");
            }
        }
        return mAppData;
    }

    /**
     * Unlike the email update, success is signalled with data true, and the server's error code is
     * kept, defaulting to 0 when absent.
     */
    private AppData parseUpdateParentContactResponse(String string) throws JSONException {
        AppData mAppData = new AppData();
        JSONObject responseObj = new JSONObject(string);
        if (responseObj.getInt("status") == 1) {
            mAppData.setData(true);
        }else{
            if(responseObj.has("error")){
                JSONObject error = responseObj.getJSONObject("error");
                mAppData.setErrorCode(error.optInt("code", 0));
                String msg = null;
                msg = error.optString("message");
                if(!TextUtils.isEmpty(msg)){
                    mAppData.setErrorMessage(msg);
                }else{
                    mAppData.setErrorMessage("Something went wrong");
                }
            }else{
                mAppData.setErrorCode(0);
                mAppData.setErrorMessage("Something went wrong");
            }
        }
        return mAppData;
    }

    /**
     * Status is read as a string here: "success" in any case yields data true. Any other value
     * needs an error object with a message; otherwise getJSONObject or getString throws
     * JSONException out of this method.
     */
    private AppData parseLogoutResponse(String responseString) throws JSONException {
        AppData mAppData = new AppData();
        JSONObject responseObj = new JSONObject(responseString);
        String status = responseObj.getString("status");
        if(status.equalsIgnoreCase("success")){
            mAppData.setData(true);
        }else{
            JSONObject eror = responseObj.getJSONObject("error");
            mAppData.setErrorCode(0);
            mAppData.setErrorMessage(eror.getString("message"));
        }
        return mAppData;
    }

    /**
     * The outcome depends on whether an error object is present, not on a status field. On
     * failure, code and message default to 0 and an empty string when missing. On success, the
     * server's message text becomes the data.
     */
    private AppData parseForgotPasswordResponse(String responseString) throws JSONException {
        AppData mAppData = new AppData();
        JSONObject responseObj = new JSONObject(responseString);
        if(responseObj.has("error")){
            JSONObject error = responseObj.getJSONObject("error");
            mAppData.setErrorCode(error.optInt("code"));
            mAppData.setErrorMessage(error.optString("message"));
        } else {
            mAppData.setData(responseObj.optString("message"));
        }
        return mAppData;
    }

    /**
     * Needs a profile already held by the application. On success it copies the three picture URLs
     * into that shared object, persists it and returns the profile itself instead of the fresh
     * AppData. It returns null when there is no error but status is not 1, data is absent, or no
     * profile is held, so callers must handle null.
     */
    private AppData parseUploadProfilePicResponse(String response) throws JSONException {
        AppData mAppData = new AppData();
        NewProfileData mNewProfileData = QuavodorApplication.getInstance().getNewProfileData();
        JSONObject responseObj = new JSONObject(response);
        JSONObject errorObj = null;
        if (responseObj.has("error")) {
            errorObj = responseObj.getJSONObject("error");
            errorObj.optInt("code");
            String message = errorObj.optString("message");
            // The error code is always reported as 0 here, so callers can tell failures apart only
            // by message.
            mAppData.setErrorCode(0);
            mAppData.setErrorMessage(message);
            return mAppData;
        } else {
            if (mNewProfileData != null) {
                JSONObject data = null;
                if (responseObj.getInt("status") == 1 && responseObj.has("data")) {
                    data = responseObj.getJSONObject("data");
                    JSONObject profileObj = data.getJSONObject("profile");
                    // getString makes picture, md_picture and sm_picture mandatory inside profile.
                    // A missing one throws JSONException before anything is persisted, though
                    // earlier setters on the shared profile may already have run.
                    mNewProfileData.setUserImageUrlOriginal(Utils.parseString(profileObj.getString("picture"),null));
                    mNewProfileData.setUserImageUrlMedium(Utils.parseString(profileObj.getString("md_picture"),null));
                    mNewProfileData.setUserImageUrlSmall(Utils.parseString(profileObj.getString("sm_picture"),null));

                    // The profile came from the application holder, so it is updated in storage
                    // rather than saved as new.
                    AuthManager authManager = new AuthManager();
                    authManager.updateUserProfile(mNewProfileData);
                    return mNewProfileData;
                }
            }
        }
        return null;
    }

    private AppData parseUpdateProfileValueResponse(String string) throws JSONException {
        JSONObject responseObj = new JSONObject(string);
        AppData mAppData = new AppData();

        // Branch order matters: an error object wins over any status, "failed" gives a fixed
        // message with code 0, and "success" gives data true. A response with none of these, or
        // with another status value, returns an AppData with nothing set.
        if (responseObj.has("error")) {
            JSONObject eror = responseObj.getJSONObject("error");
            int errorCode = eror.optInt("code");
            mAppData.setErrorMessage(eror.optString("message"));
            mAppData.setErrorCode(errorCode);
        } else if (responseObj.has("status") && responseObj.getString("status").equalsIgnoreCase("failed")) {
            mAppData.setErrorMessage("profile does not updated");
            mAppData.setErrorCode(0);
        } else if (responseObj.has("status") && responseObj.getString("status").equalsIgnoreCase("success")) {
            mAppData.setData(true);
        }
        return mAppData;
    }


    /**
     * On success the new account is saved as a fresh profile, marked logged in with login type 0,
     * and then flagged as the current user. The result is always a NewProfileData carrying either
     * the error or the ids.
     */
    private AppData parseRegistrationResponse(String string) throws JSONException {
        JSONObject jsonObject = new JSONObject(string);
        NewProfileData newProfileData = new NewProfileData();

        if (jsonObject.has("error")) {
            JSONObject errorObj = jsonObject.getJSONObject("error");
            // The error object must hold both code and message; getInt and getString throw
            // JSONException otherwise.
            newProfileData.setErrorCode(errorObj.getInt("code"));
            newProfileData.setErrorMessage(errorObj.getString("message"));
        } else {
            // The keys userId, Board and Grade must be present, since getString throws otherwise.
            // Their text is converted by Utils.parseInt with 0 passed as the default.
            int userId = Utils.parseInt(jsonObject.getString("userId"), 0);
            newProfileData.setUserId(userId);
            newProfileData.setBoardId(Utils.parseInt(jsonObject.getString("Board"), 0));
            newProfileData.setGradeId(Utils.parseInt(jsonObject.getString("Grade"), 0));
            newProfileData.setUserLoggedIn(true);
            newProfileData.setLoginType(0);

            AuthManager authManager = new AuthManager();
            authManager.saveUserProfile(newProfileData);
            // Same order as in parseLoginResponse and parseMeResponse: the profile is persisted
            // first, and then the id is marked as the logged-in one.
            authManager.updateLoggedInUserInUserProfileTable(userId);
        }

        return newProfileData;
    }

    /**
     * Reuses the profile held by QuavodorApplication when there is one, so fields missing from the
     * response keep their earlier values. Otherwise a new profile is created, and it is later
     * saved rather than updated.
     */
    public AppData parseUserProfileResponse(String resopnse) throws JSONException {
        JSONObject responseObj = new JSONObject(resopnse);
        NewProfileData mNewProfileData = QuavodorApplication.getInstance().getNewProfileData();

        boolean profileExists = true;
        if (mNewProfileData == null) {
            profileExists = false;
            mNewProfileData = new NewProfileData();
        }

        // A server error is written onto the profile object itself and returned without
        // persisting; for a reused profile, the error stays on the shared instance.
        if (responseObj.has("error")) {
            JSONObject errorObj = responseObj.getJSONObject("error");
            mNewProfileData.setErrorCode(errorObj.getInt("code"));
            mNewProfileData.setErrorMessage(errorObj.getString("message"));
        } else {

            // profile, rewards, school and parent are required objects, and uid, curriculum_id and
            // grade_id are required integers. A missing one throws JSONException part way through,
            // after fields on a shared profile may already have changed.
            JSONObject profileObj = responseObj.getJSONObject("profile");

            mNewProfileData.setUserId(profileObj.getInt("uid"));
            mNewProfileData.setUserType(Utils.parseInt(profileObj.optString("user_type"), 0));
            mNewProfileData.setEmail(Utils.parseString(profileObj.optString("email"), ""));
            // When the email equals this fixed literal, the method stops with error code 3 and
            // "Session expired". User id, user type and email are already set, but nothing is
            // persisted and no WebEngage login happens.
            if(mNewProfileData.getEmail().equals("XXXXXXXXXX")){
                mNewProfileData.setErrorCode(3);
                mNewProfileData.setErrorMessage("Session expired");
                return mNewProfileData;
            }
            mNewProfileData.setCreated(Utils.parseString(profileObj.optString("created"), null));
            // email_verified becomes 0 when it reads "false" in any case, or when it falls back to
            // the "false" default; any other text gives 1, so "true" gives 1.
            mNewProfileData.setIsEmailVerified(Utils.parseString(profileObj.optString("email_verified"), "false").equalsIgnoreCase("false") ? 0 : 1);
            mNewProfileData.setAlternateEmail(Utils.parseString(profileObj.optString("alternate_email"), null));
            mNewProfileData.setGender(Utils.parseString(profileObj.optString("gender"), null));
            mNewProfileData.setBoardId(profileObj.getInt("curriculum_id"));
            mNewProfileData.setBoardName(Utils.parseString(profileObj.optString("curriculum_name"), null));
            mNewProfileData.setGradeId(profileObj.getInt("grade_id"));
            mNewProfileData.setGradeName(Utils.parseString(profileObj.optString("grade_name"), null));
            mNewProfileData.setMnCountryId(Utils.parseInt(profileObj.optString("country_id"), 0));
            mNewProfileData.setCountryName(Utils.parseString(profileObj.optString("country_name"), null));
            mNewProfileData.setMnStateId(Utils.parseInt(profileObj.optString("state_id"), 0));
            mNewProfileData.setStateName(Utils.parseString(profileObj.optString("state_name"), null));
            mNewProfileData.setMnCityId(Utils.parseInt(profileObj.optString("city_id"), 0));
            mNewProfileData.setCityName(Utils.parseString(profileObj.optString("city_name"), null));
            mNewProfileData.setAddress(Utils.parseString(profileObj.optString("address"), null));
            mNewProfileData.setPinCode(Utils.parseString(profileObj.optString("pincode"), null));
            mNewProfileData.setIsdCode(Utils.parseString(profileObj.optString("isd"), null));
            mNewProfileData.setMobile10(Utils.parseString(profileObj.optString("mobile10"), null));
            mNewProfileData.setIsMobileVerified(Utils.parseInt(profileObj.optString("is_mobile_verified"), 0));
            mNewProfileData.setMobileNumber(Utils.parseString(profileObj.optString("mobile"), ""));
            // Date of birth is stored as epoch milliseconds in the device's default time zone. It
            // stays 0 when dob is absent or not in yyyy-MM-dd form, because the parse exception is
            // swallowed.
            String dobJson = Utils.parseString(profileObj.optString("dob"), null);
            long dob = 0;
            if (dobJson != null) {
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    dob = dateFormat.parse(dobJson).getTime();
                } catch (Exception e) {
                }
            }
            mNewProfileData.setDateOfBirth(dob);
            mNewProfileData.setUserImageUrlOriginal(Utils.parseString(profileObj.optString("picture"), null));
            mNewProfileData.setUserImageUrlMedium(Utils.parseString(profileObj.optString("md_picture"), null));
            mNewProfileData.setUserImageUrlSmall(Utils.parseString(profileObj.optString("sm_picture"), null));
            mNewProfileData.setUsername(Utils.parseString(profileObj.optString("username"), null));
            mNewProfileData.setFirstName(Utils.parseString(profileObj.optString("first_name"), null));
            mNewProfileData.setLastName(Utils.parseString(profileObj.optString("last_name"), null));
            mNewProfileData.setFullName(Utils.parseString(profileObj.optString("name"), null));
            mNewProfileData.setSchoolName(Utils.parseString(profileObj.optString("school_name"), null));
            mNewProfileData.setSection(Utils.parseString(profileObj.optString("section"), null));
            mNewProfileData.setSchoolId(Utils.parseInt(profileObj.optString("school_id"), 0));
            // Referer and mentor id are not stored on the profile. They are only sent as WebEngage
            // attributes further down, with an empty string and "0" as defaults.
            String referer = profileObj.optString("referer", "");
            String mentorId = profileObj.optString("mentor_id", "0");

            // getJSONObject throws JSONException when rewards is missing. The badge fields are
            // touched only when badges_count exists; otherwise a reused profile keeps its previous
            // counts.
            JSONObject rewardsObj = responseObj.getJSONObject("rewards");
            if (rewardsObj != null) {
                mNewProfileData.setPoints(Utils.parseInt(rewardsObj.optString("total_point"), 0));
                mNewProfileData.setRank(Utils.parseInt(rewardsObj.optString("rank"), 0));

                // setting badgesCount
                int totalBadges = 0;
                JSONObject badgesCountObj = rewardsObj.optJSONObject("badges_count");
                if (badgesCountObj != null) {
                    int goldCount = Utils.parseInt(badgesCountObj.optString("total_gold"), 0);
                    int silverCount = Utils.parseInt(badgesCountObj.optString("total_silver"), 0);
                    int bronzeCount = Utils.parseInt(badgesCountObj.optString("total_bronze"), 0);
                    // The badge total is the plain sum: gold 2, silver 3 and bronze 1 give 6. A
                    // count that cannot be parsed contributes the 0 passed as the default.
                    totalBadges = goldCount + silverCount + bronzeCount;
                    mNewProfileData.setBadgeCount(totalBadges);
                    mNewProfileData.setGoldCount(goldCount);
                    mNewProfileData.setSilverCount(silverCount);
                    mNewProfileData.setBronzeCount(bronzeCount);
                }
            }

            // setting subscription data
            JSONObject subscriptionObj = responseObj.optJSONObject("subscription");
            // Subscription is optional; without it, the profile's subscription status is left as
            // it was.
            if (subscriptionObj != null) {
                mNewProfileData.setSubscriptionStatus(Utils.parseInt(subscriptionObj.optString("paid"), 0));
            }
            List<Curriculum> mList = new ArrayList<Curriculum>();
            // The curriculum list is computed even when subscription is absent.
            // getParsedSubscription then hits a NullPointerException, catches it and returns null,
            // so the application-wide list is set to null. When paid is not 1, the list is empty
            // instead.
            mList = getParsedSubscription(subscriptionObj);
            QuavodorApplication.getInstance().setFoundation_user_curriculumList(mList);

            mNewProfileData.setFriendCount(Utils.parseInt(responseObj.optString("friend_count"), 0));

            // setting school details
            JSONObject schoolObj = responseObj.getJSONObject("school");
            // The school object is applied after the profile fields, so its id and name overwrite
            // the school_id and school_name just read from profile.
            mNewProfileData.setSchoolId(Utils.parseInt(schoolObj.optString("id"), 0));
            mNewProfileData.setSchoolName(Utils.parseString(schoolObj.optString("name"), null));
            mNewProfileData.setSchoolAddress(Utils.parseString(schoolObj.optString("address"), null));
            mNewProfileData.setSchoolImageUrl(Utils.parseString(schoolObj.optString("image"), null));
            mNewProfileData.setSchoolCountryId(Utils.parseInt(schoolObj.optString("country_id"), 0));
            mNewProfileData.setSchoolStateId(Utils.parseInt(schoolObj.optString("state_id"), 0));
            mNewProfileData.setSchoolCityId(Utils.parseInt(schoolObj.optString("city_id"), 0));
            mNewProfileData.setSchoolCityId(Utils.parseInt(schoolObj.optString("city_id"), 0));
            mNewProfileData.setSchoolCountryName(Utils.parseString(schoolObj.optString("country_name"), null));
            mNewProfileData.setSchoolStateName(Utils.parseString(schoolObj.optString("state_name"), null));
            mNewProfileData.setSchoolCityName(Utils.parseString(schoolObj.optString("city_name"), null));

            // setting parent details
            JSONObject parentObj = responseObj.getJSONObject("parent");
            mNewProfileData.setMotherName(Utils.parseString(parentObj.optString("mother_name"), null));
            mNewProfileData.setFatherName(Utils.parseString(parentObj.optString("father_name"), null));
            mNewProfileData.setParentMobileNumber(Utils.parseString(parentObj.optString("parent_mobile"), null));
            mNewProfileData.setParentEmailId(Utils.parseString(parentObj.optString("parent_email"), null));
            mNewProfileData.setFatherEmail(Utils.parseString(parentObj.optString("father_email"), null));
            mNewProfileData.setFatherMobileNumber(Utils.parseString(parentObj.optString("father_mobile"), null));
            mNewProfileData.setMotherEmail(Utils.parseString(parentObj.optString("mother_email"), null));
            mNewProfileData.setMotherMobileNumber(Utils.parseString(parentObj.optString("mother_mobile"), null));
            mNewProfileData.setGuardianName(Utils.parseString(parentObj.optString("guardian_name"), null));
            mNewProfileData.setGuardianMobileNumber(Utils.parseString(parentObj.optString("guardian_mobile"), null));
            mNewProfileData.setGuardianEmail(Utils.parseString(parentObj.optString("guardian_email"), null));

            // Set only on this successful path, never on the error or session-expired returns.
            mNewProfileData.setProfileDetailFetched(true);

            AuthManager authManager = new AuthManager();
            // A profile created in this call is saved as new; a profile reused from the
            // application is updated.
            if (!profileExists) {
                authManager.saveUserProfile(mNewProfileData);
            } else {
                authManager.updateUserProfile(mNewProfileData);
            }

            // The WebEngage identity is the user id as a string, so uid 42 logs in as "42". Mentor
            // id is sent as an int, with "0" or unparsable text giving 0.
            User user = WebEngage.get().user();
            user.login("" + mNewProfileData.getUserId());
            user.setAttribute("Referral", referer);
            user.setAttribute("MentorId_Int", Utils.parseInt(mentorId, 0));

            // Runs only after a full parse and persistence, never on the error or session-expired
            // returns.
            SharedPrefUtils.updateProfileSyncTime();
            
        }
        return mNewProfileData;
    }


    /**
     * Builds the paid curricula from the subscription object. Each key of details is a curriculum
     * name, and its value lists grades either as an array or as an object keyed by grade name.
     * Only grades whose course_id is 1 are kept. Returns an empty list when paid is not 1, and
     * null on null input or any parsing failure, including a grade without an integer course_id.
     */
    public static List<Curriculum> getParsedSubscription(JSONObject jsonObject){
        List<Curriculum> curriculumList = new ArrayList<Curriculum>();
        try {
            if(jsonObject.optInt("paid")==1){
                JSONObject detailsObj=jsonObject.getJSONObject("details");
                Iterator iterator=detailsObj.keys();

                while(iterator.hasNext()){
                    Curriculum curriculum=new Curriculum();
                    String curriculumName=(String) iterator.next();
                    curriculum.setCurriculumName(curriculumName);
                    // The value is re-read from its string form with JSONTokener only to learn
                    // whether it is an array or an object; the matching typed getter then fetches
                    // it again. A value of any other type still adds the curriculum, but with no
                    // grade list set.
                    JSONTokener jsonParser=new JSONTokener(detailsObj.getString(curriculumName));
                    Object jsonObject1= jsonParser.nextValue();
                    if(jsonObject1 instanceof JSONArray){
                        JSONArray jsonArray=detailsObj.getJSONArray(curriculumName);
                        List<Grade> grades = new ArrayList<Grade>();
                        for(int i=0;i<jsonArray.length();i++){
                            // The stored grade name is the string form of the whole array element.
                            // The element must also be a JSON object with course_id, or the whole
                            // call returns null.
                            String gradeName=String.valueOf(jsonArray.get(i));
                            JSONObject gradeObj=jsonArray.getJSONObject(i);

                            if(gradeObj.getInt("course_id")==1){
                                Grade grade = new Grade();
                                grade.setGradeName(gradeName);
                                grades.add(grade);
                            }
                        }
                        curriculum.setGradeList(grades);
                    }
                    if(jsonObject1 instanceof JSONObject){
                        JSONObject jsonObject2=detailsObj.getJSONObject(curriculumName);
                        Iterator iterator2=jsonObject2.keys();
                        List<Grade> grades = new ArrayList<Grade>();
                        while(iterator2.hasNext()){
                            // In the object form the key itself is the grade name:
                            // {"X":{"course_id":1}} yields grade X, while course_id 2 would skip
                            // it.
                            String gradeName=(String) iterator2.next();
                            JSONObject gradeObj=jsonObject2.getJSONObject(gradeName);
                            if(gradeObj.getInt("course_id")==1){
                                Grade grade = new Grade();
                                grade.setGradeName(gradeName);
                                grades.add(grade);
                            }

                        }
                        curriculum.setGradeList(grades);
                    }
                    curriculumList.add(curriculum);
                }
                return curriculumList;
            }else{
                return curriculumList;
            }

        } catch (JSONException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses the json response received on login action.
     *
     * @throws org.json.JSONException
     */
    private AppData parseLoginResponse(String response) throws JSONException {
        // The returned AppData only ever carries an error. A successful login returns it empty;
        // the effect of a login is the stored profile and the logged-in marker.
        AppData serverError = new AppData();
        JSONObject responseObj = new JSONObject(response);
        int userId;
        if (responseObj.has("error")) {
            JSONObject errorObj = responseObj.getJSONObject("error");
            serverError.setErrorCode(errorObj.getInt("code"));
            serverError.setErrorMessage(errorObj.getString("message"));
        } else {

            // Board and Grade default to 0 when absent; when present they must be integers, or
            // getInt throws.
            int boardId=0;
            int gradeId=0;
            if(responseObj.has("Board"))
                boardId = responseObj.getInt("Board");
            if(responseObj.has("Grade"))
                gradeId = responseObj.getInt("Grade");

             // Without uid no profile is written, yet the result still looks like success because
             // no error is set.
             if(responseObj.has("uid")) {
                 userId = responseObj.getInt("uid");

                 AuthManager authManager = new AuthManager();
                 NewProfileData newProfileData = authManager.getUserProfile(userId);

                 // An existing stored profile keeps its other fields and only gets board, grade,
                 // the logged-in flag and login type 0. Otherwise a minimal profile with just
                 // these values is saved.
                 if (newProfileData != null) {
                     newProfileData.setBoardId(boardId);
                     newProfileData.setGradeId(gradeId);
                     newProfileData.setUserLoggedIn(true);
                     newProfileData.setLoginType(0);
                     authManager.updateUserProfile(newProfileData);
                 } else {
                     NewProfileData mNewProfileData = new NewProfileData();
                     mNewProfileData.setUserId(userId);
                     mNewProfileData.setBoardId(boardId);
                     mNewProfileData.setGradeId(gradeId);
                     mNewProfileData.setUserLoggedIn(true);
                     mNewProfileData.setLoginType(0);
                     authManager.saveUserProfile(mNewProfileData);
                 }

                 authManager.updateLoggedInUserInUserProfileTable(userId);
             }
        }
        return serverError;
    }

    /**
     * Turns the session endpoint's user object into the stored, logged-in profile. A response
     * starting with "[" is treated as no session and returns error code 0 without touching
     * storage. An empty string makes charAt throw StringIndexOutOfBoundsException.
     */
    private AppData parseMeResponse(String response) throws JSONException {
        if(response.charAt(0) == '['){
            AppData mAppData = new AppData();
            mAppData.setErrorCode(0);
            mAppData.setErrorMessage("Session does not exist");
            return mAppData;
        }
        JSONObject responseObj = new JSONObject(response);
        // uid, email, curriculum_id and grade_id must all be present, because getString throws
        // otherwise.
        int userId = Utils.parseInt(responseObj.getString("uid"), 0);
        AuthManager authManager = new AuthManager();

        // Looks the profile up in storage, not in the application holder that
        // parseUserProfileResponse uses.
        NewProfileData newProfileData = authManager.getUserProfile(userId);
        boolean profileExists = true;
        if (newProfileData == null) {
            profileExists = false;
            newProfileData = new NewProfileData();
        }

        newProfileData.setUserId(userId);

        // Login type is set here only when the Facebook flag is on. Otherwise an existing profile
        // keeps its stored type, and a new one keeps whatever NewProfileData starts with.
        if(isFacebookLogin){
            newProfileData.setLoginType(1);
        }
        newProfileData.setEmail(Utils.parseString(responseObj.getString("email"), null));
        newProfileData.setBoardId(Utils.parseInt(responseObj.getString("curriculum_id"), 0));
        newProfileData.setGradeId(Utils.parseInt(responseObj.getString("grade_id"), 0));
        newProfileData.setUserLoggedIn(true);

        if (!profileExists) {
            authManager.saveUserProfile(newProfileData);
        } else {
            authManager.updateUserProfile(newProfileData);
        }

        // mark this user as the logged in one
        authManager.updateLoggedInUserInUserProfileTable(userId);
        return newProfileData;
    }

    /**
     * On success the raw data object is returned unparsed as the AppData's data. A status other
     * than 1 with no error returns an empty AppData. No storage is touched.
     */
    private AppData parseFacebookLoginResponse(String response) throws JSONException {
        AppData serverError = new AppData();
        JSONObject responseObj = new JSONObject(response);
        if (responseObj.has("error")) {
            JSONObject errorObj = responseObj.getJSONObject("error");
            serverError.setErrorCode(errorObj.getInt("code"));
            serverError.setErrorMessage(errorObj.getString("message"));
        }else{
            if(responseObj.getInt("status") == 1){
                JSONObject dataObj = responseObj.getJSONObject("data");
                serverError.setData(dataObj);
            }
        }
        return serverError;
    }

    /**
     * @param response COntains curriculum data
     * @throws org.json.JSONException
     */
    private AppData parseCurriculumResponse(String response) throws JSONException {

        // Keeps boards whose hasBoardPaper is 1, falls back to two built-in boards when none
        // qualify, and then always saves the resulting list.
        AppData mAppData = new AppData();
        ArrayList<BoardData> dataArrayList = new ArrayList<BoardData>();
        JSONObject responseObj = new JSONObject(response);

        if(responseObj.has("status") && responseObj.getInt("status") == 1){

            if (responseObj.has("data")) {
                // The fallback applies only when data is an array. A missing or non-array data
                // still counts as success, with an empty list.
                if (responseObj.get("data") instanceof JSONArray) {
                    JSONArray dataJsonArray = responseObj.getJSONArray("data");
                    for(int i = 0; i < dataJsonArray.length(); i++){
                        JSONObject dataObj = dataJsonArray.getJSONObject(i);
                        BoardData data = new BoardData();
                        // A missing id, name or displayOrder is only logged. The board keeps the
                        // BoardData default for that field and is still kept if hasBoardPaper is
                        // 1.
                        if(dataObj.has("id"))
                            data.setBoardId(dataObj.optInt("id"));
                        else
                            MLog.d(TAG, "Key 'id' does not exists");

                        if(dataObj.has("name"))
                            data.setBoardName(dataObj.optString("name"));
                        else
                            MLog.d(TAG, "Key 'name' does not exists");

                        if(dataObj.has("displayOrder"))
                            data.setDisplayOrder(dataObj.optInt("displayOrder"));
                        else
                            MLog.d(TAG, "Key 'displayOrder' does not exists");

                        data.setHasBoardPaper(Utils.parseInt(dataObj.optString("hasBoardPaper"), 0));

                        data.setCreated(System.currentTimeMillis());
                        data.setModified(System.currentTimeMillis());

                        // For example, entries with hasBoardPaper "1" and "0" keep only the first;
                        // if every entry has "0", the list ends up as the two defaults.
                        if(data.getHasBoardPaper() == 1)
                            dataArrayList.add(data);
                    }

                    // The default boards use ids 1 and 2, the same ids that grade parsing handles
                    // specially in its own fallback.
                    if(dataArrayList.size() == 0){
                        // fall back to default boards
                        BoardData data = new BoardData();
                        data.setHasBoardPaper(1);
                        data.setBoardName("CBSE");
                        data.setDisplayOrder(1);
                        data.setBoardId(1);
                        data.setCreated(System.currentTimeMillis());
                        data.setModified(System.currentTimeMillis());
                        dataArrayList.add(data);

                        data = new BoardData();
                        data.setHasBoardPaper(1);
                        data.setBoardName("ICSE/ISC");
                        data.setDisplayOrder(2);
                        data.setBoardId(2);
                        data.setCreated(System.currentTimeMillis());
                        data.setModified(System.currentTimeMillis());
                        dataArrayList.add(data);
                    }
                }
            }
            mAppData.setData(dataArrayList);
        } else {
            // On failure, Utils.handleFailure fills the error from the response and no data is
            // set.
            Utils.handleFailure(responseObj, mAppData);
        }

        AuthManager authManager = new AuthManager();
        // Runs on both paths, so a failed response passes an empty list to saveBoardList.
        authManager.saveBoardList(dataArrayList);

        return mAppData;
    }

    /**
     * Parsing Grade received against each Board
     *
     * @throws JSONException
     */
    private AppData parseGradeDataResponse(String response) throws JSONException {

        // Matches grades in the response against each board in boardDataArrayList. It builds one
        // board-grade mapping per matching pair and one GradeData per distinct grade id, then
        // passes both lists to storage whatever the outcome.
        AppData mAppData = new AppData();
        ArrayList<GradeData> dataArrayList = new ArrayList<GradeData>();
        ArrayList<BoardGradeMappingData> boardGradeMappingDataArrayList = new ArrayList<BoardGradeMappingData>();
        // Holds the grade ids already turned into GradeData. A grade shared by two boards
        // therefore appears once in the grade list but once per board in the mappings.
        ArrayList gradeNames = new ArrayList();
        JSONObject responseObj = new JSONObject(response);

        if(responseObj.has("status") && responseObj.getInt("status") == 1){
            // data is required once status is 1; getJSONArray throws otherwise.
            JSONArray dataJsonArray = responseObj.getJSONArray("data");
            // Looping for each board
            for(int g=0; g<boardDataArrayList.size(); g++) {
                int board = boardDataArrayList.get(g).getBoardId();

                // looping for all grades in each board
                for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject dataObj = dataJsonArray.getJSONObject(i);

                        int gradeId = dataObj.optInt("id");
                        int hasBoardPaper = Utils.parseInt(dataObj.optString("hasBoardPaper"), 0);
                        // A grade qualifies for a board when its curriculumId equals the board id,
                        // its id is above 5 and hasBoardPaper is 1, so id 5 is skipped and id 6
                        // kept. getInt makes curriculumId mandatory on every entry checked.
                        if(board==dataObj.getInt("curriculumId") && gradeId > 5 && hasBoardPaper == 1){

                            BoardGradeMappingData boardGradeMappingData = new BoardGradeMappingData();
                            boardGradeMappingData.setBoardId(board);
                            boardGradeMappingData.setGradeId(gradeId);
                            boardGradeMappingDataArrayList.add(boardGradeMappingData);

                            if(!gradeNames.contains(gradeId)) {
                                gradeNames.add(gradeId);
                                GradeData data = new GradeData();
                                data.setGradeId(gradeId);
                                data.setGradeName(dataObj.optString("name"));
                                data.setHasBoardPaper(Utils.parseInt(dataObj.optString("hasBoardPaper"), 0));
                                data.setCreated(System.currentTimeMillis());
                                data.setModified(System.currentTimeMillis());
                                dataArrayList.add(data);
                            }
                        }

                }

                    // This check sits inside the board loop and counts the grades gathered so far
                    // across all boards, so the defaults are added at most once. With boards 1
                    // then 2 and no matches, board 1 gets mappings to grades 10, 12, 15 and 16
                    // plus the four default grades; board 2 then finds the list non-empty and gets
                    // no mapping.
                    if(dataArrayList.size() == 0){
                        // fall back to default grades
                        if(board==1){
                            BoardGradeMappingData boardGradeMappingData = new BoardGradeMappingData();
                            boardGradeMappingData.setBoardId(board);
                            boardGradeMappingData.setGradeId(10);
                            boardGradeMappingDataArrayList.add(boardGradeMappingData);

                            boardGradeMappingData = new BoardGradeMappingData();
                            boardGradeMappingData.setBoardId(board);
                            boardGradeMappingData.setGradeId(12);
                            boardGradeMappingDataArrayList.add(boardGradeMappingData);

                            boardGradeMappingData = new BoardGradeMappingData();
                            boardGradeMappingData.setBoardId(board);
                            boardGradeMappingData.setGradeId(15);
                            boardGradeMappingDataArrayList.add(boardGradeMappingData);

                            boardGradeMappingData = new BoardGradeMappingData();
                            boardGradeMappingData.setBoardId(board);
                            boardGradeMappingData.setGradeId(16);
                            boardGradeMappingDataArrayList.add(boardGradeMappingData);
                        }
                        // By default board 2 maps only to grade 10. Boards other than 1 and 2 get
                        // no default mapping, although the four default grades are still added.
                        if(board==2){
                            BoardGradeMappingData boardGradeMappingData = new BoardGradeMappingData();
                            boardGradeMappingData.setBoardId(board);
                            boardGradeMappingData.setGradeId(10);
                            boardGradeMappingDataArrayList.add(boardGradeMappingData);
                        }
                        GradeData data = new GradeData();
                        data.setGradeId(10);
                        data.setGradeName("X");
                        data.setHasBoardPaper(1);
                        data.setCreated(System.currentTimeMillis());
                        data.setModified(System.currentTimeMillis());
                        dataArrayList.add(data);

                        data = new GradeData();
                        data.setGradeId(12);
                        data.setGradeName("XII-Science");
                        data.setHasBoardPaper(1);
                        data.setCreated(System.currentTimeMillis());
                        data.setModified(System.currentTimeMillis());
                        dataArrayList.add(data);

                        data = new GradeData();
                        data.setGradeId(15);
                        data.setGradeName("XII-Commerce");
                        data.setHasBoardPaper(1);
                        data.setCreated(System.currentTimeMillis());
                        data.setModified(System.currentTimeMillis());
                        dataArrayList.add(data);

                        data = new GradeData();
                        data.setGradeId(16);
                        data.setGradeName("XII-Humanities");
                        data.setHasBoardPaper(1);
                        data.setCreated(System.currentTimeMillis());
                        data.setModified(System.currentTimeMillis());
                        dataArrayList.add(data);
                    }
            }
            // Set only when status is 1; on failure, data stays unset and Utils.handleFailure
            // supplies the error.
            mAppData.setData(dataArrayList);

        } else {
            Utils.handleFailure(responseObj, mAppData);
        }

        // Both lists go to storage even after a failure, when they are empty.
        AuthManager authManager = new AuthManager();
        authManager.saveGradeList(dataArrayList);
        authManager.saveBoardGradeMapping(boardGradeMappingDataArrayList);
        return mAppData;
    }

}
