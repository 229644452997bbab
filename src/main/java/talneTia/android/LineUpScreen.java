/*
 * Lets the user pick an upcoming match and see its line-up. openSelectGame fetches upcoming
 * matches on a worker thread, and implementRule turns them into matches and a cached single-choice
 * dialog. Choosing an entry, or an OK result from SelectGameScreen, calls LoadGameStanding, which
 * posts the session key and game id to the scoring sheet URL. implementGameStandingRule runs on
 * the UI thread, shows the edit button only when the reply's editable value is "1", and fills the
 * table with players sorted by position.
 */
package talneTia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import talneTia.android.models.Match;
import talneTia.android.models.Player;
import talneTia.android.network.RequestMethod;
import talneTia.android.network.RestClient;
import talneTia.android.network.XmlUtil;
import talneTia.android.util.Utilities;

public class LineUpScreen extends BaseActivity {

	Button btn_edit;
	TextView textView4, textView5;
	/**
	 * Created from builder on the first successful load and shown again on later selections
	 * without a new request.
	 */
	AlertDialog gamesDialog;
	AlertDialog.Builder builder;
	Match[] matches;
	private String gameId;

	/**
	 * Request code that ties the SelectGameScreen result back to onActivityResult.
	 */
	private int EditGameCode = 100;
	/**
	 * Holds the last loaded line-up, replaced on each successful standing reply.
	 */
	Player[] players;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.your_upcoming_line_ups_screen);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_edit.setTypeface(this.font);

		textView4 = (TextView) findViewById(R.id.textView4);
		textView4.setTypeface(this.font);

		textView5 = (TextView) findViewById(R.id.textView5);
		textView5.setTypeface(this.font);

		
		// Stays disabled until a game is picked from the dialog or a standing load succeeds.
		btn_edit.setEnabled(false);
		
		openSelectGame();
	}

	public void btn_edit_onClick(View v) {
		// The tag is the game id set by LoadGameStanding, and the select button's text is the
		// chosen match detail.
		Button btn_edit = (Button) findViewById(R.id.btn_edit);
		Button btn_selectGame = (Button) findViewById(R.id.btn_selectGame);
		Intent selectedGameScreen = new Intent(getApplicationContext(),
				SelectGameScreen.class);
		selectedGameScreen.putExtra(getString(R.string.str_gameId),
				(String) btn_edit.getTag());
		selectedGameScreen.putExtra(getString(R.string.str_game),
				btn_selectGame.getText().toString());
		startActivityForResult(selectedGameScreen, EditGameCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// check if the request code is same as what is passed
		if ((requestCode == EditGameCode) && (resultCode == RESULT_OK)) {
			// Only the button text depends on finding the id in matches; the standing is reloaded
			// with whatever id came back, even null or empty.
			String gameId = data.getStringExtra(getString(R.string.str_gameId));
			if(gameId != null && gameId.length() > 0 && matches != null && matches.length > 0)
			{
				for(int i = 0; i < matches.length; i++)
				{
					if(gameId.equals(matches[i].Id))
					{
						Button btn_selectGame = (Button) findViewById(R.id.btn_selectGame);
						btn_selectGame.setText(matches[i].MatchDetail);
					}
				}
			}
			LoadGameStanding(gameId);
		}
	}

	public void btn_selectGame_onClick(View v) {
		openSelectGame();
	}

	private void openSelectGame() {

		this.progressDialog.setMessage("Loading Data...");
		this.progressDialog.show();

		// builder is set only after a successful fetch, so a failed load retries on the next call
		// while a successful one is never fetched again.
		if (builder == null) {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					String content = String
							.format("<request><sessionkey>%s</sessionkey></request>",
									UserSession.getInstance().getSessionKey());
					String xmlResult = CallService(content);

					// parse XML
					Document doc = XmlUtil.XMLfromString(xmlResult);
					if (implementRule(doc) == 0) {
						progressDialog.dismiss();

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Dialog creation is posted to the UI thread because this code
								// runs on the worker thread.
								gamesDialog = builder.create();
								gamesDialog.show();
							}
						});
					} else {
						progressDialog.dismiss();

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Utilities.InformMessage(getApplicationContext(),
										inform);
							}
						});
					}
				}
			});
			thread.start();
		} else {
			// Reuses the cached dialog without contacting the service.
			progressDialog.dismiss();
			gamesDialog.show();
		}
	}

	/**
	 * Same pattern as the standing call: it returns the response body, or the exception message on
	 * failure.
	 */
	private String CallService(String content) {
		String result;
		try {
			String regUrl = getString(R.string.str_GetUpcomingMatchesUrl);
			RestClient client = new RestClient(regUrl);
			client.AddParam("xmlcontent", content);
			client.Execute(RequestMethod.POST);
			result = client.getResponse();
		} catch (Exception e) {
			result = e.getMessage();
		}
		return result;
	}

	private int implementRule(Document doc) {
		int returnCode = 400;
		final String errorCode = getString(R.string.str_errorCode);
		final String error = getString(R.string.str_error);
		// Success here is the success tag, and matches come from match elements with id and
		// matchdetail children.
		final String status = getString(R.string.str_success);
		// no reply, or not XML
		if (doc == null) {
			inform = getString(R.string.str_connectionIssues);
			return returnCode;
		}
		NodeList successTag = doc.getElementsByTagName(status);
		if (successTag != null && successTag.getLength() > 0) {
			inform = "OK";
			NodeList gameListElements = doc
					.getElementsByTagName(getString(R.string.str_match));
			int numberOfGames = gameListElements.getLength();
			String[] gameList = new String[numberOfGames];
			matches = new Match[numberOfGames];
			for (int i = 0; i < numberOfGames; i++) {
				Match match = new Match();
				match.Id = XmlUtil.getValue((Element) gameListElements.item(i),
						getString(R.string.str_id));
				match.MatchDetail = XmlUtil.getValue(
						(Element) gameListElements.item(i),
						getString(R.string.str_matchdetail));
				gameList[i] = match.MatchDetail;
				matches[i] = match;
			}

			builder = new AlertDialog.Builder(this);
			builder.setTitle("Select A Game");
			// No item is preselected (-1); item is the index into gameList, which shares its order
			// with matches.
			builder.setSingleChoiceItems(gameList, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							Button btn_selectGame = (Button) findViewById(R.id.btn_selectGame);
							btn_selectGame.setText(matches[item].MatchDetail);
							Button btn_edit = (Button) findViewById(R.id.btn_edit);
							// Selecting a game enables edit before the standing load; a failed
							// load leaves it enabled.
							btn_edit.setEnabled(true);
							dialog.dismiss();
							LoadGameStanding(matches[item].Id);
						}
					});
			return 0;
		} else {
			NodeList errorCodeTags = doc.getElementsByTagName(errorCode);
			if (errorCodeTags != null && errorCodeTags.getLength() > 0) {
				try {
					// A non-numeric code, for example the text abc, yields 400.
					returnCode = Integer.parseInt(XmlUtil
							.getElementValue(errorCodeTags.item(0)));
				} catch (NumberFormatException ex) {
					returnCode = 400;
				}
				inform = XmlUtil.getElementValue(doc.getElementsByTagName(
						error).item(0));
			}
		}
		return returnCode;
	}

	/**
	 * The game id goes into the edit button's tag before the request, so the edit screen gets it
	 * even if loading fails. The request runs on a worker thread; the rows are built on the UI
	 * thread.
	 */
	private void LoadGameStanding(String selectedGameId) {
		final Button btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_edit.setTag(selectedGameId);
		final String content = String
				.format("<request><sessionkey>%s</sessionkey><game_id>%s</game_id></request>",
						UserSession.getInstance().getSessionKey(),
						selectedGameId);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String xmlResult = CallGameStandingService(content);

				// parse XML
				final Document doc = XmlUtil.XMLfromString(xmlResult);
				// The parse runs on the worker thread, but the rule is applied on the UI thread
				// because it changes views directly.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (implementGameStandingRule(doc) == 0) {
							btn_edit.setEnabled(true);
						} else {
							Utilities.InformMessage(getApplicationContext(), inform);
						}
					}
				});
			}
		});
		thread.start();
	}

	private String CallGameStandingService(String content) {
		String result;
		try {
			String regUrl = getString(R.string.str_GetScoringSheetsUrl);
			RestClient client = new RestClient(regUrl);
			client.AddParam("xmlcontent", content);
			client.Execute(RequestMethod.POST);
			result = client.getResponse();
		} catch (Exception e) {
			result = e.getMessage();
		}
		return result;
	}

	/**
	 * Called on the UI thread. It returns 0 after rebuilding the table; otherwise it returns the
	 * error code, with inform set for the toast.
	 */
	private int implementGameStandingRule(Document doc) {
		int returnCode = 400;
		String errorCode = getString(R.string.str_errorCode);
		String error = getString(R.string.str_error);
		String status = getString(R.string.str_success);
		// no reply, or not XML
		if (doc == null) {
			inform = getString(R.string.str_connectionIssues);
			return returnCode;
		}
		NodeList successTag = doc.getElementsByTagName(status);
		if (successTag != null && successTag.getLength() > 0) {
			inform = "OK";
			Button btn_edit = (Button) findViewById(R.id.btn_edit);
			// The editable value must read exactly 1 to show the button; any other text hides it
			// while keeping its layout space.
			btn_edit.setVisibility(XmlUtil
					.getValue(doc, getString(R.string.str_editable)).contentEquals("1")? View.VISIBLE : View.INVISIBLE);
			NodeList playerListElements = doc
					.getElementsByTagName(getString(R.string.str_selection));
			int numberOfPlayers = playerListElements.getLength();
			players = new Player[numberOfPlayers];
			for (int i = 0; i < numberOfPlayers; i++) {
				this.players[i] = new Player();
				this.players[i].PlayerName = XmlUtil
						.getValue((Element) playerListElements.item(i),
								getString(R.string.str_playerName));
				// Position is parsed as an integer so rows can be ordered numerically.
				this.players[i].Position = Integer.parseInt(XmlUtil.getValue(
						(Element) playerListElements.item(i),
						getString(R.string.str_position)));
			}
			Arrays.sort(players, new Comparator<Player>() {

				@Override
				public int compare(Player object1, Player object2) {
					// Sorts ascending by position: positions 3, 1, 2 come out as 1, 2, 3.
					return object1.Position - object2.Position;
				}
			});
			AddTableRows(players);
			return 0;
		} else {
			NodeList errorCodeTags = doc.getElementsByTagName(errorCode);
			if (errorCodeTags != null && errorCodeTags.getLength() > 0) {
				try {
					returnCode = Integer.parseInt(XmlUtil.getElementValue(errorCodeTags
							.item(0)));
				} catch (Exception ex) {
					returnCode = 400;
					ex.printStackTrace();
				}
				inform = XmlUtil.getElementValue(doc
						.getElementsByTagName(error).item(0));
			}
		}
		return returnCode;
	}

	private void AddTableRows(Player[] players) {
		TableLayout tl_Players = (TableLayout) findViewById(R.id.tl_Players);

		LayoutInflater inflater = getLayoutInflater();
		// Clears every row after index 0 and keeps the first child; for example, with 5 children
		// it removes the 4 at indexes 1 to 4.
		tl_Players.removeViewsInLayout(1, tl_Players.getChildCount() - 1);

		for (int i = 0; i < players.length; i++) {
			// Inflated with the table as parent for its layout params but attached only by
			// addView.
			TableRow row = (TableRow) inflater.inflate(
					R.layout.table_row_upcoming_line_ups, tl_Players, false);
			TextView tv_position = (TextView) row
					.findViewById(R.id.tv_position);

			tv_position.setText(String.valueOf(players[i].Position));
			TextView tv_playername = (TextView) row
					.findViewById(R.id.tv_playername);
			tv_playername.setText(players[i].PlayerName);
			tl_Players.addView(row);
		}
	}
}
