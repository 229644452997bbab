/*
 * Signs in through LoginScreen against the live server and checks the route chosen. An account
 * with a phone on file goes to the main screen, and one without a phone goes to the phone-details
 * screen. Also covers the remember-me prefill, and the Facebook button, which creates an account
 * on first use and reuses it later.
 */
package talneTia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.facebook.android.Facebook;

import org.junit.Test;

public class LoginTest extends ScreenTest {

	@Test
	public void anAccountWithAPhoneOnFileReachesTheMainScreen() {
		login("alice", "secret").findViewById(R.id.btn_Login).performClick();
		assertEquals(MainScreen.class.getName(), nextScreen());
		// A successful login fills the shared session with the server's team name and the typed
		// user name.
		assertEquals("Kings", UserSession.getInstance().getTeamName());
		assertEquals("alice", UserSession.getInstance().getUserName());
	}

	@Test
	public void signInRoutesByPhoneAndShowsItsErrors() throws Exception {
		login(newAccount(), "secret").findViewById(R.id.btn_Login).performClick();
		assertEquals(UserInfoUpdateScreen.class.getName(), nextScreen());

		login("carol", "secret").findViewById(R.id.btn_Login).performClick();
		assertEquals(MainScreen.class.getName(), nextScreen());

		login("alice", "wrong").findViewById(R.id.btn_Login).performClick();
		untilToast("Wrong user name or password.");

		login("alice", "").findViewById(R.id.btn_Login).performClick();
		// An empty password gets its own message, separate from the server's wrong-password reply.
		untilToast("User Name and Password can not be empty");

		// Trouble is left on at the end, and the @After step clears it.
		serverAnswers(null);
		login("alice", "secret").findViewById(R.id.btn_Login).performClick();
		untilToast(CONNECTION_ISSUES);
	}

	@Test
	public void rememberMeFillsInTheNextLoginScreen() {
		LoginScreen first = login("alice", "secret");
		((CheckBox) first.findViewById(R.id.chkRemember)).setChecked(true);
		first.findViewById(R.id.btn_Login).performClick();
		// Consumes the main screen's intent, since only the stored credentials matter here.
		nextScreen();

		LoginScreen next = open(LoginScreen.class);
		assertEquals("alice", text(root(next), R.id.et_Username));
		assertEquals("secret", text(root(next), R.id.et_Password));
		assertTrue(((CheckBox) next.findViewById(R.id.chkRemember)).isChecked());
	}

	@Test
	public void aFirstFacebookSignInCreatesTheAccountAndOpensTheMainScreen() throws Exception {
		// nanoTime keeps the id unused, so the first tap must create a new account.
		String id = String.valueOf(System.nanoTime());
		Facebook.setAccount(id, "Fiona", "Frost", "fiona" + id + "@example.com");
		LoginScreen screen = open(LoginScreen.class);
		screen.findViewById(R.id.facebookLogin).performClick();
		assertEquals(MainScreen.class.getName(), nextScreen());
		assertTrue(screen.isFinishing());

		// the second sign-in finds the account by its Facebook id, the session works
		screen = open(LoginScreen.class);
		screen.findViewById(R.id.facebookLogin).performClick();
		assertEquals(MainScreen.class.getName(), nextScreen());
		assertEquals("Kings", UserSession.getInstance().getTeamName());
		// A still-valid session key makes the logout reply carry one status element.
		assertEquals(1, post(R.string.str_LogOutUrl, "<request><sessionkey>"
				+ UserSession.getInstance().getSessionKey() + "</sessionkey></request>").getElementsByTagName("status")
				.getLength());
	}
}
