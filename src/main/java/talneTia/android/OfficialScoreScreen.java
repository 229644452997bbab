/*
 * Shows the goals of one game. A game id comes from the launch extras or from GameListScreen. It
 * is posted with the session key to the team-result service on a worker thread. The XML reply is
 * parsed into Goal objects, and the goal table is rebuilt on the UI thread. onActivityResult tells
 * replies apart by request code, 1 for the game picker and 100 for the player picker, and keeps
 * the XML each one hands back so the next picker launch gets it as an extra. The raw reply of the
 * last successful load is kept for YourScoreScreen.
 */
package talneTia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import talneTia.android.models.Goal;
import talneTia.android.network.RequestMethod;
import talneTia.android.network.RestClient;
import talneTia.android.network.XmlUtil;
import talneTia.android.util.Utilities;

public class OfficialScoreScreen extends BaseActivity{
	protected String game;
	protected String gameId;
	/**
	 * Game list XML returned by the picker; it is handed back to the picker as an extra on its
	 * next launch.
	 */
	protected String gameListXml;
	protected String playerListXml;
	/**
	 * Raw reply of the last load whose rule check returned 0; a failed load leaves the previous
	 * value in place.
	 */
	protected String xmlContent;
	/**
	 * One entry per goal element, in document order; each successful load replaces the whole
	 * array.
	 */
	protected Goal[] goals;
	/**
	 * Parsed reply of the most recent load, read by implementRule; the null case is reported as a
	 * connection issue.
	 */
	protected Document doc;
	Button btn_yourScoreCard;
	TextView textView2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // The extras are read and the game is loaded off the main thread because LoadScoreOfGame
        // blocks on the network call; the layout below is set while this runs, and every view
        // change is posted back with runOnUiThread.
        Thread workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
            	
        		boolean isSelectedGame = false;
        		
        		Bundle extras = getIntent().getExtras();
        		if(extras != null)
        		{
        			gameId = extras.getString(getString(R.string.str_gameId));
        			
        			if(gameId != null && !gameId.equals(""))
        			{
        				LoadScoreOfGame(gameId);
        			}
        			
        			// Any extras bundle counts as a selection, even one whose game id is missing
        			// or empty; in that case nothing loads and the picker stays closed.
        			isSelectedGame = true;
        		}

