/*
 * Carries both NUU replies in one type: the check fills verificationCode, alreadyTakenForGrade and
 * trialPeriod, and the activation fills activated and the coupon fields, while NuuOfferActivity
 * reads each set by the request tag.
 */
package com.quavodor.school.modules.nuu_mobile.model.data;

import com.quavodor.school.application.model.data.AppData;

/**
 * The NUU phone offer for this device: whether the free trial can be taken, and the coupon that
 * comes with an activated trial. Saved to a file, so it is Serializable through AppData.
 */
public class NUUData extends AppData {

    /**
     * 1 when the trial can be taken and 2 when it was already taken for the grade;
     * NuuOfferActivity treats any other value as not eligible.
     */
    private int verificationCode;
    /**
     * Shown to the user unchanged when the code is 2.
     */
    private String alreadyTakenForGrade;
    /**
     * Text placed into the trial-available message.
     */
    private String trialPeriod;
    private boolean activated;
    private String couponCode;
    private int couponDiscountValue;
    /**
     * Ready-made date text shown with the coupon code and the discount after activation.
     */
    private String couponExpiryDateFormatted;
    private long couponExpiryDate;

    public int getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(int verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setAlreadyTakenForGrade(String alreadyTakenForGrade) {
        this.alreadyTakenForGrade = alreadyTakenForGrade;
    }

    public void setTrialPeriod(String trialPeriod) {
        this.trialPeriod = trialPeriod;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setCouponDiscountValue(int couponDiscountValue) {
        this.couponDiscountValue = couponDiscountValue;
    }

    public void setCouponExpiryDateFormatted(String couponExpiryDateFormatted) {
        this.couponExpiryDateFormatted = couponExpiryDateFormatted;
    }

    public void setCouponExpiryDate(long couponExpiryDate) {
        this.couponExpiryDate = couponExpiryDate;
    }

    public String getAlreadyTakenForGrade() {
        return alreadyTakenForGrade;
    }

    public String getTrialPeriod() {
        return trialPeriod;
    }

    public boolean isActivated() {
        return activated;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public int getCouponDiscountValue() {
        return couponDiscountValue;
    }

    public String getCouponExpiryDateFormatted() {
        return couponExpiryDateFormatted;
    }
}
