/*
 * Lists the team's players for a single pick. The player list XML comes from the launch extras
 * when the caller passes one; otherwise a worker thread fetches it with the session key from the
 * player-list service. The reply is checked and parsed on the UI thread into names and Player
 * objects, both sorted case-insensitively by name and shown in a single-choice list. Tapping a row
 * finishes with RESULT_OK carrying the player's name and id plus the raw list XML, which
 * OfficialScoreScreen stores and passes back on later launches.
 */
package talneTia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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

public class PlayerListScreen extends BaseActivity {
	private Player[] players;
	/**
	 * Raw player list XML, from the extras or the service; it is returned with the pick so the
	 * caller can reuse it.
	 */
	private String xmlResult;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_of_players_screen);
		
		TextView txtHeader = (TextView)findViewById(R.id.txtHeader);
		txtHeader.setText(UserSession.getInstance().getTeamName());
		
		Bundle extras = getIntent().getExtras();
				
		// Without the players key xmlResult stays null, and the worker fetches the list.
		if(extras != null && extras.containsKey(getString(R.string.str_players)))
		{
			xmlResult = extras.getString(getString(R.string.str_players));	
		}
		
		// The list is read off the main thread; implementRule fills the views, so it runs on the
		// UI thread.
		Thread workerThread = new Thread(new Runnable() {
			public void run() {
				if(xmlResult == null)
				{
					String content = String.format("<request><sessionkey>%s</sessionkey></request>", UserSession.getInstance().getSessionKey());
					xmlResult = CallService(content);		
				}
				
				// Parsing happens on the worker; the document is final so the posted Runnable can
				// capture it.
				final Document doc = XmlUtil.XMLfromString(xmlResult); // getting DOM element
				
				runOnUiThread(new Runnable() {
					public void run() {
						// On failure the text that implementRule put in inform is shown, and the
						// list is left without an adapter.
						if(implementRule(doc) != 0)
						{
							Utilities.InformMessage(getApplicationContext(), inform); 
						}
					}
				});
			}
		});
		workerThread.start();
	}
	
	/**
	 * Posts the request as the xmlcontent form field; an exception becomes its message string,
	 * which is then parsed like a reply.
	 */
	private String CallService(String content)
	{
		String result;
		try
		{
            String regUrl = getString(R.string.str_GetPlayerListUrl);           
            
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
	 * Returns 0 on success. Otherwise it returns the error code, or 400 when it is missing or
	 * non-numeric. It sets inform either way.
	 */
	private int implementRule(Document doc)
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
    			// An error-code element of 403 gives 403; a missing element or text such as abc
    			// falls back to 400.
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
        	
        	NodeList playerListElements= doc.getElementsByTagName(getString(R.string.str_player));
        	int numberOfPlayers = playerListElements.getLength();
        	
        	// The names and the Player objects are filled side by side, so playerNames[i] equals
        	// players[i].PlayerName before sorting.
        	String[] playerNames = new String[numberOfPlayers];
        	players = new Player[numberOfPlayers];
        	
        	for(int i=0;i<numberOfPlayers;i++)
        	{
        		playerNames[i] = XmlUtil.getValue((Element)playerListElements.item(i), getString(R.string.str_playerName));

        		players[i] = new Player();
        		players[i].PlayerName = playerNames[i];
        		players[i].Id = XmlUtil.getValue((Element)playerListElements.item(i), getString(R.string.str_player_id));
        	}
        	
        	Arrays.sort(playerNames, new Comparator<String>(){
                @Override
                public int compare(String object1, String object2) {
                    return object1.compareToIgnoreCase(object2);
                }
        	});
        	
        	// Both sorts use the same key on the same starting order, and Arrays.sort on objects
        	// is stable. Names equal apart from case keep their relative order in both arrays, so
        	// the two stay aligned by index.
        	Arrays.sort(players, new Comparator<Player>(){
                @Override
                public int compare(Player object1, Player object2) {
                    return object1.PlayerName.compareToIgnoreCase(object2.PlayerName);
                }
        	});
        	
        	ListView lvListOfPlayerScreen = (ListView)findViewById(R.id.listView1);
        	
        	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.list_item_checkable, playerNames);
        	
        	lvListOfPlayerScreen.setAdapter(adapter);

        	lvListOfPlayerScreen.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        	
        	lvListOfPlayerScreen.setOnItemClickListener(
    			    new AdapterView.OnItemClickListener() {

    			        @Override
    			        public void onItemClick(AdapterView<?> parent, View view,
    			                int position, long id) {	        
    			           
  		            		Intent resultIntent = new Intent();
  		            		
  		            		// The clicked adapter position matches the index in the sorted players
  		            		// array.
  		            		resultIntent.putExtra(getString(R.string.str_playerName), players[position].PlayerName);
  		            		resultIntent.putExtra(getString(R.string.str_player_id), players[position].Id);
  		            		// The raw XML goes back so OfficialScoreScreen can store it and hand
  		            		// it to this screen next time, which then skips the service call.
  		            		resultIntent.putExtra(getString(R.string.str_players), xmlResult);
  		            		setResult(RESULT_OK, resultIntent);
  		            		// The caller's onActivityResult receives this with its own request code.
  		            		finish();
    			        }

    			    });
        	
            return 0;
        }
	}
}
