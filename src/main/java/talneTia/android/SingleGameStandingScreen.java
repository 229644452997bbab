/*
 * Lets the user pick one game and shows that game's player standings in a table. onCreate posts
 * the session key on a worker thread. On the UI thread, implementRule turns the reply into the
 * games array and a single-choice dialog builder. Picking an item relabels the select button and
 * calls LoadGameStanding with that game's id. That second request is also sent off the UI thread,
 * then implementGameStandingRule fills players sorted by ranking and passes them to AddTableRows.
 * A failure at either step leaves a message in the inherited inform field, which the caller passes
 * to Utilities.InformMessage.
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

import talneTia.android.models.Game;
import talneTia.android.models.Player;
import talneTia.android.network.RequestMethod;
import talneTia.android.network.RestClient;
import talneTia.android.network.XmlUtil;
import talneTia.android.util.Utilities;

public class SingleGameStandingScreen extends BaseActivity {
	/**
	 * Parsed game list reply: written by the worker thread, then read on the UI thread by the
	 * posted runnable.
	 */
	Document doc;
	/**
	 * Filled in reply order, parallel to the gameList shown in the dialog, so the dialog's item
	 * index picks the matching game here.
	 */
	Game[] games;
	/**
	 * Stays null until a game list reply succeeds; openStandingGame checks it to decide whether
	 * the chooser can be shown.
	 */
	AlertDialog.Builder builder;
	AlertDialog gamesDialog;
	/**
	 * Players of the most recently loaded game, sorted by ranking before they are displayed.
	 */
	Player[] players;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_game_standings_screen);
		Thread workerThread = new Thread(new Runnable() {
			public void run() {
				String content = String
						.format("<request><sessionkey>%s</sessionkey></request>",
								UserSession.getInstance().getSessionKey());
				// Blocking network call, kept on this worker thread so the UI thread stays
				// responsive while progressDialog is up.
				String xmlResult = CallService(content);
				doc = XmlUtil.XMLfromString(xmlResult);
				// Dialogs and views may only be touched on the UI thread, so the reply is handled
				// in a posted runnable.
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						if (implementRule(doc) == 0)
						{
							openStandingGame();
						}
						else
						{
							Utilities.InformMessage(getApplicationContext(), inform);
						}
					}
				});
			}
		});
		workerThread.start();
		// Shown right after the thread starts; the posted runnable dismisses it whether or not the
		// request succeeded.
		progressDialog.show();		
	}
	
	/**
	 * Reopens the game chooser. Before the first successful reply, builder is null and a notice is
	 * shown instead.
	 */
	public void btn_selectGame_onClick(View view)
	{
		openStandingGame();
	}
	private void openStandingGame() {
		if (builder != null)
		{
			// A fresh dialog is created from the builder on each open, so it always lists the
			// choices from the latest successful reply.
			gamesDialog = builder.create();
			gamesDialog.show();
		}
		else
		{
			Utilities.InformMessage(this.getApplicationContext(), "Not initial game.");
		}

	}
	/**
	 * Any exception is caught and its message is returned in place of the reply body, so the
	 * caller always gets text to parse.
	 */
	private String CallService(String content)
	{
		String result="";
		try {
			String regUrl = getString(R.string.str_GetGameListUrl);
			RestClient client = new RestClient(regUrl);
			client.AddParam("xmlcontent", content);
			client.Execute(RequestMethod.POST);
			result = client.getResponse();
		} catch (Exception ex) {
			result = ex.getMessage();
		}
		return result;
	}
	/**
	 * Returns 0 and builds the selection dialog when the response holds a status element.
	 * Otherwise it returns the parsed error code, or 400, and puts the error text in inform.
	 */
	private int implementRule(Document doc)
	{
		int returnCode = 0;
		
		String errorCode = getString(R.string.str_errorCode);
		String error = getString(R.string.str_error);
		String status = getString(R.string.str_status);
		
		// no reply, or not XML
		if (doc == null) {
			inform = getString(R.string.str_connectionIssues);
			return 400;
		}

		NodeList nl = doc.getElementsByTagName(status);
		if(null != nl && nl.getLength() > 0)
		{
			inform = "OK";
			
			// Each matching element is one game. gameList[i] holds its name for the dialog and
			// games[i] holds its id, e.g. dialog item 2 maps to games[2].
			nl = doc.getElementsByTagName(getString(R.string.str_games));
    		int numberOfGames = nl.getLength();
    		String[] gameList = new String[numberOfGames]; 
    		 games = new Game[numberOfGames]; 
    		for(int i = 0; i < numberOfGames; i++)
    		{
    			Game game = new Game();
    			game.Id = XmlUtil.getValue((Element)nl.item(i), getString(R.string.str_gameId));
    			game.TeamName = XmlUtil.getValue((Element)nl.item(i), getString(R.string.str_game));
    			gameList[i] = game.TeamName;
    			games[i] = game;
    		}
    		
    		
    		builder = new AlertDialog.Builder(this);
    		builder.setTitle("Select A Game");
    		// -1 means no item is preselected; choosing an item loads that game's standings.
    		builder.setSingleChoiceItems(gameList, -1, new DialogInterface.OnClickListener() {
    		    public void onClick(DialogInterface dialog, int item) {
    		        Button btn_selectGame = (Button) findViewById(R.id.btn_selectGame);
    		        btn_selectGame.setText(games[item].TeamName);
    		        dialog.dismiss();
    		        LoadGameStanding(games[item].Id);
    		    }
    		});
		}
		else
		{
			nl = doc.getElementsByTagName(errorCode);
			try {
				// Uses the text of the first error code element, e.g. text 401 returns 401 and
				// non-numeric text returns 400.
				returnCode = Integer.parseInt(XmlUtil.getElementValue(nl.item(0)));
			} catch (NumberFormatException ex) {
				returnCode = 400;
			}
			// The error text is kept in inform so the caller can show it.
			inform = XmlUtil.getElementValue(doc.getElementsByTagName(error).item(0));
		}
		
		return returnCode;
	}
	
	
	/**
	 * The request runs on a worker thread; the reply is read and the rows are built on the UI
	 * thread.
	 */
	private void LoadGameStanding(String selectedGameId)
	{
		// The chosen game's id goes into the request body next to the session key.
		final String content = String
				.format("<request><sessionkey>%s</sessionkey><game_id>%s</game_id></request>",
						UserSession.getInstance().getSessionKey(), selectedGameId);
		Thread gameThread = new Thread(new Runnable() {
			public void run() {
				String xmlResult = CallGameStandingService(content);
				// A local final variable, so the UI runnable can read it and the game list kept in
				// the doc field is not overwritten.
				final Document doc = XmlUtil.XMLfromString(xmlResult);
				runOnUiThread(new Runnable() {
					public void run() {
						// Parsing runs on the UI thread because AddTableRows changes views. Only a
						// non-zero code shows a message; success just refreshes the table.
						int code = implementGameStandingRule(doc);
						if(code != 0)
						{
							Utilities.InformMessage(getApplicationContext(), inform);
						}
					}
				});
			}
		});
		gameThread.start();
	}

	private String CallGameStandingService(String content)
	{
		String result="";
		try {
			String regUrl = getString(R.string.str_GetRealScorzStandingsUrl);
			RestClient client = new RestClient(regUrl);
			client.AddParam("xmlcontent", content);
			client.Execute(RequestMethod.POST);
			result = client.getResponse();
		} catch (Exception ex) {
			result = ex.getMessage();
		}
		return result;
	}
	private int implementGameStandingRule(Document doc)
	{
		int returnCode = 0;
		
		String errorCode = getString(R.string.str_errorCode);
		String error = getString(R.string.str_error);
		// Success here is marked by the str_success tag, not the str_status tag that implementRule
		// checks.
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
			
			nl = doc.getElementsByTagName(getString(R.string.str_player));
			int numberOfPlayer = nl.getLength();
			players = new Player[numberOfPlayer];
			for(int i = 0; i < numberOfPlayer; i++)
			{
				players[i] = new Player();
				players[i].PlayerName = XmlUtil.getValue((Element)nl.item(i), getString(R.string.str_username));
				// Each player element must hold a ranking text that Integer.parseInt accepts and a
				// score text that Double.parseDouble accepts.
				players[i].ranking = Integer.parseInt(XmlUtil.getValue((Element)nl.item(i), getString(R.string.str_ranking)));  
				players[i].score = Double.parseDouble(XmlUtil.getValue((Element)nl.item(i), getString(R.string.str_score)));
			}
			
			// Sorts ascending by ranking whatever the reply order, e.g. rankings 3, 1, 2 become
			// rows 1, 2, 3.
			Arrays.sort(players, new Comparator<Player>()
			        {
							@Override
							public int compare(Player object1, Player object2) {							
								return object1.ranking - object2.ranking;
							}	            
			        }
			    );
			AddTableRows(players);
		}
		else
		{
			nl = doc.getElementsByTagName(errorCode);
			// A missing or non-numeric error code is logged and gives 400, so LoadGameStanding
			// shows the message.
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

		// keep the header row, drop the rows of a previously loaded game
		if(tl_Players.getChildCount() >  1)
		{
			// With 5 children this removes the 4 rows from index 1 on, leaving only the header at
			// index 0.
			tl_Players.removeViews(1, tl_Players.getChildCount()-1);
		}
		
		for (int i = 0; i < players.length; i++)
		{
			TableRow row = (TableRow)inflater.inflate(R.layout.table_row_season_standing, tl_Players,false);

			TextView tv_ranking = (TextView)row.findViewById(R.id.tv_ranking);
			tv_ranking.setText(String.valueOf(players[i].ranking));
			
			TextView tv_userName = (TextView)  row.findViewById(R.id.tv_username);
			tv_userName.setText(players[i].PlayerName);
			// Both names are upper-cased before comparing, so alice and ALICE match and the
			// signed-in user's row is shown in bold.
			if(players[i].PlayerName.toUpperCase().contentEquals(UserSession.getInstance().getUserName().toUpperCase()))
			{
				tv_userName.setTypeface(Typeface.DEFAULT_BOLD);
			}
			TextView tv_score = (TextView)  row.findViewById(R.id.tv_score);
			tv_score.setText(String.valueOf(players[i].score));

			tl_Players.addView(row);
		}
	}
}
