/*
 * Handles taps on profile-completion cards and runs the phone and email verification and inline
 * profile-edit flows behind them. A tap either launches a profile screen or starts a verification
 * request through FriendsManager, with a progress dialog held in dialog. When that request
 * succeeds, onAPIResponse opens a verification dialog through ProfileUtils. onverify handles the
 * OTP tags: it marks the cached profile verified, saves it and broadcasts a card action. editEmail
 * and openEditProfileActivity turn an EditText into an inline editor that sends the new value
 * through UserManager, whose response also returns to onAPIResponse. The two dialog fields are the
 * state these callbacks share.
 */
package com.quavodor.school.modules.feed.controller;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.common.MLog;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.user.controller.AddYourSchoolActivity;
import com.quavodor.school.modules.user.controller.EditProfileActivity;
import com.quavodor.school.modules.user.controller.FindFrndsFromSocialMediaActivity;
import com.quavodor.school.modules.user.controller.UpdateUserAddressActivity;
import com.quavodor.school.modules.user.model.data.APIResponseData;
import com.quavodor.school.modules.user.model.manager.FriendsManager;
import com.quavodor.school.modules.user.model.manager.UserManager;
import com.quavodor.school.modules.user.model.parser.FriendsParser;
import com.quavodor.school.modules.user.model.parser.UserParser;
import com.quavodor.school.modules.user.util.ProfileUtils;
import com.quavodor.school.utils.CommonUtils;
import com.quavodor.school.utils.NetworkUtils;

import org.json.JSONException;

public class SystemCardHandleNew implements OnAPIResponseListener {

	/** parent context */
	public Context context;
	/**
	 * Progress dialog shown while a verification request runs. Each response callback dismisses
	 * it.
	 */
	private Dialog dialog;
	/**
	 * Verification dialog created after a successful request. onverify and the response callbacks
	 * dismiss it.
	 */
	private AlertDialog numberEmailVerificationDialog;

	public SystemCardHandleNew(Context context) {
		// Each instance keeps its own context.
		this.context = context;
		MLog.e("DEBUG123-","verifycontext:::::::::::constructor"+context);

	}

