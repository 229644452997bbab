/*
 * Shows the team's games in a list and returns the tapped one to the launching activity. A worker
 * thread takes the game list XML from the intent extras, or posts the session key to the game list
 * URL when the extra is missing or empty. implementRule parses the reply and either fills matches
 * and the list adapter or sets inform for a toast. Picking a row puts the game id, its detail and
 * the whole XML into the result, so a later launch that passes the XML back skips the request.
 */
package talneTia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import talneTia.android.models.Match;
import talneTia.android.network.RequestMethod;
import talneTia.android.network.RestClient;
import talneTia.android.network.XmlUtil;
import talneTia.android.util.Utilities;

public class GameListScreen extends BaseActivity {

	TextView textView1;
	private ListView lvListOfGameScreen;
	protected String gameListXml;
	private String[] gameList;
	private String inform;
	/**
	 * Parallel to gameList by index, so a row position selects the match behind it.
	 */
	Match[] matches;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_of_game_screen);

		textView1 = (TextView) findViewById(R.id.textView1);
		textView1.setTypeface(this.font);
		textView1.setText(UserSession.getInstance().getTeamName()
				+ " Schedule & Results");
		lvListOfGameScreen = (ListView) findViewById(R.id.lv_screens);
		lvListOfGameScreen.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes matches directly because the adapter is built from gameList in
				// the same order.
				Intent resultIntent = new Intent();
				resultIntent.putExtra(getString(R.string.str_gameId),
						matches[position].Id);
				resultIntent.putExtra(getString(R.string.str_game),
						matches[position].MatchDetail);
				resultIntent.putExtra(getString(R.string.str_gamelistXml),
						gameListXml);				
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});

		// hitting service
		Thread workerThread = new Thread(new Runnable() {
			public void run() {
				// reuse the game list passed in, otherwise fetch it
				Bundle extras = getIntent().getExtras();
				if (extras != null)
					if (extras.containsKey(getString(R.string.str_gamelistXml))) {
						gameListXml = extras
								.getString(getString(R.string.str_gamelistXml));
					}				
				if (gameListXml == null || gameListXml.length() == 0) {
					String content = String
							.format("<request><sessionkey>%s</sessionkey></request>",
									UserSession.getInstance().getSessionKey());
					gameListXml = CallService(content);
				}
				Document doc = XmlUtil.XMLfromString(gameListXml);
				// Both branches dismiss the dialog from this worker thread; only the toast is
				// posted to the UI thread.
				if (implementRule(doc) == 0) {
					progressDialog.dismiss();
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
		workerThread.start();
		progressDialog.setMessage("Loading...");
		progressDialog.show();
	}

	/**
	 * Returns the raw response body. On any exception it returns the exception message instead,
	 * which then goes to the XML parser like a reply.
	 */
	private String CallService(String content) {
		String result;
		try {
			String regUrl = getString(R.string.str_GetGameListUrl);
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
		// 400 is the result whenever the reply is neither a success nor carries a parsable error
		// code.
		int returnCode = 400;
		final String errorCode = getString(R.string.str_errorCode);
		final String error = getString(R.string.str_error);
		final String status = getString(R.string.str_status);
		// no reply, or not XML
		if (doc == null) {
			inform = getString(R.string.str_connectionIssues);
			return returnCode;
		}
		NodeList successTag = doc.getElementsByTagName(status);
		if (successTag != null && successTag.getLength() > 0) {
			inform = "OK";
			NodeList gameListElements = doc
					.getElementsByTagName(getString(R.string.str_games));
			int numberOfGames = gameListElements.getLength();
			gameList = new String[numberOfGames];
			matches = new Match[numberOfGames];
			// Each game element yields one Match from its id and detail child values; with zero
			// games the list is simply empty.
			for (int i = 0; i < numberOfGames; i++) {
				Match match = new Match();
				match.Id = XmlUtil.getValue((Element) gameListElements.item(i),
						getString(R.string.str_gameId));
				match.MatchDetail = XmlUtil.getValue(
						(Element) gameListElements.item(i),
						getString(R.string.str_game));
				gameList[i] = match.MatchDetail;
				matches[i] = match;
			}
			// implementRule runs on the worker thread, so the adapter is set on the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					lvListOfGameScreen.setAdapter(new ArrayAdapter<String>(
							getApplicationContext(), R.layout.list_item,
							gameList));
				}
			});
			return 0;
		} else {
			NodeList errorCodeTags = doc.getElementsByTagName(errorCode);
			if (errorCodeTags != null && errorCodeTags.getLength() > 0) {
				try {
					// For example, an error code text of 401 gives 401; non-numeric text falls
					// back to 400.
					returnCode = Integer.parseInt(XmlUtil
							.getElementValue(errorCodeTags.item(0)));
				} catch (Exception ex) {
					returnCode = 400;
					ex.printStackTrace();
				}
				// Without an error code element, inform keeps its earlier value while 400 is still
				// returned.
				inform = XmlUtil.getElementValue(doc
						.getElementsByTagName(error).item(0));
			}
		}
		return returnCode;
	}
}
