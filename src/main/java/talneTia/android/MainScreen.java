/*
 * Main menu shown after sign-in, with buttons that start the other screens and a logout action.
 * Logout sends the session key to the server on a worker thread and stores the parsed reply in
 * `doc`. It then checks the reply with `implementRule` on the UI thread and closes this screen
 * only when that returns 0.
 */
package talneTia.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import talneTia.android.network.RequestMethod;
import talneTia.android.network.RestClient;
import talneTia.android.network.XmlUtil;
import talneTia.android.util.Utilities;

public class MainScreen extends BaseActivity {

	private String inform;
	private String username;
	/**
	 * Written by the logout worker and read by its UI-thread runnable, which runs after the
	 * assignment.
	 */
	private Document doc;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}
	
	public void goToStandingResult(View view) 
	{

		Intent intent = new Intent(this, StandingResultScreen.class);
		startActivity(intent);

	}
	
	public void goToAddEditLineUp(View view) {
		Intent selectedGameScreen = new Intent(this, SelectGameScreen.class);
		// The header text is passed as an extra keyed by a string resource, so the receiving
		// screen must read it with the same key.
		selectedGameScreen.putExtra(getString(R.string.str_HeaderLabel), getString(R.string.str_YourPlayerPick));
		startActivity(selectedGameScreen);
	}
	
	public void howtoplay(View view) {
		startActivity(new Intent(this, HowToPlayScreen.class));
	}
	
	public void goToShare(View view) {
		startActivity(new Intent(this, ShareFriendsScreen.class));
	}
	
	public void btn_Logout_onClick(View v)
	{

		progressDialog.setMessage("Logout ...");
		progressDialog.show();
		Thread workerThread = new Thread(new Runnable() {

			public void run() {
				
				// Stored in the field but not used further in this class.
				username = UserSession.getInstance().getUserName();
				
				String xmlResult = CallService();
				doc = XmlUtil.XMLfromString(xmlResult);
				
				runOnUiThread(new Runnable(){
					public void run() { 
					// Any nonzero code leaves the screen open and shows `inform` as a toast.
					if(implementRule(doc) == 0){
						progressDialog.hide();
						finish();
						}else{
							progressDialog.hide();
							Utilities.InformMessage(getApplicationContext(), inform);
						}}
				});
			}
		});
		
		workerThread.start();
		
	}
	
	private String CallService()
	{
		String result;
		// The session key is not escaped, unlike the login requests.
		String content = String.format("<request><sessionkey>%s</sessionkey></request>",UserSession.getInstance().getSessionKey());
		 try
		 {
		 String regUrl = getString(R.string.str_LogOutUrl);
		 RestClient client = new RestClient(regUrl);
		 client.AddParam("xmlcontent", content);
		 client.Execute(RequestMethod.POST);
		 result = client.getResponse();
		 }
		 catch(Exception ex)
		 {
		 result = ex.getMessage();
		 }
		
		 return result;
		
	}

	private int implementRule(Document doc)
	{
		// 400 is returned when there is no document, or when the error code is missing or not a
		// number; otherwise it is the server's code, or 0 on success.
		int returnCode = 400;
		//Using TagName, get nodes where match
		String errorCode = getString(R.string.str_errorCode);
		String error = getString(R.string.str_error);
		String status = getString(R.string.str_status);

		// no reply, or not XML
		if (doc == null) {
			inform = getString(R.string.str_connectionIssues);
			return returnCode;
		}

		// check if logout success
		NodeList successTag = doc.getElementsByTagName(status);
		if(successTag != null  && successTag.getLength() > 0)
		{
			inform = "Logout Success";
			returnCode = 0;
		}
		else
		{
			NodeList errorCodeTags = doc.getElementsByTagName(errorCode);
			try {
				// Only `NumberFormatException` is caught; any other exception from reading the
				// code propagates out of the UI-thread runnable.
				returnCode = Integer.parseInt(XmlUtil.getElementValue(errorCodeTags.item(0)));
			} catch (NumberFormatException ex) {
				// no error code, or not a number: still a failure
			}
			inform = XmlUtil.getElementValue(doc.getElementsByTagName(error).item(0));

		}

		return returnCode;
	}
}
