/*
 * Covers building, validating, storing and editing a five-player line-up on SelectGameScreen, plus
 * the standings menu that leads to line-up and result screens. Slots are filled through
 * pickPlayer, which opens the player list the slot started and feeds its result back to the
 * screen. Games are chosen from the chooser dialog the screen shows when it has no game. Stored
 * sheets are checked by reopening the screen with a game id extra and waiting for the slots to
 * load.
 */
package talneTia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;

import org.junit.Test;

public class LineUpTest extends ScreenTest {

	/**
	 * Slot buttons in screen order, so index 0 is the first pick.
	 */
	static final int[] SLOTS = { R.id.btn_player1, R.id.btn_player2, R.id.btn_player3, R.id.btn_player4,
			R.id.btn_player5 };

	/** The line-up screen as the main menu opens it. */
	static SelectGameScreen fromMainMenu() {
		// Going through the menu makes the started intent carry the header extra, which a bare
		// open would lack.
		MainScreen main = open(MainScreen.class);
		main.findViewById(R.id.button2).performClick();
		return open(SelectGameScreen.class, nextStarted());
	}

	/**
	 * An empty string leaves a field blank, which is how the tests reach each tie-breaker message.
	 */
	static void tieBreakers(Activity screen, String goals, String shots, String penalty) {
		((EditText) screen.findViewById(R.id.txtTotalGoals)).setText(goals);
		((EditText) screen.findViewById(R.id.txtTotalShotsOnGoal)).setText(shots);
		((EditText) screen.findViewById(R.id.txtTotalPenaltyMinutes)).setText(penalty);
	}

	@Test
	public void pickingALineUpStoresTheSheet() throws Exception {
		signIn("carol", "secret");
		SelectGameScreen screen = fromMainMenu();
		assertEquals("Your Player Picks", text(root(screen), R.id.txtHeader));
		tieBreakers(screen, "1", "2", "3");
		// The second game has no sheet, so choosing it clears the tie-breakers typed before it, as
		// the empty total goals field shows.
		shadowOf(chooser()).clickOnItem(1);
		untilToast("There is no scoring sheet for this game yet.");
		assertEquals("", text(root(screen), R.id.txtTotalGoals));
		assertEquals("2027-01-24 Kings @ Sharks", text(root(screen), R.id.btn_selectOpponent));

		// Slot n gets list item 6 - n: slot 0 takes item 6 and slot 4 takes item 2, so the five
		// picks are distinct.
		for (int slot = 0; slot < 5; slot++)
			pickPlayer(screen, screen.findViewById(SLOTS[slot]), 6 - slot);
		assertEquals("Gary Grant", text(root(screen), R.id.btn_player1));
		assertEquals("Carl Carter", text(root(screen), R.id.btn_player5));
		tieBreakers(screen, "5", "61", "12");
		tap(root(screen), "Submit");
		untilToast("Your update is OK");
		assertTrue(screen.isFinishing());
		// The result code is what lets a caller such as LineUpScreen reload after an edit.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

		// Reopening with the stored game's id loads the saved picks and tie-breakers; until waits
		// because the load runs off the main thread.
		Intent edit = new Intent().putExtra(screen.getString(R.string.str_gameId), "105");
		SelectGameScreen reopened = open(SelectGameScreen.class, edit);
		until(() -> text(root(reopened), R.id.btn_player3).equals("Eric Evans"));
		assertEquals("Dan Doyle", text(root(reopened), R.id.btn_player4));
		assertEquals("61", text(root(reopened), R.id.txtTotalShotsOnGoal));
	}

	@Test
	public void submitChecksTheGameTheSlotsAndTheTieBreakers() throws Exception {
		// A fresh account has no stored sheets, so every check starts from empty fields.
		signIn(newAccount(), "secret");
		SelectGameScreen screen = fromMainMenu();
		// Dismissing the automatic chooser leaves no game selected.
		chooser().dismiss();
		tap(root(screen), "Submit");
		untilToast("Please select a game.");

		screen.findViewById(R.id.btn_selectOpponent).performClick();
		shadowOf(chooser()).clickOnItem(0);
		untilToast("There is no scoring sheet for this game yet.");
		tap(root(screen), "Submit");
		untilToast("Please select players in all five slots.");

		// Items 0, 1, 2, 3, 0 put the same player in slots 1 and 5, which reaches the duplicate
		// check once all five are filled.
		for (int slot = 0; slot < 5; slot++)
			pickPlayer(screen, screen.findViewById(SLOTS[slot]), slot == 4 ? 0 : slot);
		tap(root(screen), "Submit");
		untilToast("Selected players cannot duplicated. Please select again.");

		// Replacing slot 5 with item 4 makes all five distinct, so validation moves on to the
		// tie-breakers.
		pickPlayer(screen, screen.findViewById(SLOTS[4]), 4);
		tap(root(screen), "Submit");
		// The messages come in fixed order, total goals then shots then penalty minutes, and each
		// one stops the submit.
		untilToast("Please input value for Total Goals");
		tieBreakers(screen, "4", "", "");
		tap(root(screen), "Submit");
		untilToast("Please input value for Total Shots On Goal");
		tieBreakers(screen, "4", "50", "");
		tap(root(screen), "Submit");
		untilToast("Please input value for Total Penalty Minutes");
		assertTrue(!screen.isFinishing());
	}

