package com.quavodor.school;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the program in its host. Starts the manifest's launcher activity with the
 * application, follows each screen it opens and prints each screen's class and visible texts, with
 * a picture of it under target/screens. With -Dlogin=email:password it signs in on the login screen
 * first. Run by the README's start command (mvn test -Dtest=AppLauncher).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		AppDriver.server();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity screen = AppDriver.start(cls, launch);
		String login = System.getProperty("login", "");
		for (int i = 0; screen != null && i < 8; i++) {
			AppDriver.waitFor(() -> false, 1500);
			show(screen, i);
			if (!login.isEmpty() && screen.getClass().getSimpleName().equals("NewLoginActivity")) {
				String[] parts = login.split(":", 2);
				((EditText) screen.findViewById(R.id.etLoginId)).setText(parts[0]);
				((EditText) screen.findViewById(R.id.etPassword)).setText(parts[1]);
				screen.getClass().getMethod("login", View.class).invoke(screen, (View) null);
				login = "";
			}
			final Activity current = screen;
			AppDriver.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null, 10000);
			screen = AppDriver.follow(screen);
		}
	}

	private static void show(Activity screen, int index) throws Exception {
		System.out.println("== screen " + index + ": " + screen.getClass().getName());
		for (String text : AppDriver.texts(screen)) {
			System.out.println("   " + text);
		}
		View root = screen.getWindow().getDecorView();
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new android.graphics.Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, index + "-" + screen.getClass().getSimpleName() + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}
}
