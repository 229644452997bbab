/*
 * Fills the registration form field by field and submits it. The tests check the client-side
 * messages, the server's rejection of a taken name and the connection failures. They also check
 * that a new account can sign in afterwards. Date of birth is left to each test, set either
 * through the date picker or typed in directly.
 */
package talneTia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegistrationTest extends ScreenTest {

	/**
	 * Fills every field except date of birth, and derives the email from the user name so each
	 * account gets its own address.
	 */
	static RegistrationScreen form(String username, String password, String confirm) {
		RegistrationScreen screen = open(RegistrationScreen.class);
		set(screen, R.id.et_FirstName, "Nina");
		set(screen, R.id.et_LastName, "North");
		set(screen, R.id.et_UserName, username);
		set(screen, R.id.et_Password, password);
		set(screen, R.id.et_ConfirmPassWord, confirm);
		set(screen, R.id.et_Email, username + "@example.com");
		set(screen, R.id.et_MobileNumber, "5550199");
		return screen;
	}

	static void set(RegistrationScreen screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void submit(RegistrationScreen screen) {
		tap(root(screen), "Register");
	}

	@Test
	public void registeringWithADateFromThePickerLetsTheNewAccountSignIn() {
		String username = "nina" + System.nanoTime();
		RegistrationScreen screen = form(username, "pw1", "pw1");
		// Focusing the date field opens a DatePickerDialog, which the shadow reports as the latest
		// dialog.
		screen.findViewById(R.id.et_DateOfBirth).requestFocus();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here: month 2 is March, and the field shows it as 3, followed by
		// day and year with no zero padding.
		picker.updateDate(1990, 2, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> !picker.isShowing());
		assertEquals("3-7-1990", text(root(screen), R.id.et_DateOfBirth));

		submit(screen);
		// The success message sits in an alert dialog, which chooser returns as the latest one
		// showing.
		assertTrue(shadowOf(chooser()).getMessage().toString().contains("activation link"));

		login(username, "pw1").findViewById(R.id.btn_Login).performClick();
		assertEquals(MainScreen.class.getName(), nextScreen());
	}

	@Test
	public void eachBadFieldShowsItsMessage() {
		RegistrationScreen screen = form("", "pw", "pw");
		submit(screen);
		untilToast("Please enter detail to register.");

		screen = form("someone", "pw", "other");
		submit(screen);
		untilToast("Password doesn't match with confirm password.");

		screen = form("someone", "pw", "pw");
		set(screen, R.id.et_DateOfBirth, "1990-03-07");
		// A year-first date fails the client check, and the expected message keeps its leading
		// space.
		submit(screen);
		untilToast(" Please input a valid Date Of Birth field.");

		screen = form("alice", "pw", "pw");
		set(screen, R.id.et_DateOfBirth, "12-24-1980");
		// The month-day-year form passes locally, so the taken-name message can only come from the
		// server's reply.
		submit(screen);
		untilToast("The user name alice is taken.");
	}

	@Test
	public void aServerInTroubleShowsTheConnectionMessage() throws Exception {
		RegistrationScreen screen = form("someone", "pw", "pw");
		set(screen, R.id.et_DateOfBirth, "12-24-1980");
		// The form is valid, so each submit reaches the network and fails only through the trouble
		// set here.
		serverAnswers(null);
		submit(screen);
		untilToast(CONNECTION_ISSUES);
		serverAnswers(ERROR_PAGE);
		submit(screen);
		untilToast("");
		// The error page must not leave the progress dialog up.
		assertFalse(screen.progressDialog.isShowing());
	}
}
