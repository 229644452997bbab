/*
 * Base class for the Robolectric screen tests, which talk to a real game server on localhost port
 * 8086. Before each test it installs a ProxySelector that records any app request made on the main
 * thread. Once serverAnswers is called, the selector routes every request through a local
 * HttpServer that either drops it or answers with a 502. The helpers open activities, idle the
 * main looper until a condition holds, and walk the started intents, toasts, dialogs and view
 * trees. Tests sign in and register by posting to the server directly.
 */
package talneTia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;

import talneTia.android.network.RequestMethod;
import talneTia.android.network.RestClient;
import talneTia.android.network.XmlUtil;

/** Runs the app's screens in Robolectric against the game server's stand-in on port 8086. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	@BeforeClass
	public static void waitForServer() throws Exception {
		// Polls for up to about 30 seconds, 300 tries of 100 ms, until a socket to the server
		// connects.
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("localhost", 8086)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		fail("the game server's stand-in is not running on port 8086");
	}

	static final String CONNECTION_ISSUES = "The game server can not be reached. Please check your connection.";
	/** A proxy's error page: XML, but no reply of the game server. */
	static final String ERROR_PAGE = "<html><body><h1>502 Bad Gateway</h1></body></html>";

	static final ProxySelector DIRECT = ProxySelector.getDefault();
	/** The app's requests sent on the main thread, where the screen freezes until they end. */
	static final List<String> onMainThread = new ArrayList<>();
	/** Set while a test sends a request of its own. */
	static boolean ownRequest;
	/** Stands between the app and the game server once a test calls serverAnswers. */
	static HttpServer proxy;
	/**
	 * Volatile because the proxy selector and the HttpServer handler read these on threads other
	 * than the test's.
	 */
	static volatile boolean troubled;
	static volatile String troubleReply;

	@Before
	public void watchRequests() {
		// Captured here so select can tell the main thread from the app's worker threads.
		Thread main = Thread.currentThread();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// The test's own posts also run on the main thread, and they set ownRequest to
				// stay unrecorded.
				if (Thread.currentThread() == main && !ownRequest)
					onMainThread.add(uri.getPath());
				// When troubled, every connection uses the local server as its HTTP proxy,
				// including the test's own posts.
				return List.of(troubled ? new Proxy(Proxy.Type.HTTP, proxy.getAddress()) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@After
	public void noRequestOnTheMainThread() {
		// Restores the default and clears trouble before asserting, so a failure below cannot
		// carry either into the next test.
		ProxySelector.setDefault(DIRECT);
		troubled = false;
		// The list is copied and cleared before the assertion, so a failure still leaves it empty
		// for the next test.
		List<String> sent = new ArrayList<>(onMainThread);
		onMainThread.clear();
		assertEquals("requests sent on the main thread", List.of(), sent);
	}

	/** From now on every request of the app gets the reply; null: its connection drops unanswered. */
	static void serverAnswers(String reply) throws IOException {
		if (proxy == null) {
			// Port 0 picks a free port; the server is created once and reused by later calls.
			proxy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			proxy.createContext("/", exchange -> {
				// With a reply, the client sees a 502 and reads the body through its error stream;
				// without one, the exchange closes with no response at all.
				if (troubleReply != null) {
					byte[] body = troubleReply.getBytes(StandardCharsets.UTF_8);
					exchange.sendResponseHeaders(502, body.length);
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			});
			proxy.start();
		}
		// Later calls only swap the reply; trouble stays on until a test or @After clears
		// troubled.
		troubleReply = reply;
		troubled = true;
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent());
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Setting the class makes the component explicit and changes the intent passed in, so
		// callers pass a copy when the original must stay intact.
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		// setup drives the lifecycle through create, start and resume before the activity is
		// returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Idles the main looper, where the worker threads post, until the condition holds. */
	static void until(BooleanSupplier condition) {
		// Polls every 20 ms for up to 20 seconds; each round runs the main-looper tasks the worker
		// threads posted, then checks the condition.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity the app starts, once it has started one. */
	static Intent nextStarted() {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call yields a later start;
		// the one-element array carries it out of the lambda.
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Toasts that a test has seen shown. */
	static int toastsSeen;

	@Before
	public void noToastSeen() {
		toastsSeen = 0;
	}

	/** Waits for a new toast that shows the text. */
	static void untilToast(String text) {
		// A wait needs both a toast beyond the count already matched and the exact text, so an
		// earlier toast with the same text cannot satisfy a later wait.
		until(() -> ShadowToast.shownToastCount() > toastsSeen && text.equals(ShadowToast.getTextOfLatestToast()));
		// Records every toast shown so far, including any that were skipped.
		toastsSeen = ShadowToast.shownToastCount();
	}

	/** The chooser the screen shows, once it shows one. */
	static AlertDialog chooser() {
		until(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// ProgressDialog extends AlertDialog, so it is excluded explicitly to avoid matching a
			// loading dialog.
			return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps the view below root that shows the text. */
	static void tap(View root, String text) {
		View view = find(root, text);
		if (view == null)
			fail("nothing shows " + text);
		view.performClick();
	}

	static View find(View view, String text) {
		// Buttons are TextViews too; the search is depth-first and returns the first match in
		// child order.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static String nextScreen() {
		return nextStarted().getComponent().getClassName();
	}

	static View root(Activity screen) {
		return screen.getWindow().getDecorView();
	}

	/** The login screen with the user name and password typed in. */
	static LoginScreen login(String username, String password) {
		LoginScreen screen = open(LoginScreen.class);
		((EditText) screen.findViewById(R.id.et_Username)).setText(username);
		((EditText) screen.findViewById(R.id.et_Password)).setText(password);
		return screen;
	}

	/** Taps the slot, picks the player at the item of the team's list, and hands the pick back. */
	static void pickPlayer(Activity caller, View slot, int item) {
		slot.performClick();
		pickFromList(caller, PlayerListScreen.class, R.id.listView1, item);
	}

	/**
	 * Opens the list screen the caller started, taps the item once the list has loaded, and hands
	 * the result back to the caller.
	 */
	static <T extends Activity> T pickFromList(Activity caller, Class<T> screen, int listId, int item) {
		Intent request = nextStarted();
		// A copy keeps request unchanged for receiveResult, because open sets the class on the
		// intent it gets.
		T picker = open(screen, new Intent(request));
		ListView list = (ListView) picker.findViewById(listId);
		until(() -> list.getAdapter() != null);
		shadowOf(list).performItemClick(item);
		// receiveResult finds the caller's request by this intent and delivers the picker's result
		// code and data to the caller's onActivityResult.
		shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return picker;
	}

	static String cell(TableLayout table, int row, int column) {
		return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static Document post(int url, String request) throws Exception {
		RestClient client = new RestClient(RuntimeEnvironment.getApplication().getString(url));
		client.AddParam("xmlcontent", request);
		// Marks the request as the test's own for the proxy selector, and finally clears the mark
		// even when the request fails.
		ownRequest = true;
		try {
			client.Execute(RequestMethod.POST);
		} finally {
			ownRequest = false;
		}
		// Null when the reply is not XML.
		return XmlUtil.XMLfromString(client.getResponse());
	}

	/** Starts a session for the user, as the login screen does. */
	static void signIn(String username, String password) throws Exception {
		Document reply = post(R.string.str_AuthorizationUrl, "<request><username>" + username
				+ "</username><password>" + password + "</password></request>");
		// Missing elements become empty strings here and do not fail the call.
		UserSession.Init(XmlUtil.getValue(reply, "sessionkey"), XmlUtil.getValue(reply, "teamname"), username);
	}

	/** Registers an account of the first team with no phone on file; its password is "secret". */
	static String newAccount() throws Exception {
		// nanoTime makes the name unique, so reruns do not collide with existing accounts.
		String username = "user" + System.nanoTime();
		post(R.string.str_RegistrationUrl, "<request><username>" + username
				+ "</username><password>secret</password><confirm_password>secret</confirm_password>"
				+ "<email>" + username + "@example.com</email><team_id>1</team_id></request>");
		return username;
	}
}
