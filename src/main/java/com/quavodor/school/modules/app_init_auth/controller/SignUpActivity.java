/*
 * Final sign-up screen: validates the form and registers the account with the board, grade and
 * course ids carried in the extras. The ISD prefix comes either from a country lookup that
 * onCreate starts without waiting for it, or from PickCountryActivity, and mobileWithIsd joins it
 * to the typed number. After a successful REGISTER reply it stores the chosen course id, sends a
 * tracking event, and starts OTP verification when a number was given. It then hands off to
 * AppNavigationManager; request failures show a toast.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.application.validator.FormValidatorBuilder;
import com.quavodor.school.modules.account.controller.OtpListenerService;
import com.quavodor.school.modules.account.controller.PickCountryActivity;
import com.quavodor.school.modules.account.model.data.CountryData;
import com.quavodor.school.modules.account.model.data.CountryDetails;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.account.utils.SharedPrefUtils;
import com.quavodor.school.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Last sign-up step: the account form. Registers with the board, class and course chosen before;
 * the new user is then logged in and sent on by AppNavigationManager. The mobile number's ISD code
 * is the current country's until another country is picked (PickCountryActivity); a given number
 * is then verified by OtpListenerService, which reads the OTP from the SMS.
 */
public class SignUpActivity extends BaseActivity implements OnAPIResponseListener {

    private EditText etName, etEmail, etMobile, etPassword;
    private TextInputLayout tiLayoutName, tiLayoutEmail, tiLayoutMobile, tiLayoutPassword;
    private static final int REQUEST_PICK_COUNTRY = 1;
    private TextView tvIsd;
    /**
     * Empty means no ISD code is known, and the number is then sent without a prefix.
     */
    private String isdCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme field is set before super.onCreate, as on the other sign-up screens.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initUi();
        setupToolbar();
        // initUi must run first, because the country reply writes to tvIsd.
        initCountry();
        sendScreenView("Sign Up Screen");
    }

    private void initCountry() {
        // A separate anonymous listener keeps this lookup away from the activity's own
        // onAPIResponse, which handles REGISTER; failures of this lookup are ignored.
        new AccountManager(new UserApiParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {
                // Fills in the code only while it is still empty, so a country the user picked
                // before the reply arrived is kept. The cast matches what UserApiParser returns
                // for this tag.
                if (appData != null && appData.isSucceeded() && isdCode.isEmpty()) {
                    setIsdCode(((CountryData) appData).getIsdCode());
                }
            }

            @Override
            public void onInternalServerError(String message, String tag) {
            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {
            }
        }).getCurrentCountryDetail("current_country_detail");
    }

    private void setIsdCode(String isd) {
        // null becomes "", and the label then shows "+91" for "91", or nothing for "".
        isdCode = isd == null ? "" : isd;
        tvIsd.setText(isdCode.isEmpty() ? "" : "+" + isdCode);
    }

    public void pickCountry(View v) {
        startActivityForResult(new Intent(this, PickCountryActivity.class), REQUEST_PICK_COUNTRY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick that carries data changes the code; a cancelled picker leaves it
        // as it was.
        if (requestCode == REQUEST_PICK_COUNTRY && resultCode == RESULT_OK && data != null) {
            setIsdCode(((CountryDetails) data.getSerializableExtra("selected_country")).getIsdCode());
        }
    }

    @Override
    public void initUi() {
        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etMobile = findViewById(R.id.etMobile);
        etPassword = findViewById(R.id.etPassword);
        tiLayoutName = findViewById(R.id.tiLayoutName);
        tiLayoutEmail = findViewById(R.id.tiLayoutEmail);
        tiLayoutMobile = findViewById(R.id.tiLayoutMobile);
        tiLayoutPassword = findViewById(R.id.tiLayoutPassword);
        tvIsd = findViewById(R.id.tvIsd);
        TextView tvSelection = findViewById(R.id.tvSelection);
        // The summary is filled from the names that the earlier steps put in the extras.
        tvSelection.setText(getString(R.string.auth_sign_up_summary, getIntent().getStringExtra("boardName"),
                getIntent().getStringExtra("gradeName"), getIntent().getStringExtra("courseName")));
    }

    @Override
    protected void setupToolbar() {
        setupBackToolbar(getString(R.string.auth_sign_up_title));
    }

    public void signUp(View v) {
        Utils.hideKeyboardOnLeavingScreen(this, etPassword);
        // The checks run in order and stop at the first blank field, so only that field shows an
        // error.
        if (!FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etName, "Name can not be blank", tiLayoutName)
                || !FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etEmail, "Email Id can not be blank", tiLayoutEmail)
                || !FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etPassword, "Password can not be blank", tiLayoutPassword)) {
            return;
        }
        String email = etEmail.getText().toString().trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            tiLayoutEmail.setError("Enter a valid Email Id");
            return;
        }
        // Clears an error left by an earlier attempt.
        tiLayoutEmail.setError(null);
        // The length is counted after trimming, so "  abc12 " counts as 5 and is rejected.
        if (etPassword.getText().toString().trim().length() < 6) {
            tiLayoutPassword.setError("Password must have at least 6 characters");
            return;
        }
        tiLayoutPassword.setError(null);
        showProgressDialog(this);
        // Name, email and password are sent trimmed, the mobile may be empty, and the board and
        // grade ids default to 0 when an extra is missing.
        new AuthManager(new AuthParser(), this).register("REGISTER", etName.getText().toString().trim(), email,
                mobileWithIsd(), etPassword.getText().toString().trim(),
                getIntent().getIntExtra("boardId", 0), getIntent().getIntExtra("gradeId", 0),
                getIntent().getStringExtra("courseId"));
        sendGAEvents("Sign Up", "Sign Up Screen", "Sign Up Button");
    }

    /** The number as typed, after "+" and the ISD code when one is known; "" when none was typed. */
    private String mobileWithIsd() {
        String mobile = etMobile.getText().toString().trim();
        // For example, "98765" with the code "91" gives "+9198765", and with no code it stays
        // "98765".
        return mobile.isEmpty() || isdCode.isEmpty() ? mobile : "+" + isdCode + mobile;
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        if (appData == null || !appData.isSucceeded()) {
            handleCommonErrors(appData);
            return;
        }
        // The parser stored the new user as logged in; the course picked is the one shown first.
        SharedPrefUtils.putString(AccountManager.PREF_COURSE_ID, getIntent().getStringExtra("courseId"));
        Map<String, Object> eventData = new HashMap<String, Object>();
        // Tracks the sign-up with the new user's id, read from the application.
        eventData.put("UserId", QuavodorApplication.getInstance().getLoggedInUserId());
        Utils.trackWebEngageEvent("Sign Up", eventData);
        // The OTP service starts only when a number was typed; it gets the full prefixed number
        // and the user id as a string.
        if (!mobileWithIsd().isEmpty()) {
            startService(OtpListenerService.getOtpServiceIntent(this, mobileWithIsd(),
                    String.valueOf(QuavodorApplication.getInstance().getLoggedInUserId())));
        }
        // Navigation happens whether or not OTP verification was started.
        new AppNavigationManager().navigate(this, QuavodorApplication.getInstance().getNewProfileData());
    }

    @Override
    public void onInternalServerError(String message, String tag) {
        // A failed registration keeps the user on the form and shows a toast.
        hideProgressDialog();
        showLongToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        hideProgressDialog();
        showLongToast(e.getMessage());
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Sign Up"));
    }
}
