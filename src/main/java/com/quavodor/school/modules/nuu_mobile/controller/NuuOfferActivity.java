/*
 * Runs the NUU offer as two server calls that share this activity as listener and are told apart
 * by their tag. Once the phone-state permission is held, checkOffer reads the IMEI and sends
 * CHECK_NUU_OFFER, and the reply decides whether the Activate button appears. A click on Activate
 * sends ACTIVATE_NUU_OFFER with the same IMEI and the course ids. A successful activation shows
 * the coupon and clears the profile's offer status, and a failed call enables the button again.
 */
package com.quavodor.school.modules.nuu_mobile.controller;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.nuu_mobile.model.data.NUUData;
import com.quavodor.school.modules.nuu_mobile.model.manager.NuuMobileManager;
import com.quavodor.school.modules.nuu_mobile.model.parser.NuuMobileParser;

import org.json.JSONException;

/**
 * The NUU phone offer (from the dashboard's offer card): checks this phone's IMEI for the free
 * trial, and on "Activate" unlocks the user's courses and shows the coupon that comes with it.
 */
public class NuuOfferActivity extends BaseActivity implements OnAPIResponseListener, BaseActivity.PermissionListener {

    /**
     * Request code handed to requestPermission; the permission callbacks below do not read it,
     * since this is the only request the screen makes.
     */
    private static final int PHONE_STATE_REQUEST = 31;
    private TextView tvNuuOfferMessage;
    private Button btnNuuActivate;
    private ProgressBar pbNuuOffer;
    /**
     * Set by checkOffer and reused by the Activate click; it stays null when the permission is
     * refused, and then no check is sent.
     */
    private String imei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuu_offer);
        setupToolbar();
        tvNuuOfferMessage = (TextView) findViewById(R.id.tvNuuOfferMessage);
        pbNuuOffer = (ProgressBar) findViewById(R.id.pbNuuOffer);
        btnNuuActivate = (Button) findViewById(R.id.btnNuuActivate);
        btnNuuActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the call so a second tap cannot send a second
                // activation; onAPIResponse and onInternalServerError enable it again when the
                // activation does not go through.
                btnNuuActivate.setEnabled(false);
                showProgressBar(pbNuuOffer);
                new NuuMobileManager(new NuuMobileParser(), NuuOfferActivity.this).activateFreeTrial("ACTIVATE_NUU_OFFER",
                        imei, new AccountManager().getCourseIdList());
            }
        });
        // With the permission already held the check starts at once; otherwise it starts from
        // permissionGranted.
        if (checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            checkOffer();
        } else {
            requestPermission(this, Manifest.permission.READ_PHONE_STATE, PHONE_STATE_REQUEST, getString(R.string.nuu_permission_message));
        }
    }

    @Override
    protected void setupToolbar() {
        setupBackToolbar(getString(R.string.nuu_offer_title));
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("NUU Offer Screen"));
    }

    /** The phone's IMEI, or null without the phone-state permission. */
    public static String readImei(Context context) {
        // getDeviceId throws SecurityException when READ_PHONE_STATE is not granted, and that case
        // returns null just like a missing telephony service.
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephony == null ? null : telephony.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    private void checkOffer() {
        imei = readImei(this);
        // Without an IMEI nothing is sent to the server and the not-eligible text is shown
        // straight away.
        if (imei == null || imei.isEmpty()) {
            tvNuuOfferMessage.setText(R.string.nuu_not_eligible);
            return;
        }
        showProgressBar(pbNuuOffer);
        new NuuMobileManager(new NuuMobileParser(), this).checkNuuOffer("CHECK_NUU_OFFER", imei);
    }

    @Override
    public void onAPIResponse(AppData data, String tag) {
        hideProgressBar(pbNuuOffer);
        // A null reply, or one that did not succeed, goes to the common error handling for either
        // tag.
        if (data == null || !data.isSucceeded()) {
            btnNuuActivate.setEnabled(true);
            handleCommonErrors(data);
            return;
        }
        NUUData offer = (NUUData) data;
        // Code 1 offers the trial, with its period filled into the text, and reveals Activate;
        // code 2 shows the server's own text for a trial already taken; any other code counts as
        // not eligible.
        if ("CHECK_NUU_OFFER".equals(tag)) {
            if (offer.getVerificationCode() == 1) {
                tvNuuOfferMessage.setText(getString(R.string.nuu_trial_available, offer.getTrialPeriod()));
                btnNuuActivate.setVisibility(View.VISIBLE);
            } else if (offer.getVerificationCode() == 2) {
                tvNuuOfferMessage.setText(offer.getAlreadyTakenForGrade());
            } else {
                tvNuuOfferMessage.setText(R.string.nuu_not_eligible);
            }
        } else if (offer.isActivated()) {
            btnNuuActivate.setVisibility(View.GONE);
            tvNuuOfferMessage.setText(getString(R.string.nuu_trial_activated, offer.getCouponCode(),
                    offer.getCouponDiscountValue(), offer.getCouponExpiryDateFormatted()));
            // The offer is taken: the dashboard stops showing its card.
            NewProfileData profile = QuavodorApplication.getInstance().getNewProfileData();
            if (profile != null) {
                // Setting the status to 0 and saving the profile is what stops the dashboard card
                // from showing.
                profile.setNuuOfferStatus(0);
                new AuthManager().updateUserProfile(profile);
            }
        } else {
            // A reply that succeeded but did not activate the trial lets the user try again.
            btnNuuActivate.setEnabled(true);
            tvNuuOfferMessage.setText(R.string.nuu_not_eligible);
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        hideProgressBar(pbNuuOffer);
        btnNuuActivate.setEnabled(true);
        showLongToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // A parse failure is handled like a server error, with the generic message.
        onInternalServerError(getString(R.string.something_went_wrong), tag);
    }

    @Override
    public void permissionGranted(int requestCode) {
        checkOffer();
    }

    @Override
    public void permissionDenied(int requestCode) {
        // On refusal the check never runs, so only the permission text is shown.
        tvNuuOfferMessage.setText(R.string.nuu_permission_message);
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        tvNuuOfferMessage.setText(R.string.nuu_permission_message);
    }
}