        		// Only a launch without extras opens the game picker, and it is started from the
        		// UI thread.
        		if(!isSelectedGame)
        		{
        	        runOnUiThread(new Runnable() {
        	            @Override
        	            public void run() {
        	            	openSelectGame();
        	            }
        	        });
        		}
        		
            }
        });

        workerThread.start();
		
		setContentView(R.layout.official_score_card_screen);
		btn_yourScoreCard = (Button) findViewById(R.id.btn_yourScoreCard);
		btn_yourScoreCard.setTypeface(font);
	}
	
	private void LoadScoreOfGame(String gameId)
	{
		// Builds the request body, e.g. game id 42 gives <game_id>42</game_id>, then blocks in
		// CallService on the calling worker thread.
		String content = String.format("<request><sessionkey>%s</sessionkey><game_id>%s</game_id></request>", UserSession.getInstance().getSessionKey(), gameId);
		String xmlResult = CallService(content);
		
		doc = XmlUtil.XMLfromString(xmlResult);
		// implementRule checks the reply and, on success, also fills goals and posts the table
		// rebuild; the raw reply is kept only in that case.
		if(implementRule() == 0)
		{
        	xmlContent = xmlResult;
		}
		else
			runOnUiThread(new Runnable() {
            @Override
            public void run() {
		// implementRule has put the message in inform, the connection issue when doc is null.
		Utilities.InformMessage(getApplicationContext(), inform);}});
		
		//hide progress dialog
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	progressDialog.hide();
            }
        });
	}
	
	/**
	 * Posts the request as the xmlcontent form field and returns the response body. Any exception
	 * becomes its message string, which the caller parses like a reply, so a failure shows up in
	 * implementRule's checks instead of propagating from here.
	 */
	private String CallService(String content)
	{
		String result;
		try
		{
            String regUrl = getString(R.string.str_GetTeamResultUrl);
            
            RestClient client = new RestClient(regUrl);
            client.AddParam("xmlcontent", content);
            client.Execute(RequestMethod.POST);
            result = client.getResponse();

		}
		catch(Exception e)
		{
			 result = e.getMessage();
		}
		
		return result;
	}
	
	/**
	 * Returns 0 when a success tag is present. Otherwise it returns the numeric error code, or 400,
	 * and puts the error text in inform. On success it also fills goals and posts the table
	 * rebuild.
	 */
	private int implementRule()
	{
        String errorCode = getString(R.string.str_errorCode);
        String error = getString(R.string.str_error);
        String status = getString(R.string.str_success);
    
        // no reply, or not XML
        if (doc == null) {
        	inform = getString(R.string.str_connectionIssues);
        	return 400;
        }

        NodeList successTag = doc.getElementsByTagName(status);
        
        //no success tag: read error code and message
        if(successTag == null || successTag.getLength() <= 0)
        {
        	NodeList errorCodeTags = doc.getElementsByTagName(errorCode);
        	
    		int returnCode = 400;
    		
    		try
    		{
    			// Any failure here, including no error-code tag or a non-numeric code, gives
    			// 400, still a failure.
    			returnCode = Integer.parseInt(XmlUtil.getElementValue(errorCodeTags.item(0)));
    		}
    		catch(Exception ex)
    		{
    			returnCode = 400;
    			ex.printStackTrace();
    		}
    		
            inform = XmlUtil.getElementValue(doc.getElementsByTagName(error).item(0));
            
            return returnCode;
        }
        else
        {
        	inform = "OK";
        	// Each goal element becomes one Goal whose Position is its 1-based document order,
        	// e.g. the third goal element gets 3.
        	NodeList goalListElements = doc.getElementsByTagName(getString(R.string.str_goal));
        	int numberOfGoals = goalListElements.getLength();
        	
        	goals = new Goal[numberOfGoals];
        	
        	for(int i = 0; i < numberOfGoals; i++)
        	{
        		Element goalElement = (Element) goalListElements.item(i);
        		
        		Goal goal = new Goal();
        		goal.Position = i + 1;
        		goal.GoalScorer = XmlUtil.getValue(goalElement, getString(R.string.str_goalScorer));
        		// Each goal carries two assist values, which fill the row's first two assist
        		// views.
        		String[] assists = {XmlUtil.getValue(goalElement, getString(R.string.str_assist1)), XmlUtil.getValue(goalElement, getString(R.string.str_assist2))};
        		goal.Assists = assists;                       	
        		goals[i] = goal;
        	}
        	
            // This runs on the worker thread, so the table work is posted; goals is fully built
            // before the post is made.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	AddTableRows(goals);
                }
            });
        	return 0;
        }
	}
	
	/**
	 * startActivityForResult returns without waiting for the picker, so the dialog is shown and
	 * dismissed right away.
	 */
	public void btn_selectGame_onClick(View view) {
		progressDialog.show();
		openSelectGame();
		progressDialog.dismiss();
	}
	
	private void openSelectGame()
	{
		Intent gameListScreen = new Intent(getApplicationContext(), GameListScreen.class);
		
		if(gameListXml != null && gameListXml.length() > 0)
		{
	    	gameListScreen.putExtra(getString(R.string.str_gamelistXml), gameListXml);
		}
		
		// Request code 1 tells onActivityResult that the reply carries a game.
		startActivityForResult(gameListScreen, 1);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled picker leaves the current game, id and stored XML unchanged.
		if (resultCode == RESULT_OK)
		{
			if(requestCode == 1)
			{
				this.game = data.getStringExtra(getString(R.string.str_game));
				this.gameId = data.getStringExtra(getString(R.string.str_gameId));
				// Stored so openSelectGame can pass the list back to the picker next time.
				this.gameListXml = data.getStringExtra(getString(R.string.str_gamelistXml));
				
				//assign selected game to button
				Button btn_selectGame = (Button) findViewById(R.id.btn_selectGame);
				if(btn_selectGame != null)
					btn_selectGame.setText(this.game);
				
				if(gameId != null && !gameId.equals(""))
				{
					// The scores load off the main thread.
					final String selectedGameId = this.gameId;
					Thread workerThread = new Thread(new Runnable() {
						@Override
						public void run() {
							LoadScoreOfGame(selectedGameId);
						}
					});
					workerThread.start();
				}
			}
			else if(requestCode == 100)
			{
				// Kept so SelectPlayer can pass the list back to PlayerListScreen on its next
				// launch.
				this.playerListXml = data.getStringExtra(getString(R.string.str_players));
			}
		}
	}
	
	public void btn_yourScoreCard_onClick(View view)
	{
		// Set by a game id in the launch extras or by a game picked through the picker.
		if(gameId != null && !gameId.contentEquals(""))
		{
			Intent yourScoreScreen = new Intent(getApplicationContext(), YourScoreScreen.class);
		    // xmlContent is set only by a load whose rule check returned 0, so it may be null or
		    // belong to an earlier game while the last load is failing or still running.
		    yourScoreScreen.putExtra(getString(R.string.str_xmlContent), xmlContent);
		    yourScoreScreen.putExtra(getString(R.string.str_game), this.game);
		    startActivity(yourScoreScreen);			
		}	
		else
			Utilities.InformMessage(getApplicationContext(), getString(R.string.str_PleaseSelectGame));
	}
	
	/**
	 * Rebuilds the goal rows between the table's fixed rows: the first three children and the last
	 * one are kept, and everything between them is replaced.
	 */
	private void AddTableRows(Goal[] goals)
	{
    	TableLayout tl_goals = (TableLayout) findViewById(R.id.tl_goals);
    	
    	LayoutInflater inflater = getLayoutInflater();
    	
    	//delete previous query results
		int childCount = tl_goals.getChildCount();
		// With 10 children, 6 views are removed starting at index 3, leaving indices 0 to 2 and
		// the former last child; with 4 or fewer children nothing is removed.
		if(childCount > 4)
		{
			tl_goals.removeViews(3, tl_goals.getChildCount() - 4);
		}
		//add new ones
	      
	      //bind data of goals in query result into table
	      for(int i = goals.length - 1; i >= 0; i--) {
		      TableRow row= (TableRow) inflater.inflate(R.layout.table_row_official_score_card, tl_goals, false);

	    	  TextView tv_Position = (TextView) row.findViewById(R.id.tv_Position);
	    	  tv_Position.setText(String.valueOf(goals[i].Position));
	    	  
	    	  TextView tv_GoalerName = (TextView) row.findViewById(R.id.tv_GoalerName);
	    	  tv_GoalerName.setText(goals[i].GoalScorer);
	    	  
	    	  if(goals[i].Assists != null && goals[i].Assists.length > 0)
	    	  {
	    		  TextView tv_Assistant = null;
	    		  for(int j = 0; j < goals[i].Assists.length; j++)
	    		  {
	    			  switch(j){
		    			  	case 0:
		    			  		tv_Assistant = (TextView) row.findViewById(R.id.tv_Assist1);
		    			  		break;
		    			  	case 1:
		    			  		tv_Assistant = (TextView) row.findViewById(R.id.tv_Assist2);
		    			  		break;
		    			  	case 2:
		    			  		tv_Assistant = (TextView) row.findViewById(R.id.tv_Assist3);
		    		    	}
	    			  
	    			  if(tv_Assistant != null)
	    			  {
	    				  tv_Assistant.setText(goals[i].Assists[j]);
	    				  tv_Assistant.setVisibility(View.VISIBLE);
	    			  }
	    		  }
	    	  }
			  
	    	  tl_goals.addView(row, 3);	      
	      }
	}
	
	/**
	 * Opens the player picker with request code 100 and passes along any stored player list XML.
	 */
	public void SelectPlayer(View view)
	{
		Intent playerListScreen = new Intent(getApplicationContext(), PlayerListScreen.class);
		
		if(playerListXml != null && playerListXml.length() > 0)
		{
	    	playerListScreen.putExtra(getString(R.string.str_players), playerListXml);
		}
	    
		startActivityForResult(playerListScreen, 100);
	}
}
