/*
 * Walks the sign-up screens: login, board, grade, course, the form, and the main screen. pick and
 * position tap a list row by its visible text once the list shows it. signUpForm and fill open and
 * submit the form and are reused by the OTP tests. The remaining tests check field validation and
 * a taken email, an empty course step, and the country picker. The picker's result is handed back
 * to the form by hand.
 */
package com.quavodor.school.auth;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodor.school.AppDriver;
import com.quavodor.school.R;
import com.quavodor.school.modules.account.controller.PickCountryActivity;
import com.quavodor.school.modules.app_init_auth.controller.NewLoginActivity;
import com.quavodor.school.modules.app_init_auth.controller.SelectBoardActivity;
import com.quavodor.school.modules.app_init_auth.controller.SelectCourseActivity;
import com.quavodor.school.modules.app_init_auth.controller.SelectGradeActivity;
import com.quavodor.school.modules.app_init_auth.controller.SignUpActivity;
import com.quavodor.school.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.school.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.school.modules.dashboard.controller.activities.BottomTabParentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	/** Taps the row showing the text, once the list shows it. */
	static void pick(Activity screen, int listId, String text) {
		ListView list = screen.findViewById(listId);
		// The row text doubles as the assertion message, so a timeout names the missing row. The
		// wait covers adapters that fill after the screen opens.
		assertTrue(text, AppDriver.waitFor(() -> position(list, text) >= 0));
		int at = position(list, text);
		// The position is looked up again after the wait. The row view is built from the adapter
		// because it may not be laid out yet, and the click carries the adapter's own item id.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
	}

	private static int position(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		// A null adapter counts as not found instead of throwing, so waitFor keeps polling until
		// the list is bound.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Matches on String.valueOf of each item, so the item's toString must equal the shown
			// text; the first match wins.
			if (text.equals(String.valueOf(adapter.getItem(i)))) {
				return i;
			}
		}
		return -1;
	}

	/** The sign-up form as the course step opens it (CBSE, class X, course CBSE X). */
	static Activity signUpForm() {
		// These extras stand for what the course step passes on: board and grade ids are ints,
		// while the course id is a string.
		return AppDriver.start(SignUpActivity.class, new Intent().putExtra("flow_type", 0).putExtra("boardId", 1)
				.putExtra("boardName", "CBSE").putExtra("gradeId", 10).putExtra("gradeName", "X")
				.putExtra("courseId", "101").putExtra("courseName", "CBSE X"));
	}

	/**
	 * Sets all four fields and then taps sign-up once. An empty string leaves a field blank, as
	 * the tests do for sign-ups without a mobile number.
	 */
	static void fill(Activity form, String name, String email, String mobile, String password) {
		((EditText) form.findViewById(R.id.etName)).setText(name);
		((EditText) form.findViewById(R.id.etEmail)).setText(email);
		((EditText) form.findViewById(R.id.etMobile)).setText(mobile);
		((EditText) form.findViewById(R.id.etPassword)).setText(password);
		form.findViewById(R.id.buttonSignUp).performClick();
	}

	@Test
	public void signUpThroughBoardClassAndCourseEndsLoggedInOnTheMainScreen() {
		Activity login = AppDriver.start(NewLoginActivity.class, null);
		login.findViewById(R.id.buttonSignUp).performClick();
		Activity board = AppDriver.follow(login);
		assertEquals(SelectBoardActivity.class, board.getClass());
		pick(board, R.id.listView, "CBSE");
		Activity grade = AppDriver.follow(board);
		assertEquals(SelectGradeActivity.class, grade.getClass());
		pick(grade, R.id.listView, "X");
		Activity course = AppDriver.follow(grade);
		assertEquals(SelectCourseActivity.class, course.getClass());
		pick(course, R.id.listView, "CBSE X Foundation");
		Activity form = AppDriver.follow(course);
		// The form's summary joins the picked board, class and course names with commas.
		assertTrue(AppDriver.texts(form).contains("CBSE, class X, CBSE X Foundation"));

		String email = "meera" + System.nanoTime() + "@example.com";
		// No mobile number is given, so no OTP step comes between the form and the main screen.
		fill(form, "Meera Iyer", email, "", "secret456");
		// followUntil steps through any activities started in between until the main screen opens.
		Activity main = AppDriver.followUntil(form, BottomTabParentActivity.class);
		assertEquals(BottomTabParentActivity.class, main.getClass());
		NewProfileData profile = new AuthManager().getLoggedInUserProfile();
		assertEquals(email, profile.getEmail());
		// The ids match the picked rows: CBSE is board 1 and class X is grade 10.
		assertEquals(1, profile.getBoardId());
		assertEquals(10, profile.getGradeId());
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(main).contains("Physics")));
		Store store = AppDriver.server().store();
		synchronized (store) {
			// The picked course is stored as course_id 103, with the password as typed.
			assertTrue(store.users.stream().anyMatch(u -> email.equals(u.email) && "secret456".equals(u.password) && u.course_id == 103));
		}
	}

	@Test
	public void signUpRefusesBadFormsAndATakenEmail() {
		Activity form = signUpForm();
		TextInputLayout emailLayout = form.findViewById(R.id.tiLayoutEmail);
		TextInputLayout passwordLayout = form.findViewById(R.id.tiLayoutPassword);
		// Each bad field gets its error on its own TextInputLayout, and the name is checked with
		// the other fields valid. The later password has five characters, one short of the six
		// required.
		fill(form, "", "a@example.com", "", "secret456");
		assertEquals("Name can not be blank", ((TextInputLayout) form.findViewById(R.id.tiLayoutName)).getError());
		fill(form, "Meera", "meera.example.com", "", "secret456");
		assertEquals("Enter a valid Email Id", emailLayout.getError());
		fill(form, "Meera", "meera@example.com", "", "12345");
		assertEquals("Password must have at least 6 characters", passwordLayout.getError());
		AppDriver.settle();
		// No toast after the three refusals shows the form stopped them before any server reply.
		assertNull(ShadowToast.getTextOfLatestToast());

		fill(form, "Asha", "student@example.com", "", "secret456");
		assertTrue(AppDriver.waitFor(() -> "An account with this e-mail already exists".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(new AuthManager().getLoggedInUserProfile());
		// After the refusal nobody is logged in and no next screen was started.
		assertNull(shadowOf(form).getNextStartedActivity());

		// a class without courses: the course step says so
		Activity course = AppDriver.start(SelectCourseActivity.class, new Intent().putExtra("boardId", 2).putExtra("gradeId", 10));
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(course).contains("No course is available for this class yet.")));
	}

	/** The ISD code beside the mobile number: the current country's, or the one picked from the searchable list. */
	@Test
	public void pickACountryForTheMobileNumber() {
		Activity form = signUpForm();
		TextView isd = form.findViewById(R.id.tvIsd);
		// Before any pick, the label shows the current country's code.
		assertTrue(AppDriver.waitFor(() -> "+91".equals(isd.getText().toString())));

		isd.performClick();
		// The request is peeked before follow consumes it, keeping its intent for receiveResult
		// later.
		ShadowActivity.IntentForResult asked = shadowOf(form).peekNextStartedActivityForResult();
		Activity countries = AppDriver.follow(form);
		assertEquals(PickCountryActivity.class, countries.getClass());
		Toolbar toolbar = countries.findViewById(R.id.countryListToolbar);
		// Opens the search action first, because the search view's text field is its first child
		// only once it is expanded.
		toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
		ViewGroup search = countries.findViewById(R.id.search_view);
		((EditText) search.getChildAt(0)).setText("nep");
		ListView list = countries.findViewById(R.id.countriesListView);
		// Typing "nep" must narrow the list to a single country.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 1));
		pick(countries, R.id.countriesListView, "Nepal");
		assertTrue(countries.isFinishing());

		// Robolectric does not deliver activity results by itself, so the picker's result code and
		// intent are passed back to the form by hand.
		shadowOf(form).receiveResult(asked.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
		assertEquals("+977", isd.getText().toString());
	}
}
