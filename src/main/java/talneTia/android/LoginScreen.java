/*
 * Signs a user in either with a username and password or through Facebook, sends the details as an
 * XML request to the server, and opens the next screen based on the reply. The password path runs
 * `login` on a worker thread, which calls `CallService` and then `implementRule`. The Facebook
 * path runs `authorize`, stores the access token, reads the profile into fields, and hands those
 * fields to the `facebookAuthorize` task. Both paths share `implementRule`, which fills the
 * session and sets `inform`. `login` shows `inform` on failure, and `facebookAuthorize` copies it
 * into `message` for its alert.
 */
package talneTia.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import talneTia.android.network.RequestMethod;
import talneTia.android.network.RestClient;
import talneTia.android.network.XmlUtil;
import talneTia.android.util.StringUtils;
import talneTia.android.util.Utilities;

public class LoginScreen extends BaseActivity {

	private Button btn_Login;
	private Button btn_Register;
	private Button btn_HowToPlay;

	/**
	 * Reply text set by `implementRule` on every path, including success and connection failure;
	 * callers show it only when the return code is not a success code.
	 */
	private String inform;

	/**
	 * Holds the "remember me" state under the four keys below; `onCreate` reads it and `login`
	 * writes it.
	 */
	private SharedPreferences preferences;
	public static final String User_Preferences = "UserPreferences"; 
	public static final String User_Name = "User_Name";
	public static final String Password = "Password";
	public static final String Remembering_Me = "Remembering_Me";

	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	/**
	 * `onComplete` fills the four profile fields before it starts `facebookAuthorize`, which reads
	 * them; `doInBackground` sets `message` and `onPostExecute` reads it.
	 */
	String message,facebookID,firstName,lastName,userEmail;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);

		preferences = getSharedPreferences(User_Preferences, MODE_PRIVATE);

		btn_Login = (Button)findViewById(R.id.btn_Login);
		btn_Login.setTypeface(font);
		btn_Register = (Button)findViewById(R.id.btn_Register);
		btn_Register.setTypeface(font);
		btn_HowToPlay = (Button)findViewById(R.id.btn_HowToPlay);
		btn_HowToPlay.setTypeface(font);

		// Pre-fills the form only when the flag is stored and true; missing name or password
		// values fall back to "".
		if (preferences.contains(Remembering_Me) && preferences.getBoolean(Remembering_Me, false) == true)
		{
			EditText et_Username = (EditText)findViewById(R.id.et_Username);
			EditText et_Password = (EditText)findViewById(R.id.et_Password);
			CheckBox chkRemember = (CheckBox) findViewById(R.id.chkRemember);

			et_Username.setText(preferences.getString(User_Name, ""));
			et_Password.setText(preferences.getString(Password, ""));
			chkRemember.setChecked(true);
		}
		
	}

	// this is triger when user click on facebook login button
	public void facebookLogin_click(View v)
	{
		progressDialog.show();
		// Activity-private preferences, a separate store from the `User_Preferences` file used for
		// the remembered login.
		final SharedPreferences facebookPreferences = getPreferences(MODE_PRIVATE);
		facebook.authorize(this, new String[] {"email", "publish_checkins"},
				new Facebook.DialogListener() {

			@Override
			public void onCancel() {
				progressDialog.hide();
			}

			@Override
			public void onComplete(Bundle values) {
				// read facebook info here
				SharedPreferences.Editor editor = facebookPreferences.edit();
				editor.putString("access_token", facebook.getAccessToken());
				editor.putLong("access_expires", facebook.getAccessExpires());
				editor.commit();
				try
				{
					// The four profile fields must be set before `execute`, because the task reads
					// them when it builds its request; if any key is missing, `getString` throws
					// and no server call is made.
					JSONObject json= Utilities.parseJson(facebook.request("me"));
					
					facebookID= json.getString("id");
					firstName= json.getString("first_name");
					lastName= json.getString("last_name");
					userEmail= json.getString("email");
					new facebookAuthorize().execute();
				} catch (FacebookError e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				progressDialog.hide();
				
			}

			@Override
			public void onError(DialogError e) {
				progressDialog.hide();

			}

			@Override
			public void onFacebookError(FacebookError e) {
				progressDialog.hide();
			}
		});

	}

	public void register(View view) {
		startActivity(new Intent(this, RegistrationScreen.class));
	}

	public void howtoplay(View view) {
		startActivity(new Intent(this, HowToPlayScreen.class));
	}

	public void login(View v) {

		progressDialog.setMessage("Login ...");
		progressDialog.show();
		// Runs on a worker so the network call in `CallService` does not block the UI thread;
		// toasts go back through `runOnUiThread`.
		Thread workerThread = new Thread(new Runnable() {

			public void run() {
				EditText et_Username = (EditText)findViewById(R.id.et_Username);
				EditText et_Password = (EditText)findViewById(R.id.et_Password);

				String username = et_Username.getText().toString();
				String password = et_Password.getText().toString();

				CheckBox chkRemember = (CheckBox) findViewById(R.id.chkRemember);

				// Preferences are saved before validation, so a checked box stores even empty
				// fields; an unchecked box only clears the flag and leaves earlier name and
				// password values in the file.
				SharedPreferences.Editor Editor = preferences.edit(); 
				if(chkRemember.isChecked()){
					Editor.putBoolean(Remembering_Me, true); 
					Editor.putString(User_Name, username);
					Editor.putString(Password, password);
				}else{
					Editor.putBoolean(Remembering_Me, false);
				}
				Editor.commit();

				if(StringUtils.isNullOrEmpty(username) || StringUtils.isNullOrEmpty(password)){
					runOnUiThread(new Runnable() {
						public void run() {
							Utilities.InformMessage(getApplicationContext(), "User Name and Password can not be empty");
						}
					});

					progressDialog.dismiss();
				}else{

					// Any failure comes back as the exception's message rather than a reply, so it
					// goes through the same parse and rule check.
					String xmlResult = CallService(username,password);
					Log.i("Rturned XML", "length " + (xmlResult == null ? 0 : xmlResult.length()));

					Document doc = XmlUtil.XMLfromString(xmlResult);

					progressDialog.dismiss();

					//handle return code to decide what screen to show.
					final int returnCode = implementRule(doc);
					// 0 means logged in but the profile still needs details, so the update screen
					// opens; 1 means logged in and the main screen opens.
					if(returnCode == 0)
					{

						startActivity(new Intent(getApplicationContext(), UserInfoUpdateScreen.class));
					}
					else if(returnCode == 1)
					{
						startActivity(new Intent(getApplicationContext(), MainScreen.class));
					}
					else
					{
						// Any other code, such as -1 for no usable reply or a server error code,
						// shows the text `implementRule` left in `inform`.
						runOnUiThread(new Runnable() {
							public void run() {
								Utilities.InformMessage(getApplicationContext(), inform);
							}
						});
					}



				}
			}

		});
		workerThread.start();

	}

	private String CallService(String userName, String password)
	{
		String result = null;
		// Both values are HTML-escaped so markup characters cannot break the request; for example,
		// "a<b" is sent as "a&lt;b".
		String content = String.format("<request><username>%s</username><password>%s</password></request>",TextUtils.htmlEncode(userName),TextUtils.htmlEncode(password));
		try
		{
			String regUrl = getString(R.string.str_AuthorizationUrl);
			Log.i("Conntect URL",regUrl);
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


	/**
	 * Maps a parsed reply to a code: -1 when there is no document or the error code is missing or
	 * unreadable, 0 or 1 on success, otherwise the server's numeric error code, with `inform` set
	 * to match.
	 */
	private int implementRule(Document doc)
	{
		int returnCode = -1;
		//Using TagName, get nodes where match
		String errorCode = getString(R.string.str_errorCode);
		String error = getString(R.string.str_error);
		String status = getString(R.string.str_status);

		// no reply, or not XML
		if (doc == null) {
			inform = getString(R.string.str_connectionIssues);
			return returnCode;
		}

		// check if login sucess
		NodeList successTag = doc.getElementsByTagName(status);
		// Success is detected only by the presence of a status element, not by its value.
		if(successTag != null  && successTag.getLength() > 0)
		{
			inform = "Login Sucess";
			String str_sessionKey = getString(R.string.str_sessionKey);
			String str_team = getString(R.string.str_teamname);
			String str_MobileInput = getString(R.string.str_MobileInput);
			String str_WifiDevice = getString(R.string.str_WifiDevice);
			String team = XmlUtil.getValue(doc, str_team);
			String sessionKey = XmlUtil.getValue(doc, str_sessionKey);
			EditText et_Username = (EditText)findViewById(R.id.et_Username);
			String username = et_Username.getText().toString();
			String mobileInput = XmlUtil.getValue(doc, str_MobileInput);
			String wifiDevice = XmlUtil.getValue(doc, str_WifiDevice);
			// The session is filled before returning, so the next screen can read the key, team
			// and typed username.
			UserSession.Init(sessionKey, team, username);

			// Example: an empty mobile input with wifi device "FALSE" gives 0; any mobile input,
			// or a wifi value other than "false", gives 1.
			if(StringUtils.isNullOrEmpty(mobileInput) && wifiDevice.equalsIgnoreCase("false"))
			{
				returnCode = 0;
			}
			else
			{
				returnCode = 1;
			}
		}
		else
		{
			NodeList errorCodeTags = doc.getElementsByTagName(errorCode);
			if(errorCodeTags != null  && errorCodeTags.getLength() > 0)
			{

				try{
					// If parsing the code or reading the error text throws, the code becomes -1
					// and `inform` keeps whatever it held before.
					returnCode = Integer.parseInt(XmlUtil.getElementValue(errorCodeTags.item(0)));
					inform = XmlUtil.getElementValue(doc.getElementsByTagName(error).item(0));
				}
				catch(Exception ex)
				{
					returnCode = -1;
				}
			}

		}

		return returnCode;
	}

	/**
	 * Same POST as `CallService`, but to the Facebook sign-in URL with a prepared request body; on
	 * failure it returns the exception message.
	 */
	private String CallServiceFacebookAuthorize(String content)
	{
		String result;
		try
		{
			String regUrl = getString(R.string.str_FacebookLoginSuccessUrl);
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

	/**
	 * Registers the Facebook identity with the server off the UI thread; its parameters are
	 * unused, and its input comes from the activity's fields.
	 */
	class facebookAuthorize extends AsyncTask<String, Void,Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}
		protected Boolean doInBackground(String... params) {
			try{
				// The name is sent as first and last name joined by one space, all three values
				// HTML-escaped.
				String content = String.format("<request><fbid>%s</fbid><email>%s</email><name>%s</name></request>",TextUtils.htmlEncode(facebookID),TextUtils.htmlEncode(userEmail),TextUtils.htmlEncode(firstName+" "+lastName));

				Log.i("request login", content);

				String xmlResult = CallServiceFacebookAuthorize(content);

				Log.i("Returned XML", "length " + (xmlResult == null ? 0 : xmlResult.length()));

				Document doc = XmlUtil.XMLfromString(xmlResult);

				//handle return code to decide what screen to show.
				int returnCode = implementRule(doc);

				// Only codes 0 and 1 count as success here; unlike the password path, a 0 does not
				// open the profile update screen.
				if(returnCode == 0 || returnCode == 1)
				{
					return true;
				}
				// the alert shows why the sign-in failed
				message = inform;

			}
			catch(Exception ex)
			{
					// `toString` includes the exception class, so the alert text is never just
					// null from a message-less exception.
					message = ex.toString();
			}
			return false;

		}

		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			Log.i("result", result.toString());
			if (result)
			{
				// authorize success
				Intent intent = new Intent(LoginScreen.this,MainScreen.class);
				startActivity(intent);
				// Finishing removes the login screen, so Back from the main screen does not return
				// to it.
				finish();
			}
			else
			{
				// show the error message
				 AlertDialog alertDialog = new AlertDialog.Builder(LoginScreen.this).create();
				 alertDialog.setTitle("RealScorz");
				 alertDialog.setMessage(message);
				 alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int which) {
				        }
				    });
				 // Showing Alert Message
				 alertDialog.show();
			}
		}

	  }

}
