/*
 * Opens the splash screen and checks that it starts the login screen no sooner than 1500 ms later
 * and then finishes itself. It then opens the login screen and checks that both buttons use the
 * loaded UserSession.Typeface.
 */
package talneTia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;

public class StartTest extends ScreenTest {

	@Test
	public void flashScreenOpensTheLoginScreenInTheLoadedFont() {
		FlashScreen flash = open(FlashScreen.class);
		long start = System.currentTimeMillis();
		assertEquals(LoginScreen.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(System.currentTimeMillis() - start >= 1500);
		assertTrue(flash.isFinishing());

		LoginScreen login = open(LoginScreen.class);
		// assertSame needs the very same Typeface object, not just an equal one.
		assertNotNull(UserSession.Typeface);
		assertSame(UserSession.Typeface, ((Button) login.findViewById(R.id.btn_Login)).getTypeface());
		assertSame(UserSession.Typeface, ((Button) login.findViewById(R.id.btn_Register)).getTypeface());
	}
}
