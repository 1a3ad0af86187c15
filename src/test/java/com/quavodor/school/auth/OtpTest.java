/*
 * Drives sign-up through to mobile-number verification: it fills the shared sign-up form, catches
 * the service start that the app records, starts that service from the same intent, and feeds it
 * SMS broadcasts built as raw PDUs. The helpers read the backend Store while synchronized on the
 * store object. They check which code was sent to a number and whether the user's mobile_verified
 * flag changed. The order matters: the code has to be in the store before the matching SMS can be
 * built.
 */
package com.quavodor.school.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.account.controller.OtpListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtpTest {

	/** An incoming SMS as the telephony system broadcasts it (one 3GPP SMS-DELIVER PDU, UCS-2 text). */
	private static Intent sms(String text) {
		// The PDU is the fixed header followed by the UTF-16BE text. The last header byte holds
		// the text length in bytes, so a 26-character message gives 52. The cast means the text
		// must stay within 127 UTF-16 units to fit that one byte.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// no SMSC; SMS-DELIVER; sender "123456"; PID 0; UCS-2; time stamp; length; text
		byte[] head = {0x00, 0x04, 0x06, (byte) 0x81, 0x21, 0x43, 0x65, 0x00, 0x08, 0x42, 0x10, 0x71, 0x51, 0x00, 0x00, 0x00, (byte) body.length};
		pdu.write(head, 0, head.length);
		pdu.write(body, 0, body.length);
		// The pdus extra is an Object array holding one byte array per PDU. The format extra tells
		// the receiver how to parse it.
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()})
				.putExtra("format", "3gpp");
	}

	private static Store.User user(String email) {
		Store store = AppDriver.server().store();
		synchronized (store) {
			// Returns null when no user has that email. Callers dereference the result at once, so
			// a missing user shows up as a NullPointerException rather than a failed assertion.
			return store.users.stream().filter(u -> email.equals(u.email)).findFirst().orElse(null);
		}
	}

	private static String otpSentTo(String mobile10) {
		Store store = AppDriver.server().store();
		synchronized (store) {
			// The code is stored as a string and keyed by the number without the ISD prefix. Null
			// means no code was sent to that number.
			return store.otps.get(mobile10);
		}
	}

	@Test
	public void theMobileNumberGivenAtSignUpIsVerifiedFromTheSms() {
		Activity form = SignUpTest.signUpForm();
		TextView isd = form.findViewById(R.id.tvIsd);
		// Waits for the ISD label to show +91 before filling the form, so the number reaches the
		// service as +91 followed by the ten digits.
		assertTrue(AppDriver.waitFor(() -> "+91".equals(isd.getText().toString())));
		// nanoTime makes the email unique on each run, so the server never refuses it as already
		// taken.
		String email = "kabir" + System.nanoTime() + "@example.com";
		SignUpTest.fill(form, "Kabir Das", email, "9800012345", "secret456");

		Application app = RuntimeEnvironment.getApplication();
		// The app only asks for the service to start. Robolectric records that intent without
		// running the service, which is built from the same intent below.
		assertTrue(AppDriver.waitFor(() -> shadowOf(app).peekNextStartedService() != null));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(OtpListenerService.class.getName(), started.getComponent().getClassName());
		assertEquals("+919800012345", started.getStringExtra("mobileNumber"));
		// The userId extra is the new user's uid as text, read back from the store.
		assertEquals("" + user(email).uid, started.getStringExtra("userId"));

		OtpListenerService service = Robolectric.buildService(OtpListenerService.class, started).create()
				.startCommand(0, 1).get();
		assertTrue(AppDriver.waitFor(() -> otpSentTo("9800012345") != null));
		AppDriver.settle();
		String otp = otpSentTo("9800012345");

		// an SMS with another code changes nothing
		app.sendBroadcast(sms("Your Quavodor code is " + String.format("%04d", (Integer.parseInt(otp) + 1) % 10000)));
		AppDriver.settle();
		// A wrong code leaves the service running and the user unverified.
		assertFalse(shadowOf(service).isStoppedBySelf());
		assertFalse(user(email).mobile_verified);

		app.sendBroadcast(sms("Your Quavodor code is " + otp + ". It is valid for 10 minutes."));
		// The service stops itself once it sees the matching code. Only then are the flag and the
		// mobile number, stored with its +91 prefix, checked.
		assertTrue(AppDriver.waitFor(() -> shadowOf(service).isStoppedBySelf()));
		assertTrue(user(email).mobile_verified);
		assertEquals("+919800012345", user(email).mobile);
	}

	/** The server refuses to send an OTP to a malformed number: the service has no code, so no SMS verifies anything. */
	@Test
	public void noCodeIsAcceptedWhenTheOtpCouldNotBeSent() {
		Activity form = SignUpTest.signUpForm();
		String email = "tara" + System.nanoTime() + "@example.com";
		// Five digits instead of ten make the server refuse to send a code, but the service is
		// still started.
		SignUpTest.fill(form, "Tara", email, "12345", "secret456");
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(AppDriver.waitFor(() -> shadowOf(app).peekNextStartedService() != null));
		OtpListenerService service = Robolectric.buildService(OtpListenerService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1).get();
		AppDriver.settle();
		// With +91 in front and the plus dropped, the number would be keyed as 9112345; that key
		// must have no code.
		assertEquals(null, otpSentTo("9112345"));
		// With no code sent, even a well-formed four-digit code must not stop the service.
		app.sendBroadcast(sms("Your Quavodor code is 1234"));
		AppDriver.settle();
		assertFalse(shadowOf(service).isStoppedBySelf());
		assertFalse(user(email).mobile_verified);
	}
}
