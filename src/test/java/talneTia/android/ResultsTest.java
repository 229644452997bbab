/*
 * Checks the result screens against the live server's data: the official score card for a chosen
 * game, your score card, team rosters, and single-game, monthly and season standings. Tables are
 * read through cell and rows. Their first rows are headings, so data starts at index 1 for
 * standings and at index 3 for score cards. Lists and choosers are awaited with until, because
 * every load posts back from a worker thread.
 */
package talneTia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;

public class ResultsTest extends ScreenTest {

	/**
	 * Shared with AccountScreensTest, whose logout with an ended session shows the same text.
	 */
	static final String SESSION_ENDED = "Your session has ended. Please sign in again.";

	/** The official score card as the standings menu opens it, once it asks for a game. */
	static OfficialScoreScreen officialScoreCard() {
		// Opened without a game, the card starts the game list at once, and callers take that
		// intent with nextStarted or pickGame.
		StandingResultScreen menu = open(StandingResultScreen.class);
		menu.findViewById(R.id.btn_OwnTeamResult).performClick();
		return open(OfficialScoreScreen.class, nextStarted());
	}

	/** Picks the game at the item of the team's list for the official score card. */
	static GameListScreen pickGame(OfficialScoreScreen card, int item) {
		return pickFromList(card, GameListScreen.class, R.id.lv_screens, item);
	}

	static TextView username(TableLayout table, int row) {
		// Each row holds the user name in a view with this id, and the bold check reads its
		// typeface.
		return (TextView) table.getChildAt(row).findViewById(R.id.tv_username);
	}

	/** Rows from the first as "ranking user value" lines. */
	static String rows(TableLayout table, int first, int count) {
		// For first 3 and count 2 this gives two lines, rows 3 and 4, each with columns 0 to 2
		// joined by single spaces.
		StringBuilder rows = new StringBuilder();
		for (int row = first; row < first + count; row++)
			rows.append(cell(table, row, 0)).append(' ').append(cell(table, row, 1)).append(' ')
					.append(cell(table, row, 2)).append('\n');
		return rows.toString();
	}

	@Test
	public void theOfficialScoreCardShowsTheGoalsOfTheChosenGame() throws Exception {
		signIn("alice", "secret");
		OfficialScoreScreen card = officialScoreCard();
		GameListScreen games = pickGame(card, 0);
		assertEquals("Kings Schedule & Results", text(root(games), R.id.textView1));
		assertEquals(5, ((ListView) games.findViewById(R.id.lv_screens)).getAdapter().getCount());
		TableLayout goals = (TableLayout) card.findViewById(R.id.tl_goals);
		// Seven children: three leading rows, three goal rows, and the row holding the
		// your-score-card button.
		until(() -> goals.getChildCount() == 7);
		assertEquals("1 Adam Archer Ben Brooks\n2 Hank Hill Ivan Irving\n3 Dan Doyle Adam Archer\n",
				rows(goals, 3, 3));
		// Column 3 holds the second assist of the first goal.
		assertEquals("Carl Carter", cell(goals, 3, 3));
		assertNotNull(goals.getChildAt(6).findViewById(R.id.btn_yourScoreCard));

		card.findViewById(R.id.btn_selectGame).performClick();
		// Picking a second time hands the list screen the earlier XML, so the list is not fetched
		// again.
		GameListScreen cached = pickGame(card, 1);
		assertEquals(games.gameListXml, cached.getIntent().getStringExtra(card.getString(R.string.str_gamelistXml)));
		until(() -> goals.getChildCount() == 6);
		// Six children here for two goals; an empty assist cell still adds its separating space,
		// hence the trailing space.
		assertEquals("1 Ben Brooks Eric Evans\n2 Fred Fox \n", rows(goals, 3, 2));
		// The select button's label changes to the chosen game's text.
		assertEquals("2026-11-02 Kings @ Sharks", text(root(card), R.id.btn_selectGame));
	}

	@Test
	public void aScoreCardOpenedForAGameLeadsToYourScoreCard() throws Exception {
		signIn("alice", "secret");
		// A game_id extra skips the game list and loads that game's goals directly.
		OfficialScoreScreen card = open(OfficialScoreScreen.class, new Intent().putExtra("game_id", "101"));
		until(() -> ((TableLayout) card.findViewById(R.id.tl_goals)).getChildCount() == 7);
		card.findViewById(R.id.btn_yourScoreCard).performClick();
		assertEquals(YourScoreScreen.class.getName(), nextScreen());
	}

	@Test
	public void yourScoreCardShowsYourPicksTotalAndRanking() throws Exception {
		signIn("alice", "secret");
		OfficialScoreScreen card = officialScoreCard();
		// Consumes the game list request without answering it, so no game is selected.
		nextStarted();
		card.findViewById(R.id.btn_yourScoreCard).performClick();
		untilToast("Please select a game");

		card.findViewById(R.id.btn_selectGame).performClick();
		pickGame(card, 0);
		TableLayout goals = (TableLayout) card.findViewById(R.id.tl_goals);
		until(() -> goals.getChildCount() == 7);
		card.findViewById(R.id.btn_yourScoreCard).performClick();
		YourScoreScreen yours = open(YourScoreScreen.class, nextStarted());
		until(() -> text(root(yours), R.id.txt_Total).equals("5"));
		assertEquals("1", text(root(yours), R.id.txt_YourRanking));
		assertEquals("2026-10-14 Sharks @ Kings", text(root(yours), R.id.txtGame));
		TableLayout picks = (TableLayout) yours.findViewById(R.id.tl_Players);
		// Points of 2, 1, 1, 1 and 0 add up to the total of 5 checked above.
		assertEquals("1 Adam Archer 2.0\n2 Ben Brooks 1.0\n3 Carl Carter 1.0\n4 Dan Doyle 1.0\n5 Eric Evans 0.0\n",
				rows(picks, 3, 5));
		// Going back to the official card only finishes this screen.
		yours.findViewById(R.id.btn_officialScoreCard).performClick();
		assertTrue(yours.isFinishing());
	}

