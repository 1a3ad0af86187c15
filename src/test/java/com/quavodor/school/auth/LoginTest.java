/*
 * Tests of logging in by e-mail and password and by Facebook. Success is checked through the
 * profile that a fresh AuthManager returns, and failure through a toast, a TextInputLayout error
 * or a dialog, together with a null stored profile and no started screen. loginScreen and type
 * drive the form; facebookAnswers intercepts the Facebook SDK's login activity and answers it with
 * a token built by the test; me reads the server's own record of a user.
 */
package com.quavodor.school.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.app_init_auth.controller.NewLoginActivity;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Package-visible, so other tests in this package can open the same screen; the flow_type
	 * extra is 0.
	 */
	static Activity loginScreen() {
		return AppDriver.start(NewLoginActivity.class, new Intent().putExtra("flow_type", 0));
	}

	/**
	 * Fills both fields and taps Login in one step; it does not wait for the reply, so callers
	 * wait or settle themselves.
	 */
	private static void type(Activity login, String id, String password) {
		((EditText) login.findViewById(R.id.etLoginId)).setText(id);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.buttonLogin).performClick();
	}

	@Test
	public void logInWithEmailStoresTheProfileAndOpensTheMainScreen() {
		Activity main = AppDriver.signIn("student@example.com", "secret123");
		assertEquals(BottomTabParentActivity.class, main.getClass());
		// A new AuthManager must return the profile, so the login was stored and not only kept by
		// the activity.
		NewProfileData profile = new AuthManager().getLoggedInUserProfile();
		assertEquals(1001, profile.getUserId());
		assertEquals("student@example.com", profile.getEmail());
		assertEquals("secret123", profile.getPassword());
		assertEquals(10, profile.getGradeId());
		// the current-country lookup answers India: not an international user
		assertFalse(profile.isInternationalUser());
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(main).contains("CBSE X")));
	}

	@Test
	public void aWrongPasswordShowsTheMessageAndStoresNoLogin() {
		Activity login = loginScreen();
		type(login, "student@example.com", "wrong-password");
		assertTrue(AppDriver.waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(new AuthManager().getLoggedInUserProfile());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void anEmptyFieldShowsTheFormErrorAndSendsNothing() {
		Activity login = loginScreen();
		type(login, "", "secret123");
		assertEquals("Email Id / Mobile can not be blank", ((TextInputLayout) login.findViewById(R.id.tiLayoutLoginId)).getError());
		type(login, "student@example.com", "  ");
		// A valid id clears the earlier id error back to null, while a password of two spaces
		// counts as blank, so the check trims before testing.
		assertNull(((TextInputLayout) login.findViewById(R.id.tiLayoutLoginId)).getError());
		assertEquals("Password can not be blank", ((TextInputLayout) login.findViewById(R.id.tiLayoutPassword)).getError());
		AppDriver.settle();
		// No toast at all means no server reply was shown; together with the null profile, the
		// blank form sent nothing.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(new AuthManager().getLoggedInUserProfile());
	}

	/** The login screen's logout path: a class V student is logged out again, on the device and on the server. */
	@Test
	public void aStudentBelowClassSixIsLoggedOut() throws Exception {
		Activity login = loginScreen();
		type(login, "young@example.com", "secret123");
		assertTrue(AppDriver.waitFor(() -> "App supports only grade VI to XII".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(new AuthManager().getLoggedInUserProfile());
		// The profile for user 1002 is still stored on the device but is marked as not logged in.
		assertFalse(new AuthManager().getUserProfile(1002).isUserLoggedIn());
		assertNull(shadowOf(login).getNextStartedActivity());
		// waitFor is used because the server-side logout may finish after the toast; the server's
		// answer for user 1002 becomes an empty JSON array.
		assertTrue(AppDriver.waitFor(() -> "[]".equals(me(1002))));
	}

	/** The server's own view of a caller that names itself by user id only. */
	private static String me(int userId) throws Exception {
		// The user id goes in a userId request header; getInputStream throws IOException on an
		// HTTP error status.
		HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.server().baseUrl() + "/userapi/users/me").openConnection();
		c.setRequestProperty("userId", "" + userId);
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// body; on an empty body Scanner.next throws NoSuchElementException.
			return s.useDelimiter("\\A").next().trim();
		}
	}

	/** Taps the Facebook button and lets Facebook answer with a token for that e-mail (as the stand-in accepts). */
	public static Activity facebookAnswers(String email) throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.buttonFacebookLogin).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The login request parcelable is taken from the started intent's bundle, so that the
		// reply can be built for that same request.
		Parcelable request = asked.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
		// The token string carries the e-mail, and the Facebook user id fb-4711 is what
		// logInWithFacebook later expects in the profile.
		AccessToken token = new AccessToken("fbtoken-" + email, FacebookSdk.getApplicationId(), "fb-4711",
				Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
		// LoginClient.Result.createTokenResult is not public, so reflection builds the result; it
		// is then put under the Result key and delivered with RESULT_OK.
		Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
				.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
		tokenResult.setAccessible(true);
		Intent answer = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
		shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, answer);
		return login;
	}

	@Test
	public void logInWithFacebook() throws Exception {
		// followUntil follows the started screens until it reaches BottomTabParentActivity.
		Activity main = AppDriver.followUntil(facebookAnswers("student@example.com"), BottomTabParentActivity.class);
		assertEquals(BottomTabParentActivity.class, main.getClass());
		NewProfileData profile = new AuthManager().getLoggedInUserProfile();
		assertEquals(1001, profile.getUserId());
		assertEquals(1, profile.getLoginType());
		assertEquals("fb-4711", profile.getFbUserId());
	}

	@Test
	public void facebookWithAnUnregisteredEmailAsksToSignUp() throws Exception {
		Activity login = facebookAnswers("nobody@example.com");
		assertTrue(AppDriver.waitFor(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
				.toString().equals("You have not registered on Quavodor with your Facebook account. Sign up to continue.")));
		assertNull(new AuthManager().getLoggedInUserProfile());
		// After the refused login, the Facebook SDK must hold no current access token either.
		assertNull(AccessToken.getCurrentAccessToken());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
