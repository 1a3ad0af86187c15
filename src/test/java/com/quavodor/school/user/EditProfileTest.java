/*
 * Drives the profile-editing screens against an in-process backend and checks each change in its
 * Store. Saves run asynchronously, so tests open screens through ProfileTest helpers, act on them,
 * and then wait for the stored field to change. The helpers read a user record under the store's
 * lock, send raw touches to buttons that act on touch rather than click, click views by their
 * visible text, and wait for toasts. Robolectric does not deliver activity results, so the tests
 * often start the called activity with the recorded intent and hand its result back.
 */
package com.quavodor.school.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.auth.LoginTest;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;
import com.quavodor.school.modules.app_init_auth.controller.NewPostAuthActivity;
import com.quavodor.school.modules.user.controller.AddYourSchoolActivity;
import com.quavodor.school.modules.user.controller.BoardDialogActivity;
import com.quavodor.school.modules.user.controller.EditProfileActivity;
import com.quavodor.school.modules.user.controller.GradeDialogActivity;
import com.quavodor.school.modules.user.controller.ImageCaptureActivity;
import com.quavodor.school.modules.user.controller.ImagePickerDialogActivity;
import com.quavodor.school.modules.user.controller.cropimage.CropImageActivity;
import com.quavodor.school.modules.user.controller.UpdateUserAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing my profile; Meera (1003) and Kabir (1004) are changed here, nobody else. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

	/**
	 * Locks the store while reading, so the read does not interleave with other code that
	 * synchronizes on the same store.
	 */
	static Store.User user(int uid) {
		Store store = AppDriver.server().store();
		synchronized (store) {
			return store.user(uid);
		}
	}

	/** A finger down and up on the view (buttons that act on touch). */
	static void touch(View v) {
		// Both events use t as their down time, and the up event comes 50 ms later. Point (1,1)
		// lies inside any view at least two pixels across, so a listener acting on touch sees a
		// full press.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static void click(Activity a, String text) {
		// Searches the activity's whole window for the view showing this text. A missing text
		// gives null and so a NullPointerException here.
		ProfileTest.viewWithText(a.getWindow().getDecorView(), text).performClick();
	}

	static boolean toast(String text) {
		// Toasts follow server replies, hence the wait. Only the latest toast is compared, so a
		// later toast hides an earlier one.
		return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void nameGenderBirthdaySchoolAndAddressAreSaved() {
		Activity main = ProfileTest.profileTab("meera@example.com");
		Activity edit = ProfileTest.open(main, R.id.rowEditProfile);
		assertEquals(EditProfileActivity.class, edit.getClass());
		assertTrue(AppDriver.texts(edit).containsAll(java.util.Arrays.asList("Meera", "Iyer", "CBSE - X", "Green Valley School")));

		((EditText) edit.findViewById(R.id.etFirstName)).setText("Mira");
		click(edit, "Save");
		assertTrue(toast("Profile updated successfully"));
		// The success toast comes after the save, so the store already holds the new name when it
		// is checked.
		assertEquals("Mira", user(1003).first_name);

		edit.findViewById(R.id.tvGender).performClick();
		// The gender dialog's girl image acts on touch, so it is touched rather than clicked. This
		// stores F and shows Girl.
		touch(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.girl_image));
		assertTrue(AppDriver.waitFor(() -> "F".equals(user(1003).gender)));
		assertEquals("Girl", ((TextView) edit.findViewById(R.id.tvGender)).getText().toString());

		edit.findViewById(R.id.tvDob).performClick();
		AppDriver.settle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 4 is May. The server stores 2010-05-20 and the
		// screen shows 20/5/2010.
		picker.updateDate(2010, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(() -> "2010-05-20".equals(user(1003).dob)));
		assertTrue(ProfileTest.shows(edit, "20/5/2010"));

		Activity school = ProfileTest.open(edit, R.id.tvSchool);
		assertEquals(AddYourSchoolActivity.class, school.getClass());
		((EditText) school.findViewById(R.id.etSchoolName)).setText("lake");
		((EditText) school.findViewById(R.id.etSection)).setText("C");
		click(school, "Search");
		assertTrue(ProfileTest.shows(school, "Lake View Public School"));
		ListView schools = school.findViewById(R.id.lvSchools);
		// Picking the first search result saves school 302 together with the section C typed
		// above.
		schools.performItemClick(schools.getChildAt(0), 0, 0);
		assertTrue(toast("Your school is saved"));
		assertEquals(302, user(1003).school_id);
		assertEquals("C", user(1003).section);

		Activity address = ProfileTest.open(edit, R.id.tvAddress);
		assertEquals(UpdateUserAddressActivity.class, address.getClass());
		((EditText) address.findViewById(R.id.etAddress)).setText("12 Park Street");
		((EditText) address.findViewById(R.id.etCity)).setText("Pune");
		((EditText) address.findViewById(R.id.etState)).setText("Maharashtra");
		((EditText) address.findViewById(R.id.etPinCode)).setText("411001");
		click(address, "Save");
		assertTrue(toast("Your address is saved"));
		assertTrue(address.isFinishing());
		// Reopening the edit screen shows that both the school and the address were kept.
		Activity again = ProfileTest.open(main, R.id.rowEditProfile);
		assertTrue(AppDriver.texts(again).containsAll(java.util.Arrays.asList("Lake View Public School", "12 Park Street")));
	}

	@Test
	public void aFacebookAccountCreatesItsPassword() throws Exception {
		// Signs in through the Facebook path as user 1007, whose Change Password dialog offers to
		// create a password.
		BottomTabParentActivity main = (BottomTabParentActivity) AppDriver.followUntil(LoginTest.facebookAnswers("neha@example.com"), BottomTabParentActivity.class);
		// Selects bottom tab 4, the tab where the rowEditProfile row is found.
		main.setBottomTabSelection(4);
		AppDriver.settle();
		click(ProfileTest.open(main, R.id.rowEditProfile), "Change Password");
		AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ProfileTest.viewWithText(create.getWindow().getDecorView(), "Create password") != null);
		((EditText) create.findViewById(R.id.create_password_edit_text_1)).setText("mysecret7");
		((EditText) create.findViewById(R.id.create_password_edit_text_2)).setText("mysecret7");
		touch(create.findViewById(R.id.btn_save));
		assertTrue(AppDriver.waitFor(() -> "mysecret7".equals(user(1007).password)));
	}

	@Test
	public void changingTheClassSavesItAndStartsAgain() {
		Activity main = ProfileTest.profileTab("kabir@example.com");
		Activity edit = ProfileTest.open(main, R.id.rowEditProfile);
		// The first board's grade list must be loaded before the board-grade dialog can offer
		// classes.
		assertTrue(AppDriver.waitFor(() -> QuavodorApplication.getInstance().getCurrentBoardList().get(0).getGradeList().size() > 0));
		edit.findViewById(R.id.tvBoardGrade).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.s_profileupdate_board).performClick();
		// Starts the board screen with its recorded intent, checks that it lists the boards, and
		// closes it without a choice.
		Activity boards = AppDriver.start(BoardDialogActivity.class, shadowOf(edit).getNextStartedActivityForResult().intent);
		assertTrue(AppDriver.texts(boards).containsAll(java.util.Arrays.asList("CBSE", "ICSE")));
		boards.finish();
		dialog.findViewById(R.id.s_profileupdate_class).performClick();
		Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
		Activity grades = AppDriver.start(GradeDialogActivity.class, request);
		ListView list = grades.findViewById(R.id.dialog_askandanswer_listview);
		// Holds the index of the row showing XI; it stays -1 if no row shows it, which the assert
		// below catches. If several rows match, the last one wins.
		int xi = -1;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppDriver.texts(grades).size() > 0 && ProfileTest.viewWithText(list.getChildAt(i), "XI") != null) {
				xi = i;
			}
		}
		assertTrue(xi >= 0);
		list.performItemClick(list.getChildAt(xi), xi, 0);
		assertTrue(grades.isFinishing());
		// Hands the grade screen's result to the edit screen, which then shows XI in the dialog.
		shadowOf(edit).receiveResult(request, shadowOf(grades).getResultCode(), shadowOf(grades).getResultIntent());
		assertEquals("XI", ((TextView) dialog.findViewById(R.id.s_profileupdate_class)).getText().toString());
		touch(dialog.findViewById(R.id.btn_save));
		// Saving sets grade_id to 11, while curriculum_id stays at 1.
		assertTrue(AppDriver.waitFor(() -> user(1004).grade_id == 11));
		assertEquals("the board stays", 1, user(1004).curriculum_id);
		AppDriver.settle();
		assertTrue(toast("Profile updated successfully"));
		// After a class change, the screen starts NewPostAuthActivity with REQUEST_TAG profile.
		Intent restart = shadowOf(edit).getNextStartedActivity();
		assertEquals(NewPostAuthActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals("profile", restart.getStringExtra("REQUEST_TAG"));
	}

	/** A 300x200 picture of one colour, as a camera or gallery app leaves it. */
	private static void writePhoto(java.io.File file, int color) throws java.io.IOException {
		// The image is filled with one colour and written as JPEG at quality 90;
		// try-with-resources closes the stream even if compress throws.
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Opens the crop screen, lets android-crop's own screen crop with Done, and hands its result back. */
	private static Activity cropped(Intent cropRequest) {
		Activity crop = AppDriver.start(CropImageActivity.class, cropRequest);
		// The app's crop screen starts the crop library's own activity. The test starts that
		// activity with the same intent, presses Done, and returns its result to the app's screen.
		Intent libraryRequest = shadowOf(crop).getNextStartedActivityForResult().intent;
		Activity library = AppDriver.start(com.soundcloud.android.crop.CropImageActivity.class, libraryRequest);
		// The Done button's id belongs to the library, so it is looked up by name at run time.
		library.findViewById(library.getResources().getIdentifier("btn_done", "id", library.getPackageName())).performClick();
		assertTrue(AppDriver.waitFor(library::isFinishing));
		shadowOf(crop).receiveResult(libraryRequest, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
		return crop;
	}

	@Test
	public void aSelfieIsCroppedAndUploaded() throws Exception {
		Activity main = ProfileTest.profileTab("kabir@example.com");
		Activity page = ProfileTest.next(ProfileTest.open(main, R.id.rowMyProfile));
		page.findViewById(R.id.ivProfilePic).performClick();
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		// Grants camera and storage permissions on the application, so the picker's permission
		// checks pass.
		shadowOf(page.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity picker = AppDriver.start(ImagePickerDialogActivity.class, pick);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.take_selfie_tv).performClick();
		Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(ImageCaptureActivity.class.getName(), camera.getComponent().getClassName());
		// no camera here: the picture is written where ImageCaptureActivity writes it
		java.io.File shot = new java.io.File(new java.io.File(picker.getExternalFilesDir(null), picker.getPackageName()), "image.png");
		writePhoto(shot, Color.BLUE);
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);

		Intent cropRequest = shadowOf(picker).getNextStartedActivityForResult().intent;
		Activity crop = cropped(cropRequest);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// Passing RESULT_OK back lets the picker finish with the path of a file ending in
		// _image.jpg.
		shadowOf(picker).receiveResult(cropRequest, Activity.RESULT_OK, null);
		assertTrue(AppDriver.waitFor(picker::isFinishing));
		String path = shadowOf(picker).getResultIntent().getStringExtra("path");
		assertTrue(path.endsWith("_image.jpg"));

		// Returning the picker's result to the profile page uploads the image. The store then
		// records a picture path containing /pictures/1004-.
		shadowOf(page).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertTrue(AppDriver.waitFor(() -> user(1004).picture != null));
		assertTrue(user(1004).picture.contains("/pictures/1004-"));
	}
	@Test
	public void aPhotoFromTheGalleryIsCroppedAndUploaded() throws Exception {
		Activity main = ProfileTest.profileTab("zoya@example.com");
		Activity page = ProfileTest.next(ProfileTest.open(main, R.id.rowMyProfile));
		page.findViewById(R.id.ivProfilePic).performClick();
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		shadowOf(page.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		Activity picker = AppDriver.start(ImagePickerDialogActivity.class, pick);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.your_photos_tv).performClick();
		Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// the gallery app hands back its own Uri whose _data column is the picture's file
		java.io.File file = new java.io.File(picker.getCacheDir(), "holiday.jpg");
		writePhoto(file, Color.RED);
		// The resolver returns the cursor below for this Uri, and the picker reads the picture's
		// file path from its _data column.
		android.net.Uri uri = android.net.Uri.parse("content://com.android.gallery3d.provider/picasa/item/7");
		shadowOf(picker.getContentResolver()).setCursor(uri, new org.robolectric.fakes.BaseCursor() {
			@Override public boolean moveToFirst() { return true; }
			@Override public int getColumnIndex(String column) { return "_data".equals(column) ? 0 : -1; }
			// Every column reads back as the file path, but only _data maps to an index.
			@Override public String getString(int column) { return file.getPath(); }
			@Override public void close() { }
		});
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));

		Intent cropRequest = shadowOf(picker).getNextStartedActivityForResult().intent;
		// The gallery file's path reaches the crop request unchanged under crop_img_path.
		assertEquals(file.getPath(), cropRequest.getStringExtra("crop_img_path"));
		Activity crop = cropped(cropRequest);
		// Here the crop screen's own result code is passed on, whereas the selfie test passes
		// RESULT_OK.
		shadowOf(picker).receiveResult(cropRequest, shadowOf(crop).getResultCode(), null);
		assertTrue(AppDriver.waitFor(picker::isFinishing));
		shadowOf(page).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertTrue(AppDriver.waitFor(() -> user(1005).picture != null));
		assertTrue(user(1005).picture.contains("/pictures/1005-"));
	}

	@Test
	public void theEmailIsVerifiedWithTheCodeSent() {
		Activity main = ProfileTest.profileTab("zoya@example.com");
		Activity edit = ProfileTest.open(main, R.id.rowEditProfile);
		// The email row is found by its tag, not by its text.
		edit.getWindow().getDecorView().findViewWithTag("email").performClick();
		assertTrue(AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.enter_code) != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ProfileTest.viewWithText(dialog.getWindow().getDecorView(),
				"A code was sent to zoya@example.com. Please enter the code to proceed.") != null);
		String code;
		// Reads the sent code under the same store lock that user takes.
		synchronized (AppDriver.server().store()) {
			code = backend.UserRoutes.codeSent(1005, "email");
		}
		((EditText) dialog.findViewById(R.id.enter_code)).setText(code);
		dialog.findViewById(R.id.proceed).performClick();
		assertTrue(AppDriver.waitFor(() -> user(1005).email_verified));
		assertTrue(AppDriver.waitFor(() -> !dialog.isShowing()));
		// The app's cached profile also records verification, as 1.
		assertEquals(1, QuavodorApplication.getInstance().getNewProfileData().getIsEmailVerified());
	}
}
