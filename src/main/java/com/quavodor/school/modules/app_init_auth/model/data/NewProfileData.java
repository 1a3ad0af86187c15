/*
 * ORMLite entity that maps a profile object to one row, with each column named after its field and
 * a plain getter and setter per field. AuthManager writes whole objects with createOrUpdate keyed
 * on userId, finds the logged-in row by querying the userLoggedIn column, and flips userLoggedIn
 * and profileDetailFetched in bulk through update builders. AppNavigationManager reads
 * profileDetailFetched on the object it is handed to choose the next screen. No constructor is
 * declared, so the implicit no-arg one is what ORMLite uses to build the rows it reads.
 */
package com.quavodor.school.modules.app_init_auth.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.school.application.model.data.AppData;

/**
 * The user's profile: one row per user id in table "profile"; the row with userLoggedIn set is
 * the logged-in user. Also the AppData that the auth parsers return.
 */
@DatabaseTable(tableName = "profile")
public class NewProfileData extends AppData {

    /**
     * Primary key taken from the data rather than generated, so a second createOrUpdate with the
     * same userId replaces the stored row instead of adding one. AuthManager's update builders and
     * queryForId also select by this column, named "userId".
     */
    @DatabaseField(id = true)
    private int userId;
    /**
     * Every int here is 0 when nothing sets it, and createOrUpdate writes that 0 over any stored
     * value, because an ORMLite update writes all columns of the object.
     */
    @DatabaseField
    private int userType;
    /**
     * Plain int columns, not ORMLite foreign fields, so nothing checks them against the board and
     * grade tables; an id with no matching board or grade is kept as stored.
     */
    @DatabaseField
    private int boardId;
    @DatabaseField
    private int gradeId;
    /**
     * Location ids sit beside the separate countryName, stateName and cityName strings. This class
     * keeps no link between an id and its name, so changing one leaves the other as it was.
     */
    @DatabaseField
    private int mnCountryId;
    @DatabaseField
    private int mnStateId;
    @DatabaseField
    private int mnCityId;
    /**
     * Kept as int columns rather than booleans and read back as ints through getIsMobileVerified
     * and getIsEmailVerified; this class defines no constants for their values.
     */
    @DatabaseField
    private int isMobileVerified;
    @DatabaseField
    private int isEmailVerified;
    /**
     * School location ids are columns of their own, separate from mnCountryId, mnStateId and
     * mnCityId, so the school's place and the user's place are stored independently.
     */
    @DatabaseField
    private int schoolId;
    @DatabaseField
    private int schoolCountryId;
    @DatabaseField
    private int schoolStateId;
    @DatabaseField
    private int schoolCityId;
    /**
     * Counters held as 32-bit ints. The setters do no bounds checks, so a negative or overflowed
     * value is stored exactly as given.
     */
    @DatabaseField
    private int points;
    @DatabaseField
    private int rank;
    @DatabaseField
    private int badgeCount;
    @DatabaseField
    private int goldCount;
    @DatabaseField
    private int silverCount;
    @DatabaseField
    private int bronzeCount;
    @DatabaseField
    private int subscriptionStatus;
    @DatabaseField
    private int friendCount;
    /**
     * Stored exactly as set; no allowed values for these ints are defined in this class.
     */
    @DatabaseField
    private int loginType;
    @DatabaseField
    private int nuuOfferStatus;
    @DatabaseField
    private int pushNotificationChoice;
    /**
     * A long, unlike created, which is a String. The class fixes no unit or time zone, so writers
     * and readers must use the same encoding.
     */
    @DatabaseField
    private long dateOfBirth;
    /**
     * updateLoggedInUserInUserProfileTable clears this on every other row before setting it on
     * one. getLoggedInUserProfile takes the first row where it is true, so if several rows had it
     * set, only one would come back. Renaming the field renames the column and breaks those
     * string-based queries.
     */
    @DatabaseField
    private boolean userLoggedIn;
    @DatabaseField
    private boolean internationalUser;
    /**
     * While false, AppNavigationManager.navigate sends the user to NewPostAuthActivity instead of
     * the main screen. updateAllProfileLoggedOut resets it to false on every row together with
     * userLoggedIn.
     */
    @DatabaseField
    private boolean profileDetailFetched;
    @DatabaseField
    private String email;
    /**
     * Text column here, while BoardData and GradeData store created as long; whatever string the
     * setter gets is kept unparsed.
     */
    @DatabaseField
    private String created;
    @DatabaseField
    private String alternateEmail;
    @DatabaseField
    private String gender;
    /**
     * Names kept next to boardId and gradeId. They are not looked up from the board and grade
     * tables, so they show whatever was last saved.
     */
    @DatabaseField
    private String boardName;
    @DatabaseField
    private String gradeName;
    @DatabaseField
    private String countryName;
    @DatabaseField
    private String stateName;
    @DatabaseField
    private String cityName;
    @DatabaseField
    private String address;
    @DatabaseField
    private String pinCode;
    @DatabaseField
    private String isdCode;
    /**
     * Two separate phone strings plus isdCode. This class does no formatting or splitting, so each
     * holds exactly what its setter received.
     */
    @DatabaseField
    private String mobile10;
    @DatabaseField
    private String mobileNumber;
    /**
     * Three image URL sizes kept side by side; nothing here derives one from another.
     */
    @DatabaseField
    private String userImageUrlOriginal;
    @DatabaseField
    private String userImageUrlMedium;
    @DatabaseField
    private String userImageUrlSmall;
    /**
     * username, firstName, lastName and fullName are independent columns; fullName is not built
     * from the other names here.
     */
    @DatabaseField
    private String username;
    @DatabaseField
    private String firstName;
    @DatabaseField
    private String lastName;
    @DatabaseField
    private String fullName;
    @DatabaseField
    private String schoolName;
    @DatabaseField
    private String section;
    @DatabaseField
    private String schoolAddress;
    @DatabaseField
    private String schoolImageUrl;
    @DatabaseField
    private String schoolCountryName;
    @DatabaseField
    private String schoolStateName;
    @DatabaseField
    private String schoolCityName;
    /**
     * Parent and guardian contact columns. Every String field defaults to null and is stored as
     * SQL NULL when never set.
     */
    @DatabaseField
    private String motherName;
    @DatabaseField
    private String fatherName;
    @DatabaseField
    private String guardianName;
    @DatabaseField
    private String parentMobileNumber;
    @DatabaseField
    private String parentEmailId;
    @DatabaseField
    private String fatherEmail;
    @DatabaseField
    private String fatherMobileNumber;
    @DatabaseField
    private String motherEmail;
    @DatabaseField
    private String motherMobileNumber;
    @DatabaseField
    private String guardianMobileNumber;
    @DatabaseField
    private String guardianEmail;
    @DatabaseField
    private String password;
    @DatabaseField
    private String fbUserId;
    @DatabaseField
    private String fbImageUrl;
    /**
     * A single String column; this class gives its content no structure.
     */
    @DatabaseField
    private String foundationCourseDetails;

