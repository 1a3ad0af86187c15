/*
 * Checks where the splash screen sends the user: to the login screen when nobody has signed in,
 * and to the main screen with its course and subjects once a sign-in has been stored.
 */
package com.quavodor.school;

import android.app.Activity;

import com.quavodor.school.modules.app_init_auth.controller.NewLoginActivity;
import com.quavodor.school.modules.app_init_auth.controller.SplashActivity;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void nobodyLoggedInOpensTheLoginScreen() {
		Activity splash = AppDriver.start(SplashActivity.class, null);
		// The splash must already be finishing after start, so follow can pick up the screen it
		// opened.
		assertTrue(splash.isFinishing());
		Activity next = AppDriver.follow(splash);
		assertEquals(NewLoginActivity.class, next.getClass());
		assertTrue(AppDriver.texts(next).contains("Forgot password?"));
	}

	@Test
	public void aStoredLoginOpensTheMainScreen() {
		assertEquals(BottomTabParentActivity.class, AppDriver.signIn("student@example.com", "secret123").getClass());
		// Starting the splash again in the same test keeps the same application and its
		// preferences, so it finds the sign-in just made.
		Activity splash = AppDriver.start(SplashActivity.class, null);
		Activity next = AppDriver.follow(splash);
		assertEquals(BottomTabParentActivity.class, next.getClass());
		// The subjects load asynchronously, so wait for one of them before asserting all three
		// texts.
		AppDriver.waitFor(() -> AppDriver.texts(next).contains("Mathematics"));
		assertTrue(AppDriver.texts(next).containsAll(java.util.Arrays.asList("CBSE X", "Mathematics", "Science")));
	}
}
