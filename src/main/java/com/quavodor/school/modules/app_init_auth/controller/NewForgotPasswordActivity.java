/*
 * Sends the typed e-mail address to the server to request a password reset, and shows the server's
 * reply text. initUi binds the views and fills in the address from the intent. sendResetLink
 * validates the field and starts the request through AuthManager. The three listener callbacks
 * each hide the progress dialog and then show either the reply or the error.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.application.validator.FormValidatorBuilder;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;

import org.json.JSONException;

/** Asks the server to mail a password-reset link to the e-mail (extra "email" prefills it). */
public class NewForgotPasswordActivity extends BaseActivity implements OnAPIResponseListener {

    private EditText etEmail;
    private TextInputLayout tiLayoutEmail;
    private TextView tvMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme field is set before super.onCreate, as on the other sign-up screens.
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_forgot_password);
        initUi();
        setupToolbar();
        sendScreenView("Forgot Password Screen");
    }

    @Override
    public void initUi() {
        etEmail = findViewById(R.id.etEmail);
        tiLayoutEmail = findViewById(R.id.tiLayoutEmail);
        tvMessage = findViewById(R.id.tvMessage);
        String email = getIntent().getStringExtra("email");
        if (email != null) {
            etEmail.setText(email);
        }
    }

    @Override
    protected void setupToolbar() {
        setupBackToolbar(getString(R.string.auth_forgot_title));
    }

    public void sendResetLink(View v) {
        Utils.hideKeyboardOnLeavingScreen(this, etEmail);
        // A blank field stops the request, and the validator shows the message on tiLayoutEmail.
        if (FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etEmail, "Email Id can not be blank", tiLayoutEmail)) {
            // Clears any earlier reply before a new request starts.
            tvMessage.setText("");
            showProgressDialog(this);
            // The trimmed address is sent, and the reply comes back to onAPIResponse with the tag
            // forgot_password_tag.
            new AuthManager(new AuthParser(), this).forgotPassword("forgot_password_tag", etEmail.getText().toString().trim());
        }
        // The analytics event is sent on every tap, even when validation fails.
        sendGAEvents("Login", "Forgot Password Screen", "Send Reset Link Button");
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            // A successful reply's data is cast to String and shown, so AuthParser must put text
            // there for this tag.
            tvMessage.setText((String) appData.getData());
        } else {
            // A null result also goes to handleCommonErrors.
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String message, String tag) {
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
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("Forgot Password"));
    }
}
