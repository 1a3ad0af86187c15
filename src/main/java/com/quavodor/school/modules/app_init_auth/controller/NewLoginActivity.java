/*
 * Runs the login screen, with two ways in: email or mobile plus password, and Facebook. A password
 * login checks both fields and sends a "LOGIN" request. A Facebook login goes through the SDK
 * callback, then a Graph "me" request for the picture URL, then a "fb_login" request to the
 * backend, and a "ME_REQUEST" call when the backend reports the account as already linked. Every
 * backend reply lands in onAPIResponse, which picks a branch by request tag, updates the shared
 * profile and calls handleLoginResponse to enforce the grade limit and decide where to go. A
 * country lookup started in onCreate runs on its own and sets the India flag, which is later
 * stored in the profile as the international-user setting.
 */
package com.quavodor.school.modules.app_init_auth.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.application.validator.FormValidatorBuilder;
import com.quavodor.school.modules.account.model.data.CountryData;
import com.quavodor.school.modules.account.model.manager.AccountManager;
import com.quavodor.school.modules.account.model.parser.UserApiParser;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AppNavigationManager;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.school.utils.SharedPrefUtils;
import com.webengage.sdk.android.WebEngage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginActivity extends BaseActivity implements OnAPIResponseListener {

    private EditText etLoginId;
    private EditText etPassword;
    private TextInputLayout tiLayoutLoginId;
    private TextInputLayout tiLayoutPassword;
    private TextView tvForgotPassword;
    /**
     * Decides what happens after a successful login: 1 finishes with RESULT_OK, 0 navigates
     * through AppNavigationManager, and any other value does neither; it stays 1 only when the
     * intent has no extras.
     */
    private int navigationFlow = 1;
    /**
     * Receives the activity results forwarded from onActivityResult, which is how the Facebook
     * login callback registered in initFacebookSdk gets invoked.
     */
    private CallbackManager mCallbackManager;
    /**
     * Set in the Facebook onSuccess callback and read later by onFacebookAuthentication and the
     * ME_REQUEST branch, so it bridges the SDK step and the backend steps.
     */
    private LoginResult loginResult;
    private String fbProfilePicUrl;
    private boolean showBackNavigation = false;
    private String passedEmail = "";
    /**
     * Stays false until the country lookup answers with "IN", so a login finished before that
     * reply marks the user as international.
     */
    private boolean isCurrentCountryIndia = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        selectedTheme = 1;
        super.onCreate(savedInstanceState);
        // Must run before initToolbar, which reads showBackNavigation to decide whether to show
        // the back arrow.
        initNavigationFlow();
        initCountry();
        initFacebookSdk();
        setContentView(R.layout.activity_new_login);
        Utils.hideKeyboardOnLoadingScreen(this);
        initUi();
        initToolbar();
        makeStatusBarDim();
        if (getIntent().getExtras() != null) {
            passedEmail = getIntent().getExtras().getString("email");
        }
        if (passedEmail != null && !passedEmail.equals("")){
            etLoginId.setText(passedEmail);
        }
        sendScreenView("Login Screen");
    }

    /**
     * Asks for the current country in the background with its own listener, so the reply never
     * reaches this activity's onAPIResponse; failures, parse errors and codes that are not two
     * letters leave the flag unchanged.
     */
    private void initCountry() {
        OnAPIResponseListener listener = new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String requestTag) {
                if (!(appData != null && appData.isSucceeded())) {
                    return;
                }

                String countryCode = ((CountryData) appData).getCountryCode();
                if (TextUtils.isEmpty(countryCode) || countryCode.length() != 2) {
                    return;
                }

                // The comparison ignores case, so "IN" and "in" both count as India.
                if (countryCode.equalsIgnoreCase("in")) {
                    isCurrentCountryIndia = true;
                } else {
                    isCurrentCountryIndia = false;
                }
            }

            @Override
            public void onInternalServerError(String s, String s1) {
            }

            @Override
            public void onAPIParsingException(JSONException e, String s) {
            }
        };
        new AccountManager(new UserApiParser(), listener).getCurrentCountryDetail("current_country_detail");
    }

    private void initNavigationFlow() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt without a default returns 0 when "flow_type" is missing, so any extras
            // without it switch to the navigate-after-login flow.
            navigationFlow = bundle.getInt("flow_type");
            showBackNavigation = bundle.getBoolean("showBackNavigation", false);
        }
    }

    public void forgotPassword(View v) {
        Bundle bundle = new Bundle();
        // Passes the trimmed login field as "email" even when it holds a mobile number or is
        // empty.
        bundle.putString("email", etLoginId.getText().toString().trim());
        openActivity(NewForgotPasswordActivity.class, bundle);
        sendGAEvents("Login", "Login Screen", "Forgot Password Button");
    }

    private void initFacebookSdk() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        // Registered once per activity creation; the SDK only reports results after
        // mCallbackManager receives them in onActivityResult.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                NewLoginActivity.this.loginResult = loginResult;
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,email,gender,cover,picture.type(large)");
                // The dialog stays visible until onAPIResponse or one of the error callbacks hides
                // it after the backend answers.
                showProgressDialog(NewLoginActivity.this);
                GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "me",
                        parameters,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                if (response != null) {
                                    try {
                                        // A null JSON body throws inside the try, so the catch
                                        // below still moves on to the backend login.
                                        JSONObject jsonObject = response.getJSONObject();
                                        if (jsonObject.has("picture")) {
                                            // Reads picture.data.url from the "me" response; a
                                            // missing key throws JSONException into the same
                                            // catch.
                                            JSONObject data = jsonObject.getJSONObject("picture").getJSONObject("data");
                                            fbProfilePicUrl = data.getString("url");
                                            Log.e("TAG", "onCompleted: "+fbProfilePicUrl);
                                            if (fbProfilePicUrl == null) {
                                                fbProfilePicUrl = "";
                                            }
                                            onFacebookAuthentication();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        onFacebookAuthentication();
                                    }
                                } else {
                                    fbProfilePicUrl = "";
                                    onFacebookAuthentication();
                                }
                            }
                        });
                request.executeAsync();
            }

           

            @Override
            public void onCancel() {
                Toast.makeText(NewLoginActivity.this, "Login Cancel", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(NewLoginActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the Facebook access token to the backend under the tag "fb_login"; the reply comes
     * back to this activity's onAPIResponse.
     */
    private void onFacebookAuthentication() {
        if (loginResult != null) {
            AccessToken accessToken = loginResult.getAccessToken();
            new AuthManager(new AuthParser(true), NewLoginActivity.this).facebookLogin("fb_login", accessToken.getToken());
        } else {
            showLongToast("FB login failed");
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (showBackNavigation) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // The sign-up button opens board selection with flow_type 0.
        TextView textView = findViewById(R.id.buttonSignUp);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("flow_type", 0);
                openActivity(SelectBoardActivity.class, b);
            }
        });
    }

    @Override
    public void initUi() {
        etLoginId = (EditText) findViewById(R.id.etLoginId);
        etPassword = (EditText) findViewById(R.id.etPassword);
        tiLayoutLoginId = (TextInputLayout) findViewById(R.id.tiLayoutLoginId);
        tiLayoutPassword = (TextInputLayout) findViewById(R.id.tiLayoutPassword);
        // The Done key on the password field runs the same path as the login button, and returning
        // false leaves the action unconsumed so default handling still happens.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login(null);
                }
                return false;
            }
        });
        tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
        // The underline covers the whole text, from index 0 to its length.
        SpannableString content = new SpannableString("Forgot password?");
        content.setSpan(new UnderlineSpan(), 0, "Forgot password?".length(), 0);
        tvForgotPassword.setText(content);
    }

    @Override
    public void sendInternalPageView() {
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("New Login"));
    }

    public void facebookLogin(View v) {
        // Only starts the SDK login screen; its result comes back through onActivityResult and
        // then the callback registered in initFacebookSdk.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        sendGAEvents("Login", "Login Screen", "Facebook Login Button");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback manager handles Facebook request codes; nothing follows the return, so
        // other codes have no extra handling here.
        if (mCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
    }

    public void login(View v) {
        Utils.hideKeyboardOnLeavingScreen(NewLoginActivity.this, etPassword);
        // The && stops at the first failure, so a blank login id shows its error and the password
        // is not checked.
        if (FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etLoginId, "Email Id / Mobile can not be blank", tiLayoutLoginId) &&
                (FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(etPassword, "Password can not be blank", tiLayoutPassword))) {
            String userName = etLoginId.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            showProgressDialog(this);
            new AuthManager(new AuthParser(), this).doLogin("LOGIN", userName, password);
        }
        // This analytics event is sent whether or not validation passed.
        sendGAEvents("Login", "Login Screen", "Login Button");
    }

    @Override
    public void onAPIResponse(AppData appData, String tag) {
        // The dialog is hidden for every reply, including the "LOGOUT" reply from clearSession,
        // which matches no case below.
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            switch (tag) {
                case "LOGIN":
                    // Stores the password and the international flag (the inverse of the India
                    // flag) in the shared profile and saves it before the grade check runs.
                    NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                    newProfileData.setPassword(etPassword.getText().toString().trim());
                    newProfileData.setInternationalUser(!isCurrentCountryIndia);
                    new AuthManager().updateUserProfile(newProfileData);
                    handleLoginResponse(false);
                    QuavodorApplication.getInstance().initWebEngageUser();
                    Answers.getInstance().logLogin(new LoginEvent());
                    break;
                case "fb_login":
                    JSONObject jsonData = (JSONObject) appData.getData();
                    try {
                        // Only "already_linked" continues the login; every other state ends the
                        // Facebook attempt and clears the session.
                        String state = Utils.parseString(jsonData.getString("state"), null);
                        if (state != null) {
                            if (state.equalsIgnoreCase("already_linked")) {
                                showProgressDialog(this);
                                new AuthManager(new AuthParser(true), this).meRequest("ME_REQUEST");
                            } else if (state.equalsIgnoreCase("fb_email_not_registered")) {
                                showPopupMessage("You have not registered on Quavodor with your Facebook account. " +
                                        "Sign up to continue.", "Info", "OK");
                                Answers.getInstance().logLogin(new LoginEvent()
                                        .putMethod("Facebook")
                                        .putSuccess(false));
                                clearSession();
                                return;
                            } else {
                                String message = Utils.parseString(jsonData.getString("message"), null);
                                showLongToast(message);
                                clearSession();
                                return;
                            }
                        } else {
                            showLongToast("Something went wrong");
                            clearSession();
                            return;
                        }
                    } catch (JSONException e) {
                        showLongToast(e.getMessage());
                        return;
                    }
                    // Reached only on the "already_linked" path, because every other path returns
                    // before this point.
                    Answers.getInstance().logLogin(new LoginEvent()
                            .putMethod("Facebook")
                            .putSuccess(true));
                    break;
                case "ME_REQUEST":
                    NewProfileData fbNewProfileData = QuavodorApplication.getInstance().getNewProfileData();
                    // Reached only after the Facebook flow, so loginResult has been set by
                    // onSuccess.
                    fbNewProfileData.setFbUserId(loginResult.getAccessToken().getUserId());
                    fbNewProfileData.setFbImageUrl(fbProfilePicUrl);
                    fbNewProfileData.setInternationalUser(!isCurrentCountryIndia);
                    new AuthManager().updateUserProfile(fbNewProfileData);
                    handleLoginResponse(true);
                    QuavodorApplication.getInstance().initWebEngageUser();
                    break;
            }
        } else {
            // A null reply or one with isSucceeded false goes to the shared handler in
            // BaseActivity.
            handleCommonErrors(appData);
        }
    }

    /**
     * Undoes a partial login in three places: it marks the local profiles as logged out, sends a
     * server logout, and logs out of the Facebook SDK.
     */
    private void clearSession() {
        new AuthManager().updateAllProfileLoggedOut();
        new AuthManager(new AuthParser(), this).logout("LOGOUT");
        Utils.facebookSdkLogout();
    }

    private void handleLoginResponse(boolean facebookLogin) {
        // Only grade 6 and above may stay logged in; for example grade 5 is logged out with a
        // toast, while grade 6 with navigationFlow 1 returns RESULT_OK and closes this screen.
        if (QuavodorApplication.getInstance().getNewProfileData().getGradeId() >= 6) {
            if (navigationFlow == 1) {
                setResult(RESULT_OK);
                finish();
            } else if (navigationFlow == 0) {
                navigateForLoggedInUser();
            }
        } else {
            new AuthManager().updateAllProfileLoggedOut();
            new AuthManager(new AuthParser(), this).logout("LOGOUT");
            showLongToast("App supports only grade VI to XII");
            // The Facebook session is only cleared for a Facebook login, since a password login
            // never opened one.
            if (facebookLogin) {
                Utils.facebookSdkLogout();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WebEngage.get().analytics().screenNavigated("Login");
    }

    private void navigateForLoggedInUser() {
        NewProfileData data = QuavodorApplication.getInstance().getNewProfileData();
        // Navigates first, then records a WebEngage "Login" event with the user id, adding the
        // install referrer only when one is stored.
        new AppNavigationManager().navigate(this, data);
        Map<String, Object> weLoginData;
        weLoginData = new HashMap<>();
        weLoginData.put("UserId", QuavodorApplication.getInstance().getLoggedInUserId());
        String referrerString = SharedPrefUtils.getReferrerString(this);
        if (!TextUtils.isEmpty(referrerString))
            weLoginData.put("Install Referrer", referrerString);
        Utils.trackWebEngageEvent("Login", weLoginData);
    }

    @Override
    public void onInternalServerError(String s, String s1) {
        hideProgressDialog();
        // Shows the first argument as the message.
        showLongToast(s);
    }

    @Override
    public void onAPIParsingException(JSONException e, String s) {
        hideProgressDialog();
        showLongToast(e.getMessage());
    }
}