	@Test
	public void teamRosterButtonsOpenTheTeamsPlayers() throws Exception {
		signIn("alice", "secret");
		OfficialScoreScreen card = officialScoreCard();
		pickGame(card, 0);
		until(() -> ((TableLayout) card.findViewById(R.id.tl_goals)).getChildCount() == 7);
		card.findViewById(R.id.btn_yourScoreCard).performClick();
		YourScoreScreen yours = open(YourScoreScreen.class, nextStarted());
		tap(root(card), "Team Roster");
		Intent request = nextStarted();
		PlayerListScreen players = open(PlayerListScreen.class, new Intent(request));
		// The roster header is the team name from the session.
		assertEquals("Kings", text(root(players), R.id.txtHeader));
		ListView list = (ListView) players.findViewById(R.id.listView1);
		until(() -> list.getAdapter() != null);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("Adam Archer", list.getAdapter().getItem(0));
		assertEquals("Gary Grant", list.getAdapter().getItem(6));
		// Picking a player returns a result to the card, and the next roster request then carries
		// the players extra.
		shadowOf(list).performItemClick(2);
		shadowOf(card).receiveResult(request, shadowOf(players).getResultCode(), shadowOf(players).getResultIntent());
		tap(root(card), "Team Roster");
		assertNotNull(nextStarted().getStringExtra(card.getString(R.string.str_players)));

		tap(root(yours), "Team Roster");
		assertEquals(PlayerListScreen.class.getName(), nextScreen());
		// The season screen has its own roster button that opens the same list.
		tap(root(open(SeasonGameScreen.class)), "Team Roster");
		assertEquals(PlayerListScreen.class.getName(), nextScreen());

		// With the server unreachable, the roster cannot load and shows the connection message.
		serverAnswers(null);
		open(PlayerListScreen.class);
		untilToast(CONNECTION_ISSUES);
	}

	@Test
	public void singleGameStandingsRankTheSheetsOfTheChosenGame() throws Exception {
		signIn("alice", "secret");
		SingleGameStandingScreen screen = open(SingleGameStandingScreen.class);
		shadowOf(chooser()).clickOnItem(0);
		TableLayout table = (TableLayout) screen.findViewById(R.id.tl_Players);
		until(() -> table.getChildCount() == 4);
		// Higher totals rank first; the signed-in user's row is bold and the others are not.
		assertEquals("1 alice 5.0\n2 carol 3.0\n3 bob 2.0\n", rows(table, 1, 3));
		assertSame(Typeface.DEFAULT_BOLD, username(table, 1).getTypeface());
		assertNotSame(Typeface.DEFAULT_BOLD, username(table, 2).getTypeface());
		assertEquals("2026-10-14 Sharks @ Kings", text(root(screen), R.id.btn_selectGame));
	}

	@Test
	public void monthlyStandingsAverageTheChosenMonthsGames() throws Exception {
		signIn("alice", "secret");
		MonthlyGameScreen screen = open(MonthlyGameScreen.class);
		shadowOf(chooser()).clickOnItem(0);
		TableLayout table = (TableLayout) screen.findViewById(R.id.tl_Players);
		until(() -> table.getChildCount() == 4);
		assertEquals("1 alice 5.0\n2 carol 3.0\n3 bob 2.0\n", rows(table, 1, 3));

		screen.findViewById(R.id.btn_selectMonth).performClick();
		shadowOf(chooser()).clickOnItem(1);
		assertEquals("November", text(root(screen), R.id.btn_selectMonth));
		until(() -> cell(table, 1, 1).equals("bob"));
		assertEquals(4, table.getChildCount());
		// Equal averages share a rank, so two users at 3.0 are both ranked 2.
		assertEquals("1 bob 4.0\n2 alice 3.0\n2 carol 3.0\n", rows(table, 1, 3));
	}

	@Test
	public void seasonStandingsOpenOnTheSeasonTotals() throws Exception {
		signIn("alice", "secret");
		SeasonGameScreen screen = open(SeasonGameScreen.class);
		TableLayout table = (TableLayout) screen.findViewById(R.id.tl_Players);
		until(() -> table.getChildCount() == 4);
		// Season totals tie the same way, with two users at 6.0 both ranked 2.
		assertEquals("1 alice 8.0\n2 bob 6.0\n2 carol 6.0\n", rows(table, 1, 3));
	}

	@Test
	public void anEndedSessionShowsTheServersMessage() {
		// The server answers this session key with its ended-session message, which both screens
		// show unchanged.
		UserSession.Init("ended", "Kings", "alice");
		open(SeasonGameScreen.class);
		untilToast(SESSION_ENDED);
		open(SingleGameStandingScreen.class);
		untilToast(SESSION_ENDED);
	}

	@Test
	public void singleGameStandingsShowWhyTheGamesDoNotLoad() throws Exception {
		signIn("alice", "secret");
		serverAnswers(null);
		open(SingleGameStandingScreen.class);
		untilToast(CONNECTION_ISSUES);
		serverAnswers(ERROR_PAGE);
		open(SingleGameStandingScreen.class);
		// An error page yields a toast with empty text.
		untilToast("");
	}
}