	/**
	 * Several ids map to each card because the card, its message row and its label all route taps
	 * here. Unknown ids do nothing.
	 */
	public void OnClickUpdateProfileCard(View v) {
		switch (v.getId()) {

		case R.id.verify_head_layout_inner_ll:
		case R.id.profile_verify_msg_label_tv:
		case R.id.verify_head_layout_inner:
			// The log line casts context to BottomTabParentActivity, so a phone card tap throws
			// ClassCastException when the handler was built with any other context.
			MLog.e("DEBUG123-","verifycontext:::::::::::verifying numberon "+((BottomTabParentActivity)context).isFinishing());
			verifyPhoneNumber();
			break;

		case R.id.email_verify_head_layout_inner:
		case R.id.email_verify_head_layout_inner_ll:
		case R.id.email_profile_verify_msg_label_tv:
			verifyEmailId();
			break;
		case R.id.add_school_card_ll:
		case R.id.add_school_card_msg_ll:
		case R.id.profile_add_school_msg_label_tv:
			ProfileUtils.launchActivity(context, AddYourSchoolActivity.class);
			break;
		case R.id.add_address_card_ll:
		case R.id.add_address_card_msg_ll:
		case R.id.add_address_card_msg_tv:
			ProfileUtils.launchActivity(context, UpdateUserAddressActivity.class);
			break;
		case R.id.parent_detail_card_ll:
		case R.id.parent_detail_card_msg_ll:
		case R.id.parent_detail_card_msg_tv:
			Intent loadHomeParent = new Intent(context,
					EditProfileActivity.class);
			loadHomeParent.putExtra("parentIntent", "showParentDetailsFocus");
			context.startActivity(loadHomeParent);
			break;
		case R.id.find_friends_card_ll:
		case R.id.find_friends_card_msg_ll:
		case R.id.find_friends_card_msg_tv:
			ProfileUtils.launchActivity(context, FindFrndsFromSocialMediaActivity.class);
			break;
		default:
			break;
		}
	}
	/**
	 * Without a connection only a toast shows and no dialog opens. The VERIFY_PHONE tag selects
	 * the branch in onAPIResponse. The user id must parse as an int; otherwise Integer.parseInt
	 * throws NumberFormatException after the progress dialog is already showing.
	 */
	private void verifyPhoneNumber() {
		MLog.e("DEBUG123-","verifycontext:::::::::::verifying numberin "+context);
		if (NetworkUtils.isConnected(context)) {
			dialog = ProfileUtils.createDialog(context);
			dialog.show();
			FriendsManager friendsManager = new FriendsManager(
					new FriendsParser(), this);
			friendsManager.getPhone_EmailVerify(
					"VERIFY_PHONE",
					Integer.parseInt(ProfileUtils.getUserId()), "phone", false,
					"");
		} else {
			Toast.makeText(context, "No Internet Access! Please check your network settings and try again.",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Same flow as verifyPhoneNumber, using the VERIFY_EMAIL tag and the email channel.
	 */
	private void verifyEmailId() {
		if (NetworkUtils.isConnected(context)) {
			dialog = ProfileUtils.createDialog(context);
			dialog.show();
			FriendsManager friendsManager = new FriendsManager(
					new FriendsParser(), this);
			friendsManager.getPhone_EmailVerify(
					"VERIFY_EMAIL",
					Integer.parseInt(ProfileUtils.getUserId()), "email", false,
					"");
		} else {
			Toast.makeText(context, "No Internet Access! Please check your network settings and try again.",
					Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Keeps the returned dialog so later callbacks can dismiss it. The context is passed twice:
	 * once as the context and once as the last argument.
	 */
	private void createVerificationDialogue(String whichNumber, int cardType) {

		numberEmailVerificationDialog = ProfileUtils
				.showVerificationDialog(context, whichNumber, cardType,
						context);

	}

	/**
	 * Called with 2 after phone OTP verification and with 6 after email OTP verification.
	 */
	public void OnSucessfullyVerified(int cardType) {
		Intent intent = new Intent("com.quavodor.school.CARD_ACTIONS");
		intent.putExtra("systemCard", true);
		intent.putExtra("cardType", cardType);
		context.sendBroadcast(intent);
	}

	/**
	 * Dismisses every open dialog first. For an OTP tag, matched ignoring case, it sets the
	 * matching verified flag to 1 on the cached profile, saves it through AuthManager and
	 * broadcasts the card update. The broadcast still goes out when no profile is cached. Other
	 * tags only close dialogs. Tag must not be null.
	 */
	public void onverify(String Tag, AlertDialog dialogFromVerification,
			Dialog openEdiText) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		if (numberEmailVerificationDialog != null
				&& numberEmailVerificationDialog.isShowing())
			numberEmailVerificationDialog.dismiss();
		if (dialogFromVerification != null
				&& dialogFromVerification.isShowing())
			dialogFromVerification.dismiss();
		if (Tag.equalsIgnoreCase("VERIFY_PHONE_OTP")) {
			{
				NewProfileData data = QuavodorApplication.getInstance()
						.getNewProfileData();
				if (data != null) {
					data.setIsMobileVerified(1);
					new AuthManager().updateUserProfile(data);
				}
				OnSucessfullyVerified(2);
			}
		} else if (Tag.equalsIgnoreCase("VERIFY_EMAIL_OTP")) {
			{
				NewProfileData data = QuavodorApplication.getInstance()
						.getNewProfileData();

				if (data != null) {
					data.setIsEmailVerified(1);
					new AuthManager().updateUserProfile(data);
				}

				OnSucessfullyVerified(6);
			}
		}
	}

	/**
	 * Turns the field into an editor with the cursor at the end and the keyboard shown. The
	 * listener set here replaces any earlier editor action listener on the field.
	 */
	public void editEmail(final EditText email) {
		email.setEnabled(true);
		email.requestFocus();
		email.setCursorVisible(true);
		email.setSelection(email.getText().length());
		CommonUtils.showKeyBoard(email, context);
		email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent event) {
				// Either the keyboard's Done action or an Enter key event submits. event is null
				// for plain IME actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					CommonUtils.hideKeyBoard(email, context);
					email.setEnabled(false);
					String email_address = view.getText().toString();
					email.setCursorVisible(false);

					// An empty value is not sent: a toast asks for text and the field is enabled
					// and focused again for another try. Both paths return false, so the action is
					// not consumed.
					if (!email_address.equals("")) {
						// The response arrives in onAPIResponse under USER_UPDATE_PROFILE_TAG,
						// where the returned profile is saved.
						UserManager manager = new UserManager(
								new UserParser("data[profile][email]",
										email_address), SystemCardHandleNew.this);
						manager.UpadateProfile(
								"USER_UPDATE_PROFILE_TAG",
								"data[profile][email]", email_address);

					} else {
						ProfileUtils
								.showToast(
										context,
										"Please fill some text in above field before updating your information..");
						email.setEnabled(true);
						email.requestFocus();
						email.setFocusable(true);
						email.setFocusableInTouchMode(true);
						return false;
					}

				}
				return false;
			}
		});
	}

	/**
	 * Same inline editing as editEmail, but for the mobile number under data[profile][mobile].
	 */
	public void openEditProfileActivity(final EditText phone) {
		phone.setEnabled(true);
		phone.requestFocus();
		phone.setSelection(phone.getText().length());
		phone.setCursorVisible(true);
		CommonUtils.showKeyBoard(phone, context);
		phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					phone.setEnabled(false);
					phone.setCursorVisible(false);
					String phone_text = view.getText().toString();
					CommonUtils.hideKeyBoard(phone, context);

					if (!phone_text.equals("")) {
						UserManager manager = new UserManager(
								new UserParser("data[profile][mobile]",
										phone_text), SystemCardHandleNew.this);
						manager.UpadateProfile(
								"USER_UPDATE_PROFILE_TAG",
								"data[profile][mobile]", phone_text);
					} else {
						ProfileUtils
								.showToast(
										context,
										"Please fill some text in above field before updating your information..");
						phone.setEnabled(true);
						phone.requestFocus();
						phone.setFocusable(true);
						phone.setFocusableInTouchMode(true);
						return false;
					}

				}
				return false;
			}
		});
	}

	@Override
	public void onAPIResponse(AppData appData, String whichAPI) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		if (numberEmailVerificationDialog != null
				&& numberEmailVerificationDialog.isShowing())
			numberEmailVerificationDialog.dismiss();
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

		if (appData.getData() != null && appData.isSucceeded()) {

			switch (whichAPI) {
			case "VERIFY_EMAIL":

				if (((APIResponseData) appData.getData()).getStatus()
						.equalsIgnoreCase("success")) {
					createVerificationDialogue("email",
							23);
				} else {
					Toast.makeText(context, "Sorry, something went wrong",
							Toast.LENGTH_LONG).show();
				}
				break;

			case "VERIFY_PHONE":

				if (((APIResponseData) appData.getData()).getStatus()
						.equalsIgnoreCase("success")) {
					createVerificationDialogue("phone",
							29);
				} else {
					Toast.makeText(context, "Sorry, something went wrong",
							Toast.LENGTH_LONG).show();

				}

				break;

			case "USER_UPDATE_PROFILE_TAG":

				// For a profile update the data is a NewProfileData, which is saved through
				// AuthManager as the current profile.
				NewProfileData data = (NewProfileData) appData.getData();
				AuthManager manager = new AuthManager();
				manager.updateUserProfile(data);
				Toast.makeText(context, "Profile updated successfully",
						Toast.LENGTH_LONG).show();
				break;
			}
		} else if (appData.getData() != null && !appData.isSucceeded()
				&& ((String) appData.getData()).equals("failed")) {
			// Reached only when the call failed and its data is the string failed. A failure with
			// null data shows nothing.
			Toast.makeText(context, appData.getErrorMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onInternalServerError(String whichAPI, String errorMessage) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		if (numberEmailVerificationDialog != null
				&& numberEmailVerificationDialog.isShowing())
			numberEmailVerificationDialog.dismiss();
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

	}

	@Override
	public void onAPIParsingException(JSONException exception, String whichAPI) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		if (numberEmailVerificationDialog != null
				&& numberEmailVerificationDialog.isShowing())
			numberEmailVerificationDialog.dismiss();
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

	}

}
