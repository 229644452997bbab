/*
 * Drives the phone-details, main menu, share and logout screens against the live game server, and
 * checks which screen each action starts. Tests sign in by posting to the server directly. Error
 * paths put the connection into trouble with serverAnswers, then reset troubled to reach the
 * server directly again. Tests that need a fresh account create one, so a phone choice stored by
 * an earlier run cannot change the outcome.
 */
package talneTia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;

public class AccountScreensTest extends ScreenTest {

	@Test
	public void phoneDetailsAreStoredAndTheMainScreenOpens() throws Exception {
		// A new account has no phone on file, and signIn only starts a session without routing to
		// any screen.
		String username = newAccount();
		signIn(username, "secret");
		UserInfoUpdateScreen screen = open(UserInfoUpdateScreen.class);
		((EditText) screen.findViewById(R.id.et_MobileNumber)).setText("5550123");
		((Spinner) screen.findViewById(R.id.spinnerCarrier)).setSelection(2);
		tap(root(screen), "Submit");
		assertEquals(MainScreen.class.getName(), nextScreen());
		assertTrue(screen.isFinishing());

		// with a phone on file, the next sign-in goes straight to the main screen
		login(username, "secret").findViewById(R.id.btn_Login).performClick();
		assertEquals(MainScreen.class.getName(), nextScreen());
	}

	@Test
	public void phoneDetailsNeedANumberOrTheNoPhoneBox() throws Exception {
		String username = newAccount();
		signIn(username, "secret");
		UserInfoUpdateScreen screen = open(UserInfoUpdateScreen.class);
		tap(root(screen), "Submit");
		// With neither a number nor the no-phone box checked, the screen refuses before sending
		// anything and stays open.
		untilToast("Please enter your information");
		assertFalse(screen.isFinishing());

		((CheckBox) screen.findViewById(R.id.chkNoPhone)).setChecked(true);
		// A dropped connection yields the connection message; the error page that follows yields a
		// toast with empty text and must also close the progress dialog.
		serverAnswers(null);
		tap(root(screen), "Submit");
		untilToast(CONNECTION_ISSUES);
		serverAnswers(ERROR_PAGE);
		tap(root(screen), "Submit");
		untilToast("");
		assertFalse(screen.progressDialog.isShowing());
		assertFalse(screen.isFinishing());

		// Clears trouble without another serverAnswers call, so requests go straight to the server
		// again.
		troubled = false;
		tap(root(screen), "Submit");
		assertEquals(MainScreen.class.getName(), nextScreen());
		// The no-phone choice counts as phone details, so a later sign-in skips the phone screen.
		login(username, "secret").findViewById(R.id.btn_Login).performClick();
		assertEquals(MainScreen.class.getName(), nextScreen());
	}

	@Test
	public void eachMainMenuButtonOpensItsScreen() throws Exception {
		signIn("alice", "secret");
		MainScreen main = open(MainScreen.class);
		// Each button starts one activity, and nextScreen consumes it, so the clicks are checked
		// one at a time in order.
		main.findViewById(R.id.button1).performClick();
		assertEquals(StandingResultScreen.class.getName(), nextScreen());
		main.findViewById(R.id.button2).performClick();
		Intent pick = nextStarted();
		assertEquals(SelectGameScreen.class.getName(), pick.getComponent().getClassName());
		// The header text travels as an extra whose key is the str_HeaderLabel resource string.
		assertEquals("Your Player Picks", pick.getStringExtra(main.getString(R.string.str_HeaderLabel)));
		main.findViewById(R.id.button4).performClick();
		assertEquals(ShareFriendsScreen.class.getName(), nextScreen());
		main.findViewById(R.id.button3).performClick();
		assertEquals(HowToPlayScreen.class.getName(), nextScreen());

		HowToPlayScreen howToPlay = open(HowToPlayScreen.class);
		assertTrue(find(root(howToPlay), howToPlay.getString(R.string.str_HowToPlay_Text)) != null);
		howToPlay.findViewById(R.id.btn_Back).performClick();
		assertTrue(howToPlay.isFinishing());
	}

	@Test
	public void sharingSendsTheAddressesAndCloses() throws Exception {
		signIn("alice", "secret");
		ShareFriendsScreen screen = open(ShareFriendsScreen.class);
		tap(root(screen), "Send");
		untilToast("Please enter at least one email address.");
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(R.id.et_email1)).setText("friend1@example.com");
		((EditText) screen.findViewById(R.id.et_email3)).setText("friend3@example.com");
		// Two addresses with an empty field between them are enough to pass the check.
		serverAnswers(null);
		tap(root(screen), "Send");
		untilToast(CONNECTION_ISSUES);
		assertFalse(screen.isFinishing());

		troubled = false;
		tap(root(screen), "Send");
		// The toast comes before the screen finishes, and until waits for the close on a later
		// looper turn.
		untilToast("Sent.");
		assertFalse(screen.isFinishing());
		until(screen::isFinishing);
	}

	@Test
	public void logOutEndsTheSessionOrSaysWhyItCanNot() throws Exception {
		// A session key the server treats as ended; each logout attempt below reports its own
		// outcome while the screen stays open.
		UserSession.Init("ended", "Kings", "alice");
		MainScreen main = open(MainScreen.class);
		main.findViewById(R.id.btn_Logout).performClick();
		untilToast(ResultsTest.SESSION_ENDED);
		serverAnswers(null);
		main.findViewById(R.id.btn_Logout).performClick();
		untilToast(CONNECTION_ISSUES);
		serverAnswers(ERROR_PAGE);
		main.findViewById(R.id.btn_Logout).performClick();
		untilToast("");
		assertFalse(main.progressDialog.isShowing());
		assertFalse(main.isFinishing());

		troubled = false;
		// Trouble is cleared before this because post also goes through the proxy selector.
		signIn("alice", "secret");
		String sessionKey = UserSession.getInstance().getSessionKey();
		main.findViewById(R.id.btn_Logout).performClick();
		until(main::isFinishing);
		// Sending the same key again after logout gets an error_code back, which shows the logout
		// ended the session on the server.
		assertEquals("401", post(R.string.str_LogOutUrl, "<request><sessionkey>" + sessionKey
				+ "</sessionkey></request>").getElementsByTagName("error_code").item(0).getTextContent());
	}
}
