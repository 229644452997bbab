/*
 * Shows a team's score card from XML passed in the launching intent, not fetched by this screen.
 * onCreate applies the inherited font to the labels, then a worker thread reads the XML and a game
 * title from the extras, parses the XML and calls implementRule. On success, implementRule builds
 * players in reply order and posts a UI update that sets the total, the ranking, the game title
 * and the table rows. On a non-zero code, onCreate posts the inform text as a message.
 */
package talneTia.android;

import android.content.Intent;
import android.graphics.Color;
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

public class YourScoreScreen extends BaseActivity {
	protected Document doc;
	TextView txt_YourRanking;
	TextView txt_Total;
	TextView textView12;
	TextView textView13;
	TextView txtGame;
	Button btn_officialScoreCard;
	/**
	 * Built on the worker thread by implementRule and read later on the UI thread inside the
	 * posted runnable.
	 */
	private Player[] players;
	String xmlContent;
	String game;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.your_score_card_screen);
		txtGame = (TextView) findViewById(R.id.txtGame);
			txtGame.setTypeface(font);
		btn_officialScoreCard = (Button) findViewById(R.id.btn_officialScoreCard);
			btn_officialScoreCard.setTypeface(font);
		
		txt_Total = (TextView) findViewById(R.id.txt_Total);
			txt_Total.setTypeface(font);
		
		txt_YourRanking = (TextView)  findViewById(R.id.txt_YourRanking);
			txt_YourRanking.setTypeface(font);
		textView12 = (TextView) findViewById(R.id.textView12);
			textView12.setTypeface(font);
		textView13 = (TextView) findViewById(R.id.textView13);
			textView13.setTypeface(font);
		Thread workerThread = new Thread(new Runnable() {
			public void run() {
				// Extras are read by keys from string resources: one holds the score card XML, the
				// other the game title.
				Bundle extras = getIntent().getExtras();
				if(extras != null){
					// Without extras, xmlContent stays null. If parsing then yields null,
					// implementRule puts the connection issue in inform.
					xmlContent = extras.getString(getString(R.string.str_xmlContent));
					game = extras.getString(getString(R.string.str_game));
				}
				
				doc = XmlUtil.XMLfromString(xmlContent);
				if (implementRule() != 0)
				{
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
	/**
	 * Posts the XML under the xmlcontent parameter to the team result URL and returns the reply,
	 * or the exception's message on failure.
	 */
	private String CallService(String content)
	{
		String result="";
		try {
			String regUrl = getString(R.string.str_GetTeamResultUrl);
			RestClient client = new RestClient(regUrl);
			client.AddParam("xmlcontent", content);
			client.Execute(RequestMethod.POST);
			result = client.getResponse();
		} catch (Exception ex) {
			result = ex.getMessage();
		}
		return result;
	}
	private int implementRule()
	{
		int returnCode = 0;
		
		String errorCode = getString(R.string.str_errorCode);
		String error = getString(R.string.str_error);
		// Success is marked by the str_success tag, as in the single-game standings screen.
		String status = getString(R.string.str_success);
		
		// no reply, or not XML
		if (doc == null) {
			inform = getString(R.string.str_connectionIssues);
			return 400;
		}

		NodeList nl = doc.getElementsByTagName(status);
		if(null != nl && nl.getLength() > 0)
		{
			inform = "OK";
			
			nl = doc.getElementsByTagName(getString(R.string.str_players));
    		int numberOfPlayers = nl.getLength();
    		
    		players = new Player[numberOfPlayers];
    		for(int i = 0; i < numberOfPlayers; i++)
    		{
    			players[i] = new Player();
    			players[i].PlayerName = XmlUtil.getValue((Element)nl.item(i), getString(R.string.str_playerName));
    			// Position is the 1-based order in the reply, e.g. the third element gets 3, so
    			// sorting by Position keeps the reply's order.
    			players[i].Position = i+1;
    			players[i].score = Double.parseDouble(XmlUtil.getValue((Element)nl.item(i), getString(R.string.str_points)));
    		}
    		Arrays.sort(players, new Comparator<Player>()
	        {
					@Override
					public int compare(Player object1, Player object2) {							
						return object1.Position - object2.Position;
					}	            
	        }
    		);
    		
    		// implementRule runs on the worker thread here, so every view update is posted to the
    		// UI thread.
    		runOnUiThread(new Runnable() {
				public void run() {
					// The total and the user's ranking are read from the document as a whole, not
					// from any player element.
					txt_Total.setText(XmlUtil.getValue(doc, getString(R.string.str_totalPoints)));
					txt_YourRanking.setText(XmlUtil.getValue(doc, getString(R.string.str_yourRanking)));
					AddTableRows(players);
					// The title label changes only when the game extra was present and non-empty.
					if(null != game && game.length()>0){
						txtGame.setText(game);
					}
				}
			});
		}
		else
		{
			nl = doc.getElementsByTagName(errorCode);
			// A missing or non-numeric error code is logged and gives 400, so onCreate shows the
			// message.
			try{
				returnCode = Integer.parseInt(XmlUtil.getElementValue(nl.item(0)));
			}
			catch (Exception ex)
			{
				returnCode = 400;
				ex.printStackTrace();
			}
			inform = XmlUtil.getElementValue(doc.getElementsByTagName(error).item(0));
		}
		
		return returnCode;
	}
	private void AddTableRows(Player[] players)
	{
		TableLayout tl_Players = (TableLayout) findViewById(R.id.tl_Players);
		LayoutInflater inflater = getLayoutInflater();

		// rows are inserted in reverse at index 3, so they end up in ascending order below the header rows
		for (int i = players.length-1; i >= 0; i--)
		{
			// Example with three players: i = 2 goes in at index 3, then i = 1 takes index 3 and
			// pushes it to 4, then i = 0 lands at 3, so the rows read 0, 1, 2. The table must
			// already have at least three children.
			TableRow row = (TableRow)inflater.inflate(R.layout.table_row_season_standing, tl_Players,false);

			TextView tv_ranking = (TextView)row.findViewById(R.id.tv_ranking);
			tv_ranking.setText(String.valueOf(players[i].Position));
			tv_ranking.setTextColor(Color.parseColor("#447385"));
			
			TextView tv_userName = (TextView)  row.findViewById(R.id.tv_username);
			tv_userName.setText(players[i].PlayerName);
			tv_userName.setTextColor(Color.parseColor("#447385"));
			
			TextView tv_score = (TextView)  row.findViewById(R.id.tv_score);
			tv_score.setText(String.valueOf(players[i].score));
			tv_score.setTextColor(Color.parseColor("#447385"));

			// Index 3 keeps the rows below the first three existing children of the table.
			tl_Players.addView(row, 3);
		}
	}
	/**
	 * Opens the player list with no extras.
	 */
	public void SelectPlayer(View btn_selectPlayer)
	{
		Intent playerListScreen = new Intent(getApplicationContext(), PlayerListScreen.class);
		  
		  startActivity(playerListScreen);
	}
	/**
	 * Closes this screen, returning to the activity that started it.
	 */
	public void btn_yourScoreCard_onClick(View btn_yourScoreCard)
	{
		 finish();
	}
}
