/*
 * Lets the user pick an upcoming match, fill five player slots and three tie-breaker totals, and
 * submit them as a scoring sheet. onCreate fetches upcoming matches on a worker thread, and
 * implementUpcomingMatchesRule builds the match list and the game dialog. A game id in the intent
 * extras loads that sheet at once; otherwise the dialog opens, and a choice calls
 * LoadDataAfterSelectGame, whose implementRule fills or clears the slots and totals. Slot buttons
 * open PlayerListScreen, and onActivityResult stores each pick. The doc and inform fields are
 * written on worker threads and read in UI runnables.
 */
package talneTia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import talneTia.android.models.Match;
import talneTia.android.models.Player;
import talneTia.android.network.RequestMethod;
import talneTia.android.network.RestClient;
import talneTia.android.network.XmlUtil;
import talneTia.android.util.Utilities;

public class SelectGameScreen extends BaseActivity {

	TextView textView3;
	// create a popup
	AlertDialog.Builder builder;
	AlertDialog gamesDialog;
	/**
	 * Filled in the same order as the dialog labels, so the index of the item the user taps also
	 * indexes this array.
	 */
	Match[] matches;
	String[] matchesLabels;
	/**
	 * Holds the most recent parsed response; each worker thread overwrites it before reading it.
	 */
	Document doc;
	View.OnFocusChangeListener focusChangeListener;
	/**
	 * Message set by the rule methods and the dialog check, and shown by the UI runnables that
	 * follow them.
	 */
	private String inform;
	Intent playerListScreen;
	/**
	 * Value PlayerListScreen returns under str_players; it is passed back to that screen as an
	 * extra each time it is opened.
	 */
	String playerListResult;
	/**
	 * Five slots where index = position - 1; submit requires every slot to hold a player with a
	 * non-empty Id.
	 */
	private Player[] players;
	/**
	 * Stays null until a game is loaded; submit refuses to send while it is null or empty.
	 */
	private String selectedGameId;

	ScrollView scrollView1;
	TextView txtTotalGoals;
	TextView txtTotalShotsOnGoal;
	TextView txtTotalPenaltyMinutes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Allocated before any load so onActivityResult and implementRule can write into any of
		// the five slots.
		players = new Player[5];
		setContentView(R.layout.select_game_screen);

		textView3 = (TextView) findViewById(R.id.textView3);
		textView3.setTypeface(font);

		progressDialog.setMessage("Loading Data....");

		scrollView1=(ScrollView) findViewById(R.id.scrollView1);
		TextView txtHeader = (TextView) findViewById(R.id.txtHeader);		
		// Default header; a str_HeaderLabel extra replaces it just below.
		txtHeader.setText(UserSession.getInstance().getTeamName() + " Scoring Sheet");		

		//find them, we'll use them later
		txtTotalGoals = (TextView) findViewById(R.id.txtTotalGoals);
		txtTotalShotsOnGoal = (TextView) findViewById(R.id.txtTotalShotsOnGoal);
		txtTotalPenaltyMinutes = (TextView) findViewById(R.id.txtTotalPenaltyMinutes);

		Bundle extras = getIntent().getExtras();
		if (extras != null){
			if (extras.containsKey(getString(R.string.str_HeaderLabel))){
				String headerLabel = extras.getString(getString(R.string.str_HeaderLabel));
				txtHeader.setText(headerLabel);
			}
		}

		Thread workerThread = new Thread(new Runnable() {
			public void run() {

				// The request body is the session key wrapped in a request element.
				String content = String.format("<request><sessionkey>%s</sessionkey></request>", UserSession.getInstance().getSessionKey());
				String xmlResult = callGetUpcomingMatchesService(content);
				doc = XmlUtil.XMLfromString(xmlResult);

				// A result of 0 means the reply held the success tag and the game-dialog builder
				// now exists.
				if (implementUpcomingMatchesRule(doc)==0)
				{
					runOnUiThread(new Runnable() {
						public void run() {

							// With extras, a str_gameId loads that game's sheet directly; without
							// extras, or without that key, the user chooses from the dialog.
							Bundle extras = getIntent().getExtras();
							if (extras != null){ //scoring sheet come from home screen

								if (extras.containsKey(getString(R.string.str_gameId))){ //gameId come from extras so we can load scoring sheet
									String gameId	= extras.getString(getString(R.string.str_gameId));	
									LoadDataAfterSelectGame(gameId);
								}
								else
									selectOpponent();   //not gameId, we let user choose a game from opponement list

								if (extras.containsKey(getString(R.string.str_game))){ //game too? then there a scoring sheet for this game.
									String game	= extras.getString(getString(R.string.str_game));
									Button btn_selectOpponent = (Button)findViewById(R.id.btn_selectOpponent);
									btn_selectOpponent.setText(game);
								}
							}
							else
								selectOpponent();

						}
					});
					// Dismissed from the worker thread once the UI runnable is queued, not after
					// it has run.
					progressDialog.dismiss();
				}
				else{
					// On failure inform holds the connection message or the server's error text,
					// shown below.
					progressDialog.dismiss();
					runOnUiThread(new Runnable(){

						public void run() {
							Utilities.InformMessage(getApplicationContext(), inform);							
						}

					});
				}	 
			}
		});

