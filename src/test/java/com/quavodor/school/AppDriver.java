package com.quavodor.school;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.PurchaseRoutes;
import com.quavodor.school.modules.purchase.controller.CreateOrderActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way Android does inside Robolectric: a fresh stand-in backend on 127.0.0.1 for each test, the
 * "api.base" setting pointing at it, and screens started, resumed and followed as the app opens them.
 */
public final class AppDriver {

	private static BackendServer server;
	private static Application lastApplication;
	private static Application serverApplication;
	private static final String[] SINGLETONS = {
			"com.quavodor.school.application.model.database.DatabaseHelper",
			"com.quavodor.school.application.model.database.OfflineORMDatabaseHelper",
			"com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager",
			"com.quavodor.school.modules.dashboard.ServerTimerHelper",
			"com.quavodor.school.modules.dashboard.controller.fragments.DashboardFragment"};

	private AppDriver() {
	}

	/** Starts a fresh stand-in for each test (each test has its own application) and points the app at it. */
	public static synchronized BackendServer server() {
		Application app = RuntimeEnvironment.getApplication();
		if (server == null || app != serverApplication) {
			if (server != null) {
				server.stop();
			}
			server = BackendServer.start();
			serverApplication = app;
			// as on a device without Google Play's advertising-id service: Facebook's install ping
			// then skips it, instead of waiting forever for it on a shared AsyncTask thread (enough
			// of those left by earlier tests stop every later AsyncTask, the offline card reads too)
			shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
			System.setProperty("api.base", server.baseUrl());
		}
		return server;
	}

	public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		server();
		forgetSingletonsOfAnEarlierTest();
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(activityClass)
				: Robolectric.buildActivity(activityClass, intent);
		T activity = controller.setup().get();
		settle();
		return activity;
	}

	/**
	 * Robolectric gives every test a new application and new files, but static singletons live on
	 * in the JVM: drop the ones that hold a database or the application of an earlier test.
	 */
	private static void forgetSingletonsOfAnEarlierTest() {
		Application app = RuntimeEnvironment.getApplication();
		if (app == lastApplication) {
			return;
		}
		lastApplication = app;
		for (String name : SINGLETONS) {
			try {
				Class<?> cls = Class.forName(name);
				for (Field field : cls.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == cls) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper run until the requests in flight have been answered. */
	public static void settle() {
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper();
			sleep(30);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Pays for the product by Razorpay in the app's checkout, the stand-in set to paid for this payment alone. */
	public static CreateOrderActivity payFor(int productId, String paymentId) {
		PurchaseRoutes.paidForTests = true;
		try {
			CreateOrderActivity buy = start(CreateOrderActivity.class, new Intent().putExtra("productId", productId).putExtra("paymentOption", 2));
			buy.onPaymentSuccess(paymentId);
			assertTrue(waitFor(buy::isFinishing));
			return buy;
		} finally {
			PurchaseRoutes.paidForTests = false;
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static boolean waitFor(Callable<Boolean> condition) {
		return waitFor(condition, 10000);
	}

	/** Runs the main looper until the condition holds, for at most the given time. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				if (condition.call()) {
					return true;
				}
			} catch (Exception ignored) {
				// not there yet
			}
			sleep(30);
		}
		return false;
	}

	/**
	 * Signs in on the login screen as a person would and follows the app to the screen it lands on
	 * (the main screen for a student of class VI to XII).
	 */
	public static Activity signIn(String email, String password) {
		Activity login = start(com.quavodor.school.modules.app_init_auth.controller.NewLoginActivity.class,
				new Intent().putExtra("flow_type", 0));
		((EditText) login.findViewById(R.id.etLoginId)).setText(email);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.buttonLogin).performClick();
		return followUntil(login, com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity.class);
	}

	/** Follows the screens the app opens, one after another, until one of the given class opens. */
	public static Activity followUntil(Activity from, Class<? extends Activity> target) {
		Activity screen = from;
		for (int i = 0; i < 5 && screen.getClass() != target; i++) {
			final Activity current = screen;
			if (!waitFor(() -> shadowOf(current).peekNextStartedActivity() != null)) {
				return screen;
			}
			screen = follow(screen);
		}
		return screen;
	}

	/** Starts the screen that the given one opened last, or returns null when it opened none. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = Shadows.shadowOf(from.getApplication()).getNextStartedActivity();
		}
		if (next == null || next.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return start(cls, next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts a person sees on the screen, top to bottom. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
			if (text != null && text.toString().trim().length() > 0) {
				out.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
