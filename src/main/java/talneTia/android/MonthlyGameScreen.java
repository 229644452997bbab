/*
 * Shows a ranked table of players for a chosen month. A month picker opens as soon as the screen
 * starts and again from its button. Each choice sends the session key and a month number on a
 * worker thread. The reply is then parsed on the UI thread, where `implementRule` builds
 * `players`, sorts them and rebuilds the table rows.
 */
package talneTia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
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

import talneTia.android.models.Player;
import talneTia.android.network.RequestMethod;
import talneTia.android.network.RestClient;
import talneTia.android.network.XmlUtil;
import talneTia.android.util.Utilities;

public class MonthlyGameScreen extends BaseActivity {

	private Player[] players;

	/**
	 * Reloaded on each `openSelectMonth` call and read by the click listener to label the button.
	 */
	String[] months;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monthly_standing_screen);

		openSelectMonth();
	}

	public void btn_selectMonth_onClick(View view) {
		openSelectMonth();
	}

	private void openSelectMonth() {
		months = getResources().getStringArray(R.array.str_list_of_months);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select A Month");
		builder.setSingleChoiceItems(months, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						Button btn_selectMonth = (Button) findViewById(R.id.btn_selectMonth);
						btn_selectMonth.setText(months[item]);
						dialog.dismiss();

						// Converts the list position to the month number sent to the server; for
						// example, position 0 gives 10, position 2 gives 12, position 3 gives 1
						// and position 4 gives 2.
						int monthIndex;

						if (item > 2)
							monthIndex = item - 2;
						else
							monthIndex = item + 10;

						GetMonthlyStandingData(String.valueOf(monthIndex));
					}
				});
		AlertDialog monthDialog = builder.create();
		monthDialog.show();

	}

	/**
	 * The request runs on a worker thread; the reply is read and the rows are built on the UI
	 * thread.
	 */
	private void GetMonthlyStandingData(String month) {
		final String content = String
				.format("<request><sessionkey>%s</sessionkey><month>%s</month></request>",
						UserSession.getInstance().getSessionKey(), month);
		Thread workerThread = new Thread(new Runnable() {
			public void run() {
				final String xmlResult = CallService(content);
				// Parsing runs here rather than on the worker because `implementRule` adds views
				// to the table.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							Document doc = XmlUtil.XMLfromString(xmlResult);
							int returnCode = implementRule(doc);

							if (returnCode != 0)
								Utilities.InformMessage(getApplicationContext(), inform);

						} catch (Exception err) {
							inform = err.getMessage();
							Utilities.InformMessage(getApplicationContext(), inform);
						}
					}
				});
			}
		});
		workerThread.start();

	}

	/**
	 * Posts the prepared body to the monthly standings URL; on failure it returns the exception
	 * message, which then reaches the parser like any reply.
	 */
	private String CallService(String content) {
		String result;
		try {
			String regUrl = getString(R.string.str_GetMonthlyStandingsUrl);
			RestClient client = new RestClient(regUrl);
			client.AddParam("xmlcontent", content);
			client.Execute(RequestMethod.POST);
			result = client.getResponse();
		} catch (Exception ex) {
			result = ex.getMessage();
		}

		return result;

	}

	private int implementRule(Document doc) {
		// Starts at 0 so a success reply returns 0; 400 marks a missing document or an unreadable
		// error code.
		int returnCode = 0;
		// Using TagName, get nodes where match
		String errorCode = getString(R.string.str_errorCode);
		String error = getString(R.string.str_error);
		// Success here is marked by the `str_success` element, not the `str_status` element that
		// the login and logout checks look for.
		String status = getString(R.string.str_success);

		// no reply, or not XML
		if (doc == null) {
			inform = getString(R.string.str_connectionIssues);
			return 400;
		}

		// check if request success
		NodeList successTag = doc.getElementsByTagName(status);
		if (successTag != null && successTag.getLength() > 0) {
			inform = "OK";

			NodeList playerListElements = doc
					.getElementsByTagName(getString(R.string.str_player));
			int numberOfPlayers = playerListElements.getLength();
			// `players` is replaced on every successful reply; with no player elements, the array
			// is empty and the table ends with no data rows.
			players = new Player[numberOfPlayers];

			for (int i = 0; i < numberOfPlayers; i++) {
				players[i] = new Player();

				players[i].PlayerName = XmlUtil
						.getValue(
								(Element) playerListElements.item(i),
								getString(R.string.str_username));

				players[i].ranking = Integer.parseInt(XmlUtil.getValue(
						(Element) playerListElements.item(i),
						getString(R.string.str_ranking)));

				players[i].Average = Double.parseDouble(XmlUtil.getValue(
						(Element) playerListElements.item(i),
						getString(R.string.str_avarage)));

			}

			// sort
			Arrays.sort(players, new Comparator<Player>() {
				@Override
				public int compare(Player object1, Player object2) {
					// Sorts by ascending ranking, so rank 1 comes before rank 3.
					return object1.ranking - object2.ranking;
				}
			});

			AddTableRows(players);

		} else {
			NodeList errorCodeTags = doc
					.getElementsByTagName(errorCode);
			try {
				returnCode = Integer.parseInt(XmlUtil
						.getElementValue(errorCodeTags.item(0)));
			} catch (Exception e) {
				// a missing or non-numeric code is still a failure
				returnCode = 400;
				e.printStackTrace();
			}

			inform = XmlUtil.getElementValue(doc
					.getElementsByTagName(error).item(0));
		}

		return returnCode;
	}

	/**
	 * Rebuilds the rows after the first child; the first child is kept.
	 */
	private void AddTableRows(Player[] players) {
		TableLayout tl_Players = (TableLayout) findViewById(R.id.tl_Players);
		LayoutInflater inflater = getLayoutInflater();

		// Example: with 5 children, `removeViews(1, 4)` leaves only child 0; with 1 child, nothing
		// is removed.
		if (tl_Players.getChildCount() > 1)
			tl_Players.removeViews(1, tl_Players.getChildCount() - 1);

		for (int i = 0; i < players.length; i++) {
			TableRow row = (TableRow) inflater.inflate(
					R.layout.table_row_season_standing, tl_Players, false);

			TextView tv_ranking = (TextView) row.findViewById(R.id.tv_ranking);
			tv_ranking.setText(String.valueOf(players[i].ranking));

			TextView tv_userName = (TextView) row.findViewById(R.id.tv_username);
			tv_userName.setText(players[i].PlayerName);

			// The row whose name matches the signed-in user, ignoring case, is shown in bold.
			if (players[i].PlayerName.toUpperCase().contentEquals(
					UserSession.getInstance().getUserName().toUpperCase()))
				tv_userName.setTypeface(Typeface.DEFAULT_BOLD);

			TextView tv_score = (TextView) row.findViewById(R.id.tv_score);
			tv_score.setText(String.valueOf(players[i].Average));

			tl_Players.addView(row);
		}
	}
	

}
