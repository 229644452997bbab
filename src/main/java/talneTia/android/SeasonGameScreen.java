/*
 * Shows season standings for the logged-in user. onCreate sends the session key as XML on a worker
 * thread, and implementRule reads the reply. On success it builds Player objects from the player
 * elements, sorts them by ranking and posts AddTableRows to fill the table. Otherwise it sets
 * inform, and the worker posts that as a message.
 */
package talneTia.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public class SeasonGameScreen extends BaseActivity  {

	/**
	 * Filled on the worker thread by implementRule and rendered on the UI thread by the runnable
	 * it posts.
	 */
	private Player[] players;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.season_standings_screen);
	
	
		
		// The session key is read once here, so UserSession must already be initialised by a
		// login.
		final String content = String
		.format("<request><sessionkey>%s</sessionkey></request>",
		UserSession.getInstance().getSessionKey());

		// The standings load off the main thread; the rows and the message are posted back.
		Thread workerThread = new Thread(new Runnable() {
			public void run() {
				String xmlResult = CallService(content);
				
				Document doc = XmlUtil.XMLfromString(xmlResult);
				
				// On success implementRule has already posted the table rows, so only a nonzero
				// code needs handling here.
				int returnCode = implementRule(doc);
				if (returnCode != 0) {
					// errors
					runOnUiThread(new Runnable() {
						public void run() {
							Utilities.InformMessage(getApplicationContext(), inform);
						}
					});
				}
			}
		});
		workerThread.start();
		}

		private String CallService(String content) {
			String result = null;

			try {
				String regUrl = getString(R.string.str_GetSeasonLeaderUrl);

				RestClient client = new RestClient(regUrl);
				client.AddParam("xmlcontent", content);

				client.Execute(RequestMethod.POST);
				result = client.getResponse();
				
			} catch (Exception ex) {
				// The exception's message is returned as if it were reply text and goes on to the
				// parser.
				result = ex.getMessage();
				
			}

			return result;
		}

		private int implementRule(Document doc) {
			String errorCode = getString(R.string.str_errorCode);
			String error = getString(R.string.str_error);
			String status = getString(R.string.str_success);

			// Starts at 400 and becomes 0 only when the success element exists.
			int returnCode = 400;

			// no reply, or not XML
			if (doc == null) {
				inform = getString(R.string.str_connectionIssues);
				return returnCode;
			}

			NodeList successTag = doc.getElementsByTagName(status);
			
			if (successTag != null && successTag.getLength() > 0) {
				inform = "OK";
				returnCode = 0;
				
				NodeList playerListElements = doc.getElementsByTagName(getString(R.string.str_player));
				int numberOfPlayers = playerListElements.getLength();
				
				players = new Player[numberOfPlayers];
				for(int i =0;i< numberOfPlayers;i++){
					players[i] = new Player();
					
					players[i].PlayerName = XmlUtil.getValue((Element)playerListElements.item(i),getString(R.string.str_username));
					// Each player element must carry numeric ranking and score text, since
					// parseInt and parseDouble are not guarded here.
					players[i].ranking = Integer.parseInt(XmlUtil.getValue((Element)playerListElements.item(i), getString(R.string.str_ranking)));
					players[i].score = Double.parseDouble(XmlUtil.getValue((Element)playerListElements.item(i), getString(R.string.str_score)));
				}
				
				Arrays.sort(players, new Comparator<Player>() {

					@Override
					public int compare(Player object1, Player object2) {
						// Subtraction orders ascending. For example, ranks 3 and 1 give 2, so rank
						// 1 sorts first.
						return object1.ranking - object2.ranking;
					}
				});
			
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						AddTableRows(players);
						
					}
				});
				
			} else {
				NodeList errorCodeTags = doc
						.getElementsByTagName(errorCode);
				// A missing or non-numeric code keeps 400: the failure still shows.
				try {
					returnCode = Integer
							.parseInt(XmlUtil.getElementValue(errorCodeTags
									.item(0)));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				inform = XmlUtil
						.getElementValue(doc
								.getElementsByTagName(error).item(0));
			}

			return returnCode;
		}
		
		private void AddTableRows(Player [] players){
			TableLayout tl_Players = (TableLayout) findViewById(R.id.tl_Players);
			LayoutInflater inflater = getLayoutInflater();
			
			// Child 0 is kept, and every later row is removed before new rows are added, so a
			// repeated call replaces the rows instead of appending.
			if(tl_Players.getChildCount()>1)
			{
				tl_Players.removeViews(1,  tl_Players.getChildCount()-1);
			}
			for(int i=0;i<players.length;i++){
				TableRow row = (TableRow)inflater.inflate(R.layout.table_row_season_standing, tl_Players, false);
				
				TextView tv_ranking = (TextView) row.findViewById(R.id.tv_ranking);
				tv_ranking.setText(String.valueOf(players[i].ranking));
				
				TextView tv_userName = (TextView) row.findViewById(R.id.tv_username);
				tv_userName.setText(players[i].PlayerName);
				
				// A case-insensitive match against the session's user name bolds the current
				// user's row.
				if(players[i].PlayerName.toUpperCase().contentEquals(UserSession.getInstance().getUserName().toUpperCase()))
				{
					tv_userName.setTypeface(Typeface.DEFAULT_BOLD);
				}
				
				TextView tv_score = (TextView) row.findViewById(R.id.tv_score);
				tv_score.setText(String.valueOf(players[i].score));
				
				tl_Players.addView(row);
			}
		}
		
		
		/**
		 * Opens PlayerListScreen using the application context.
		 */
		public void SelectPlayer(View view){
			Intent playerListScreen = new Intent(getApplicationContext(), PlayerListScreen.class);
       		startActivity(playerListScreen);
		}
		
}
