/*
 * Sends up to six e-mail addresses with the session key to a share service. send builds the XML
 * from the filled fields and, on a worker thread, posts it with CallService and reads the reply
 * with implementRule. The resulting message always appears, but the screen closes only after a
 * successful send and a 15-second wait. The message passes between the threads through the inform
 * field.
 */
package talneTia.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import talneTia.android.network.RequestMethod;
import talneTia.android.network.RestClient;
import talneTia.android.network.XmlUtil;
import talneTia.android.util.Utilities;

public class ShareFriendsScreen extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_screen);

	}

	public void send(View v)
	{
		StringBuilder builder = new StringBuilder();


		EditText et_email1 = (EditText) findViewById(R.id.et_email1);
		if (et_email1.getText().toString().length()>5)
			builder.append(String.format("<mail>%s</mail>", TextUtils.htmlEncode(et_email1.getText().toString())));
		EditText et_email2 = (EditText) findViewById(R.id.et_email2);
		if (et_email2.getText().toString().length()>5)
			builder.append(String.format("<mail>%s</mail>", TextUtils.htmlEncode(et_email2.getText().toString())));
		EditText et_email3 = (EditText) findViewById(R.id.et_email3);
		if (et_email3.getText().toString().length()>5)
			builder.append(String.format("<mail>%s</mail>", TextUtils.htmlEncode(et_email3.getText().toString())));
		EditText et_email4 = (EditText) findViewById(R.id.et_email4);
		if (et_email4.getText().toString().length()>5)
			builder.append(String.format("<mail>%s</mail>", TextUtils.htmlEncode(et_email4.getText().toString())));
		EditText et_email5 = (EditText) findViewById(R.id.et_email5);
		if (et_email5.getText().toString().length()>5)
			builder.append(String.format("<mail>%s</mail>", TextUtils.htmlEncode(et_email5.getText().toString())));
		EditText et_email6 = (EditText) findViewById(R.id.et_email6);
		if (et_email6.getText().toString().length()>5)
			builder.append(String.format("<mail>%s</mail>", TextUtils.htmlEncode(et_email6.getText().toString())));

		// Declared final so the worker thread's runnable can read it.
		final String content = String.format("<request><sessionkey>%s</sessionkey><mails>%s</mails></request>", UserSession.getInstance().getSessionKey(), builder.toString());
		// The request and the wait run on a worker thread; the message and finish are posted to
		// the UI thread.
		Thread sendThread = new Thread(new Runnable() {
			public void run() {
				String xmlResult = CallService(content);
				Document doc = XmlUtil.XMLfromString(xmlResult);

				int result = implementRule(doc);
				runOnUiThread(new Runnable() {
					public void run() {
						Utilities.InformMessage(getApplicationContext(), inform); // show result message
					}
				});
				// On failure the screen stays open so the user can edit the addresses and send
				// again.
				if (result ==0)
				{
					try {


						// Sleeps 15 seconds on the worker thread; finish runs in finally, so the
						// screen closes even if the sleep is interrupted.
						Thread.sleep(15000); //wait for 15 seconds before closing

					} catch (InterruptedException e) {

						e.printStackTrace();

					}
					finally{
						runOnUiThread(new Runnable() {
							public void run() {
								finish();
							}
						});

					}
				}
			}
		});
		sendThread.start();

	}

	/**
	 * On any exception its message is returned as the reply and then parsed like any response.
	 */
	private String CallService(String content) {
		String result;
		try {
			String regUrl = getString(R.string.str_ShareApplicationUrl);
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
	 * Returns 0 on success. Otherwise the error code, or 400 when it is missing or non-numeric,
	 * and inform holds the message.
	 */
	private int implementRule(Document doc)
	{
		int errCode;
		String errorCode = getString(R.string.str_errorCode);
		String error = getString(R.string.str_error);	
		String status = getString(R.string.str_success);
		NodeList errorCodeTags;

		// no reply, or not XML
		if (doc == null) {
			inform = getString(R.string.str_connectionIssues);
			return 400;
		}

		// Only the presence of the success tag decides success, not its content.
		NodeList successTag = doc.getElementsByTagName(status);		
		if(successTag != null && successTag.getLength() > 0) {
			inform="Sent.";

			errCode = 0; 		

		}
		else
		{
			errorCodeTags = doc.getElementsByTagName(errorCode);
			try{
				// Any exception while reading the code gives 400, still a failure.
				errCode = Integer.parseInt(XmlUtil.getElementValue(errorCodeTags.item(0)));
			}
			catch (Exception ex){
				errCode = 400;
				ex.printStackTrace();
			}
			inform = XmlUtil.getElementValue(doc.getElementsByTagName(error).item(0));
		}

		return errCode;
	}
}
