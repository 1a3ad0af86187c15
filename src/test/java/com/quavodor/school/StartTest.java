package com.quavodor.school;

import android.app.Activity;

import com.quavodor.school.modules.app_init_auth.controller.NewLoginActivity;
import com.quavodor.school.modules.app_init_auth.controller.SplashActivity;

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
		assertTrue(splash.isFinishing());
		Activity next = AppDriver.follow(splash);
		assertEquals(NewLoginActivity.class, next.getClass());
		assertTrue(AppDriver.texts(next).contains("Forgot password?"));
	}
}