	@Test
	public void switchingToAGameWithoutASheetClearsItsPicks() throws Exception {
		signIn("alice", "secret");
		// Opens directly on a game that already has a sheet, so the slots fill without a chooser.
		SelectGameScreen screen = open(SelectGameScreen.class, new Intent().putExtra("game_id", "104"));
		until(() -> text(root(screen), R.id.btn_player1).equals("Carl Carter"));
		screen.findViewById(R.id.btn_selectOpponent).performClick();
		shadowOf(chooser()).clickOnItem(1);
		untilToast("There is no scoring sheet for this game yet.");
		assertEquals("Select Player", text(root(screen), R.id.btn_player1));
		// Filling every tie-breaker isolates the slot check, so this toast shows the picks
		// themselves were cleared and not only their labels.
		tieBreakers(screen, "1", "2", "3");
		tap(root(screen), "Submit");
		untilToast("Please select players in all five slots.");
	}

	@Test
	public void upcomingLineUpsListThePicksAndReloadAfterAnEdit() throws Exception {
		signIn("alice", "secret");
		StandingResultScreen menu = open(StandingResultScreen.class);
		tap(root(menu), "Your Upcoming Line-Ups");
		LineUpScreen lineUps = open(LineUpScreen.class, nextStarted());
		shadowOf(chooser()).clickOnItem(0);
		TableLayout table = (TableLayout) lineUps.findViewById(R.id.tl_Players);
		// Six rows: a header, then one per slot, with cell(row, 0) as the rank and cell(row, 1) as
		// the player.
		until(() -> table.getChildCount() == 6);
		assertEquals("1", cell(table, 1, 0));
		assertEquals("Carl Carter", cell(table, 1, 1));
		assertEquals("Ben Brooks", cell(table, 5, 1));
		View edit = lineUps.findViewById(R.id.btn_edit);
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertTrue(edit.isEnabled());

		edit.performClick();
		Intent request = nextStarted();
		// The edit request carries the shown game's id, which SelectGameScreen uses to load that
		// sheet.
		assertEquals("104", request.getStringExtra(lineUps.getString(R.string.str_gameId)));
		// A copy keeps the request unchanged, because open calls setClass on the intent it gets
		// and receiveResult below must match the original.
		SelectGameScreen screen = open(SelectGameScreen.class, new Intent(request));
		until(() -> text(root(screen), R.id.btn_player5).equals("Ben Brooks"));
		assertEquals("2027-01-10 Sharks @ Kings", text(root(screen), R.id.btn_selectOpponent));
		pickPlayer(screen, screen.findViewById(SLOTS[4]), 3);
		tap(root(screen), "Submit");
		untilToast("Your update is OK");

		// Handing back the edit's result makes the list reload; slot 5 changes while the row count
		// stays at six.
		shadowOf(lineUps).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		until(() -> cell(table, 5, 1).equals("Dan Doyle"));
		assertEquals(6, table.getChildCount());
		assertEquals("Carl Carter", cell(table, 1, 1));
	}

	@Test
	public void theStandingsMenuNamesTheTeamAndOpensEachScreen() throws Exception {
		signIn("alice", "secret");
		StandingResultScreen menu = open(StandingResultScreen.class);
		// The own-team button label is built from the session's team name.
		assertEquals("Kings Results", text(root(menu), R.id.btn_OwnTeamResult));
		menu.findViewById(R.id.btn_OwnTeamResult).performClick();
		assertEquals(OfficialScoreScreen.class.getName(), nextScreen());
		String[] buttons = { "Your Upcoming Line-Ups", "Single Game Standings", "Monthly Standings",
				"Season Standings" };
		Class<?>[] screens = { LineUpScreen.class, SingleGameStandingScreen.class, MonthlyGameScreen.class,
				SeasonGameScreen.class };
		// buttons and screens are parallel arrays, and each tap must start the screen at the same
		// index.
		for (int i = 0; i < buttons.length; i++) {
			tap(root(menu), buttons[i]);
			assertEquals(screens[i].getName(), nextScreen());
		}
	}
}