    /**
     * The getters and setters below do no validation or copying. A setter changes only this
     * object, and nothing reaches the table until AuthManager.saveUserProfile writes it.
     */
    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getMnCountryId() {
        return mnCountryId;
    }

    public void setMnCountryId(int mnCountryId) {
        this.mnCountryId = mnCountryId;
    }

    public int getMnStateId() {
        return mnStateId;
    }

    public void setMnStateId(int mnStateId) {
        this.mnStateId = mnStateId;
    }

    public int getMnCityId() {
        return mnCityId;
    }

    public void setMnCityId(int mnCityId) {
        this.mnCityId = mnCityId;
    }

    public int getIsMobileVerified() {
        return isMobileVerified;
    }

    public void setIsMobileVerified(int isMobileVerified) {
        this.isMobileVerified = isMobileVerified;
    }

    public int getIsEmailVerified() {
        return isEmailVerified;
    }

    public void setIsEmailVerified(int isEmailVerified) {
        this.isEmailVerified = isEmailVerified;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public int getSchoolCountryId() {
        return schoolCountryId;
    }

    public void setSchoolCountryId(int schoolCountryId) {
        this.schoolCountryId = schoolCountryId;
    }

    public int getSchoolStateId() {
        return schoolStateId;
    }

    public void setSchoolStateId(int schoolStateId) {
        this.schoolStateId = schoolStateId;
    }

    public int getSchoolCityId() {
        return schoolCityId;
    }

    public void setSchoolCityId(int schoolCityId) {
        this.schoolCityId = schoolCityId;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public int getGoldCount() {
        return goldCount;
    }

    public void setGoldCount(int goldCount) {
        this.goldCount = goldCount;
    }

    public int getSilverCount() {
        return silverCount;
    }

    public void setSilverCount(int silverCount) {
        this.silverCount = silverCount;
    }

    public int getBronzeCount() {
        return bronzeCount;
    }

    public void setBronzeCount(int bronzeCount) {
        this.bronzeCount = bronzeCount;
    }

    public int getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(int subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public int getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getNuuOfferStatus() {
        return nuuOfferStatus;
    }

    public void setNuuOfferStatus(int nuuOfferStatus) {
        this.nuuOfferStatus = nuuOfferStatus;
    }

    public int getPushNotificationChoice() {
        return pushNotificationChoice;
    }

    public void setPushNotificationChoice(int pushNotificationChoice) {
        this.pushNotificationChoice = pushNotificationChoice;
    }

    /**
     * Returns the raw stored long with no conversion.
     */
    public long getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(long dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * Reads the flag on this one object. AuthManager.isUserLoggedIn is a separate method that
     * queries the table instead.
     */
    public boolean isUserLoggedIn() {
        return userLoggedIn;
    }

    /**
     * Setting this and saving through saveUserProfile does not clear the flag on other rows;
     * updateLoggedInUserInUserProfileTable is the call that does that.
     */
    public void setUserLoggedIn(boolean userLoggedIn) {
        this.userLoggedIn = userLoggedIn;
    }

    public boolean isInternationalUser() {
        return internationalUser;
    }

    public void setInternationalUser(boolean internationalUser) {
        this.internationalUser = internationalUser;
    }

    /**
     * AppNavigationManager.navigate checks this getter on the instance it is passed, not on the
     * stored row, so it sees whatever that instance currently holds.
     */
    public boolean isProfileDetailFetched() {
        return profileDetailFetched;
    }

    public void setProfileDetailFetched(boolean profileDetailFetched) {
        this.profileDetailFetched = profileDetailFetched;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the string as stored; turning it into a time is left to the caller.
     */
    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getAlternateEmail() {
        return alternateEmail;
    }

    public void setAlternateEmail(String alternateEmail) {
        this.alternateEmail = alternateEmail;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getIsdCode() {
        return isdCode;
    }

    public void setIsdCode(String isdCode) {
        this.isdCode = isdCode;
    }

    public String getMobile10() {
        return mobile10;
    }

    public void setMobile10(String mobile10) {
        this.mobile10 = mobile10;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getUserImageUrlOriginal() {
        return userImageUrlOriginal;
    }

    public void setUserImageUrlOriginal(String userImageUrlOriginal) {
        this.userImageUrlOriginal = userImageUrlOriginal;
    }

    public String getUserImageUrlMedium() {
        return userImageUrlMedium;
    }

    public void setUserImageUrlMedium(String userImageUrlMedium) {
        this.userImageUrlMedium = userImageUrlMedium;
    }

    public String getUserImageUrlSmall() {
        return userImageUrlSmall;
    }

    public void setUserImageUrlSmall(String userImageUrlSmall) {
        this.userImageUrlSmall = userImageUrlSmall;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSchoolAddress() {
        return schoolAddress;
    }

    public void setSchoolAddress(String schoolAddress) {
        this.schoolAddress = schoolAddress;
    }

    public String getSchoolImageUrl() {
        return schoolImageUrl;
    }

    public void setSchoolImageUrl(String schoolImageUrl) {
        this.schoolImageUrl = schoolImageUrl;
    }

    public String getSchoolCountryName() {
        return schoolCountryName;
    }

    public void setSchoolCountryName(String schoolCountryName) {
        this.schoolCountryName = schoolCountryName;
    }

    public String getSchoolStateName() {
        return schoolStateName;
    }

    public void setSchoolStateName(String schoolStateName) {
        this.schoolStateName = schoolStateName;
    }

    public String getSchoolCityName() {
        return schoolCityName;
    }

    public void setSchoolCityName(String schoolCityName) {
        this.schoolCityName = schoolCityName;
    }

    public String getMotherName() {
        return motherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getGuardianName() {
        return guardianName;
    }

    public void setGuardianName(String guardianName) {
        this.guardianName = guardianName;
    }

    public String getParentMobileNumber() {
        return parentMobileNumber;
    }

    public void setParentMobileNumber(String parentMobileNumber) {
        this.parentMobileNumber = parentMobileNumber;
    }

    public String getParentEmailId() {
        return parentEmailId;
    }

    public void setParentEmailId(String parentEmailId) {
        this.parentEmailId = parentEmailId;
    }

    public String getFatherEmail() {
        return fatherEmail;
    }

    public void setFatherEmail(String fatherEmail) {
        this.fatherEmail = fatherEmail;
    }

    public String getFatherMobileNumber() {
        return fatherMobileNumber;
    }

    public void setFatherMobileNumber(String fatherMobileNumber) {
        this.fatherMobileNumber = fatherMobileNumber;
    }

    public String getMotherEmail() {
        return motherEmail;
    }

    public void setMotherEmail(String motherEmail) {
        this.motherEmail = motherEmail;
    }

    public String getMotherMobileNumber() {
        return motherMobileNumber;
    }

    public void setMotherMobileNumber(String motherMobileNumber) {
        this.motherMobileNumber = motherMobileNumber;
    }

    public String getGuardianMobileNumber() {
        return guardianMobileNumber;
    }

    public void setGuardianMobileNumber(String guardianMobileNumber) {
        this.guardianMobileNumber = guardianMobileNumber;
    }

    public String getGuardianEmail() {
        return guardianEmail;
    }

    public void setGuardianEmail(String guardianEmail) {
        this.guardianEmail = guardianEmail;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFbUserId() {
        return fbUserId;
    }

    public void setFbUserId(String fbUserId) {
        this.fbUserId = fbUserId;
    }

    public String getFbImageUrl() {
        return fbImageUrl;
    }

    public void setFbImageUrl(String fbImageUrl) {
        this.fbImageUrl = fbImageUrl;
    }

    public String getFoundationCourseDetails() {
        return foundationCourseDetails;
    }

    /**
     * Like every setter here, this accepts null, and createOrUpdate then writes that null over any
     * stored value.
     */
    public void setFoundationCourseDetails(String foundationCourseDetails) {
        this.foundationCourseDetails = foundationCourseDetails;
    }


}
