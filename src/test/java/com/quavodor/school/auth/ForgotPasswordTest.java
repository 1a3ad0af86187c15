/*
 * One test of password reset from the login screen: the login id typed there is carried into the
 * reset screen, a known e-mail gets the sent-link message, and an unknown one gets the server's
 * error as a toast with the old message cleared. Replies are awaited with AppDriver.waitFor,
 * because they arrive after the tap.
 */
package com.quavodor.school.auth;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.app_init_auth.controller.NewForgotPasswordActivity;
import com.quavodor.school.modules.app_init_auth.controller.NewLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	@Test
	public void forgotPasswordFromTheLoginScreenSendsTheResetLink() {
		// The login screen is started with no intent here, unlike LoginTest, which passes
		// flow_type 0.
		Activity login = AppDriver.start(NewLoginActivity.class, null);
		((EditText) login.findViewById(R.id.etLoginId)).setText("student@example.com");
		login.findViewById(R.id.tvForgotPassword).performClick();
		Activity forgot = AppDriver.follow(login);
		assertEquals(NewForgotPasswordActivity.class, forgot.getClass());
		EditText email = forgot.findViewById(R.id.etEmail);
		assertEquals("student@example.com", email.getText().toString());

		forgot.findViewById(R.id.buttonSendLink).performClick();
		TextView message = forgot.findViewById(R.id.tvMessage);
		assertTrue(AppDriver.waitFor(() -> "A reset link was sent to student@example.com".equals(message.getText().toString())));

		// an e-mail without an account: the server's answer as a toast, the old message cleared
		email.setText("nobody@example.com");
		forgot.findViewById(R.id.buttonSendLink).performClick();
		assertTrue(AppDriver.waitFor(() -> "No account with this e-mail".equals(ShadowToast.getTextOfLatestToast())));
		// A failed request must reset the message text to empty, not leave the earlier success
		// text showing.
		assertEquals("", message.getText().toString());
	}
}