		workerThread.start();
		// The progress dialog is shown right after the worker starts and is dismissed by it.
		progressDialog.show();


	}	

	@Override
	public void btn_Back_onClick(View v){
		this.finish();
	}

	public void btn_submit_onClick (View v){

		// Checks run in this order: game, all five slots, duplicate ids, then each of the three
		// totals; the first failure shows a message and stops.
		if (selectedGameId == null || selectedGameId.length()==0)
		{
			Utilities.InformMessage(getApplicationContext(), "Please select a game.");
			return;
		}

		for (int i=0;i<this.players.length;i++) //validation
			if (players[i]==null || players[i].Id == null || players[i].Id.length() == 0){
				Utilities.InformMessage(getApplicationContext(), "Please select players in all five slots.");
				return;
			}

		// Safe to dereference every slot here because the loop above returned unless all five
		// slots hold a non-empty Id.
		if (HasSelectedDuplicatedPlayers()) {
			Utilities.InformMessage(getApplicationContext(), "Selected players cannot duplicated. Please select again.");
			return;
		}

		// Only emptiness is checked; the text is escaped with htmlEncode when it is inserted into
		// the XML.
		String totalGoals = this.txtTotalGoals.getText().toString();
		String totalShots = this.txtTotalShotsOnGoal.getText().toString();
		String totalPenalty = this.txtTotalPenaltyMinutes.getText().toString();
		if (totalGoals.length()==0){
			Utilities.InformMessage(getApplicationContext(), "Please input value for Total Goals");
			return;
		}
		if (totalShots.length()==0){
			Utilities.InformMessage(getApplicationContext(), "Please input value for Total Shots On Goal");
			return;
		}
		if (totalPenalty.length()==0){
			Utilities.InformMessage(getApplicationContext(), "Please input value for Total Penalty Minutes");
			return;
		}


		StringBuilder selectionBuilder = new StringBuilder();
		selectionBuilder.append("<player_selection>");
		// Slots are written in index order, so the selection for position 1 comes first.
		for(int i = 0; i < this.players.length; i++)//selections
			if (this.players[i]!=null)
				selectionBuilder.append(String.format("<selection><position>%s</position><player_id>%s</player_id></selection>", this.players[i].Position, this.players[i].Id));
		selectionBuilder.append("</player_selection>");//selections

		selectionBuilder.append(String.format("<tie_breakers><total_goals>%s</total_goals><shots_on_goal>%s</shots_on_goal><penalty_mins>%s</penalty_mins></tie_breakers>", 
				TextUtils.htmlEncode(totalGoals), TextUtils.htmlEncode(totalShots), TextUtils.htmlEncode(totalPenalty)));

		// Produces request, then sessionkey, game_id, player_selection and tie_breakers, all
		// inside one request element posted as xmlcontent.
		String submitData = String.format("<request><sessionkey>%s</sessionkey><game_id>%s</game_id>%s</request>", UserSession.getInstance().getSessionKey(), selectedGameId, selectionBuilder.toString());
		implementEditScoreSheet(submitData);

	}

	/**
	 * Compares every pair once, 10 comparisons for five slots; with ids "7","3","9","3","1" the
	 * pair i=1, j=3 matches and it returns true. Expects every slot and Id to be non-null, as
	 * btn_submit_onClick checks first.
	 */
	private boolean HasSelectedDuplicatedPlayers() {
		int n = players.length;
		for (int i=0;i<n;i++)
			for (int j=i+1;j<n;j++)
				if (players[i].Id.contentEquals(players[j].Id))
					return true;
		return false;
	}

	/**
	 * Whatever the outcome, the message is shown, the game id is returned with RESULT_OK, and the
	 * screen closes. The request runs on a worker thread; the screen closes on the UI thread.
	 */
	private void implementEditScoreSheet(final String submitData) {
		Log.i("SubmitEditScoreSheetData", submitData);

		Thread submitThread = new Thread(new Runnable() {
			public void run() {
				String xmlResult = callEditScoringSheet(submitData);		

				// Success sets a fixed OK text and an error code sets the server's error text; a
				// reply with neither leaves inform at its previous value.
				doc = XmlUtil.XMLfromString(xmlResult);
				String errorCode = getString(R.string.str_errorCode);
				String error = getString(R.string.str_error);	
				String status = getString(R.string.str_success);

				// no reply, or not XML
				if (doc == null)
					inform = getString(R.string.str_connectionIssues);
				else {
					NodeList successTag = doc.getElementsByTagName(status);
					if(successTag != null && successTag.getLength() > 0) {
						inform = "Your update is OK";				
					}
					else
					{
						NodeList errorCodeTags = doc.getElementsByTagName(errorCode);
						if(errorCodeTags != null && errorCodeTags.getLength() > 0) {
							inform = XmlUtil.getElementValue(doc.getElementsByTagName(error).item(0));

						}
					}
				}
				// The game id goes back to the caller under str_gameId in every case, including
				// failures.
				runOnUiThread(new Runnable() {
					public void run() {
						Utilities.InformMessage(getApplicationContext(), inform);
						Intent resultIntent = new Intent();
						resultIntent.putExtra(getString(R.string.str_gameId), selectedGameId);
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
					}
				});
			}
		});
		submitThread.start();
	}

	/**
	 * On any exception its message is returned in place of a reply and then goes to the XML parser
	 * like any response.
	 */
	private String callEditScoringSheet(String content) {
		String result;
		try {
			String regUrl = getString(R.string.str_EditScoringSheetsUrl);
			RestClient client = new RestClient(regUrl);
			client.AddParam("xmlcontent", content);
			client.Execute(RequestMethod.POST);
			result = client.getResponse();
			Log.i("ReturnEditScoreSheetData", result);

		} catch (Exception e) {
			result = e.getMessage();
		}
		return result;
	}

	public void btn_selectOpponent_onClick(View v)
	{
		selectOpponent();
	}

	/**
	 * The builder exists only after the upcoming-matches reply succeeded; the dialog is created
	 * from it once and reused on later taps.
	 */
	private void selectOpponent() {
		if (this.builder==null){
			inform = "Can't load data";	
			Utilities.InformMessage(getApplicationContext(), inform);
			return;
		}

		if (gamesDialog==null)
			gamesDialog = this.builder.create();

		gamesDialog.show();

	}

	public void btn_selectPlayer_onClick(View v)
	{
		if (this.playerListScreen==null)
			this.playerListScreen = new Intent(getApplicationContext(), PlayerListScreen.class);
		if (this.playerListResult!=null)
			this.playerListScreen.putExtra(getString(R.string.str_players), playerListResult);

		// The button's tag, "1" to "5", becomes the request code, which onActivityResult maps back
		// to a slot.
		startActivityForResult(playerListScreen, Integer.parseInt(v.getTag().toString()));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed pick leaves the slot and button unchanged.
		if (resultCode == Activity.RESULT_OK) {

			String playerName  = data.getStringExtra(getString(R.string.str_playerName));
			String playerId  = data.getStringExtra(getString(R.string.str_player_id));
			this.playerListResult = data.getStringExtra(getString(R.string.str_players));
			//now we know which button we need to set player name. 
			//we know that by using the requestCode we send to playerListScreen so that whenever we receive the respon, from player list screen
			//with that above requestCode and it is same as the index of players we need to workon. 
			//Simple? Right.

			Button btnPlayer = null;		

			// Request codes 1 to 5 select the matching player button; any other code updates
			// nothing.
			switch(requestCode)
			{
			case 1:
				btnPlayer = (Button)findViewById(R.id.btn_player1);
				break;
			case 2:
				btnPlayer = (Button)findViewById(R.id.btn_player2);
				break;
			case 3:
				btnPlayer = (Button)findViewById(R.id.btn_player3);
				break;
			case 4:
				btnPlayer = (Button)findViewById(R.id.btn_player4);
				break;
			case 5:
				btnPlayer = (Button)findViewById(R.id.btn_player5);
				break;
			default:
				break;
			}

			if (btnPlayer!=null){
				btnPlayer.setText(playerName);

				// The slot index is the button tag minus one, so a tag of "3" fills players[2]
				// with Position 3.
				int position = Integer.parseInt(btnPlayer.getTag().toString())-1;
				if (players[position]==null)
					players[position] = new Player();
				players[position].Id = playerId;
				players[position].Position = position + 1;
				players[position].PlayerName = playerName;
			}
		}
	}

	/**
	 * On any exception its message is returned as the reply and then parsed like any response.
	 */
	private String callGetUpcomingMatchesService(String content) {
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

	/**
	 * Returns 0 on success; otherwise the server's error code, or 400 when doc is null, the reply
	 * holds neither tag, or the code is not numeric. inform holds the message to show.
	 */
	private int implementUpcomingMatchesRule(Document doc) {

		int errCode = 400;
		String errorCode = getString(R.string.str_errorCode);
		String error = getString(R.string.str_error);	
		String status = getString(R.string.str_success);
		NodeList errorCodeTags;

		// no reply, or not XML
		if (doc == null) {
			inform = getString(R.string.str_connectionIssues);
			return errCode;
		}

		NodeList successTag = doc.getElementsByTagName(status);		
		if(successTag != null && successTag.getLength() > 0) {
			inform="OK";

			// Each match element gives an id and a detail text; the detail becomes the dialog
			// label.
			NodeList gameListElements = doc.getElementsByTagName(getString(R.string.str_match));

			int numberOfGames = gameListElements.getLength();

			// gameList[i] and matches[i] share an index, which lets the dialog's item number find
			// its match.
			String[] gameList = new String[numberOfGames];			
			matches = new Match[numberOfGames];

			for(int i = 0; i < numberOfGames; i++) {

				Match match = new Match();
				match.Id = XmlUtil.getValue((Element)gameListElements.item(i), getString(R.string.str_id));
				match.MatchDetail = XmlUtil.getValue((Element)gameListElements.item(i), getString(R.string.str_matchdetail));
				gameList[i] = match.MatchDetail;
				matches[i] = match;
			}

			// The builder is kept rather than shown; selectOpponent creates and shows the dialog
			// from it.
			this.builder = new AlertDialog.Builder(this);
			this.builder.setTitle("Select A Game");

			// The -1 argument leaves no item checked when the dialog first opens.
			this.builder.setSingleChoiceItems(gameList, -1, new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog,int item)
				{
					dialog.dismiss();
					Button btn_selectOpponent = (Button)findViewById(R.id.btn_selectOpponent);
					// The button shows the chosen match, and its id starts the scoring-sheet load.
					btn_selectOpponent.setText(matches[item].MatchDetail);

					//need to call web service again to populate player name list
					LoadDataAfterSelectGame(matches[item].Id);	

				}
			});


			errCode = 0;

		}
		else
		{
			errorCodeTags = doc.getElementsByTagName(errorCode);
			if(errorCodeTags != null && errorCodeTags.getLength() > 0) {
				try {
					// A non-numeric code keeps errCode at 400, so the caller still treats it as a
					// failure.
					errCode = Integer.parseInt(XmlUtil.getElementValue(errorCodeTags.item(0)));
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}

				inform = XmlUtil.getElementValue(doc.getElementsByTagName(error).item(0));

			}
		}

		return errCode;
	}

	private void LoadDataAfterSelectGame(final String gameId)
	{
		// Set before the request, so a later submit targets this game even if the sheet fails to
		// load.
		this.selectedGameId = gameId;

		progressDialog.show();

		Thread gameThread = new Thread(new Runnable() {
			public void run() {

				// The request sends the session key and the chosen game id.
				String content = String.format("<request><sessionkey>%s</sessionkey><game_id>%s</game_id></request>", UserSession.getInstance().getSessionKey(), selectedGameId);

				String xmlResult = CallScoringSheetService(content);
				doc = XmlUtil.XMLfromString(xmlResult);

				// implementRule posts its own UI updates for success and for error 400; here only
				// the failure message is shown.
				if (implementRule() != 0) //not yet OK
				{
					runOnUiThread(new Runnable() {
						public void run(){

							Utilities.InformMessage(getApplicationContext(), inform);

						}});
				}

				// The progress dialog is hidden whatever the outcome.
				runOnUiThread(new Runnable() {
					public void run(){
						progressDialog.hide();
					}});

			}
		});
		gameThread.start();

	}

	private String CallScoringSheetService(String content) {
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
	 * Follows the same return convention as implementUpcomingMatchesRule but reads the doc field;
	 * on success the view updates are posted, so they run after this method returns.
	 */
	private int implementRule() {

		int errCode = 400;
		String errorCode = getString(R.string.str_errorCode);
		String error = getString(R.string.str_error);	
		String status = getString(R.string.str_success);
		NodeList errorCodeTags;

		// no reply, or not XML
		if (doc == null) {
			inform = getString(R.string.str_connectionIssues);
			return errCode;
		}

		NodeList successTag = doc.getElementsByTagName(status);		
		if(successTag != null && successTag.getLength() > 0) {
			inform="OK";

			// Posted to the UI thread because this method runs on the worker thread and the code
			// below touches views.
			runOnUiThread(new Runnable() {
				public void run() {

					NodeList selectionListElements = doc.getElementsByTagName(getString(R.string.str_selection));

					int numberOfSelection = selectionListElements.getLength();
					// A selection goes to the slot of its position, players[position - 1], in
					// whatever order the response lists them, as a pick from the list does.
					for (int i=0;i<numberOfSelection;i++){						
						Player player = new Player();
						player.PlayerName = XmlUtil.getValue((Element)selectionListElements.item(i), getString(R.string.str_playerName));
						player.Id = XmlUtil.getValue((Element)selectionListElements.item(i), getString(R.string.str_player_id));
						player.Position =Integer.parseInt(XmlUtil.getValue((Element)selectionListElements.item(i), getString(R.string.str_position)));

						Button btnPlayer = null;						
						// The button is chosen by the parsed position; a position outside 1..5
						// sets no button text and fills no slot.
						switch(player.Position)
						{
						case 1:
							btnPlayer = (Button)findViewById(R.id.btn_player1);
							break;
						case 2:
							btnPlayer = (Button)findViewById(R.id.btn_player2);
							break;
						case 3:
							btnPlayer = (Button)findViewById(R.id.btn_player3);
							break;
						case 4:
							btnPlayer = (Button)findViewById(R.id.btn_player4);
							break;
						case 5:
							btnPlayer = (Button)findViewById(R.id.btn_player5);
							break;
						default:
							break;
						}

						if (btnPlayer!=null) {
							btnPlayer.setText(player.PlayerName);
							// Slots missing from the reply keep whatever they held before.
							players[player.Position - 1] = player;
						}
					}


					// Each total is taken from the first element with that tag name.
					txtTotalGoals.setText(XmlUtil.getElementValue(doc.getElementsByTagName(getString(R.string.str_total_goals)).item(0)));
					txtTotalShotsOnGoal.setText(XmlUtil.getElementValue(doc.getElementsByTagName(getString(R.string.str_shots_on_goal)).item(0)));
					txtTotalPenaltyMinutes.setText(XmlUtil.getElementValue(doc.getElementsByTagName(getString(R.string.str_penalty_mins)).item(0)));

				}
			});

			errCode = 0;

		}
		else{
			errorCodeTags = doc.getElementsByTagName(errorCode);
			if(errorCodeTags != null && errorCodeTags.getLength() > 0) {
				try {
					errCode = Integer.parseInt(XmlUtil.getElementValue(errorCodeTags.item(0)));
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}

				inform = XmlUtil.getElementValue(doc.getElementsByTagName(error).item(0));	

				// Only code 400 clears the form; any other code leaves the previous game's picks
				// in place.
				if (errCode==400)	{		
					runOnUiThread(new Runnable() {
						public void run() {
							FillBlankAllFields();
						}});
				}
			}
		}

		return errCode;
	}

	/**
	 * Resets the five button labels, the three total fields and the five slots, so no pick of
	 * the game shown before is submitted for this one.
	 */
	private void FillBlankAllFields() {

		// A new array drops every earlier pick, so submit fails until all five are chosen again.
		players = new Player[5];

		for (int i=1;i<=5;i++){
			Button btnPlayer = null;

			switch(i)
			{
			case 1:
				btnPlayer = (Button)findViewById(R.id.btn_player1);
				break;
			case 2:
				btnPlayer = (Button)findViewById(R.id.btn_player2);
				break;
			case 3:
				btnPlayer = (Button)findViewById(R.id.btn_player3);
				break;
			case 4:
				btnPlayer = (Button)findViewById(R.id.btn_player4);
				break;
			case 5:
				btnPlayer = (Button)findViewById(R.id.btn_player5);
				break;
			default:
				break;
			}

			if (btnPlayer!=null)
				btnPlayer.setText(getString(R.string.str_SelectPlayer));
		}

		// Cleared totals also block submit until they are filled in.
		txtTotalGoals.setText("");
		txtTotalShotsOnGoal.setText("");
		txtTotalPenaltyMinutes.setText("");

	}

}
