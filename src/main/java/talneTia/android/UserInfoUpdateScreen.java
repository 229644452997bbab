/*
 * Collects a mobile number and carrier, or a no-phone choice, and posts them to the update
 * service. The submit handler shows a progress dialog, then a worker thread validates the fields,
 * builds the XML request and calls CallService. implementRule reduces the reply to a code plus the
 * inform text. A zero code opens MainScreen and finishes this screen. A validation failure or a
 * non-zero code dismisses the dialog and shows a message on the UI thread.
 */
package talneTia.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import talneTia.android.network.RequestMethod;
import talneTia.android.network.RestClient;
import talneTia.android.network.XmlUtil;
import talneTia.android.util.StringUtils;
import talneTia.android.util.Utilities;

public class UserInfoUpdateScreen extends BaseActivity {
	static final int DATE_DIALOG_ID = 0;
	String inform;
	Document doc;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_update_screen);
	}
	public void btn_back_onClick(View view){
		finish();
	}
	public void btn_send_submit_onClick(View view){
		progressDialog.setMessage("Update Information ...");
		progressDialog.show();
		Thread workerThread = new Thread(new Runnable() {
			public void run() {
				EditText et_MobileNumber = (EditText) findViewById(R.id.et_MobileNumber);
				Spinner spinnerCarrier = (Spinner) findViewById(R.id.spinnerCarrier);
				final CheckBox chkNoPhone = (CheckBox) findViewById(R.id.chkNoPhone);
				// A number is required only when the no-phone box is unchecked. With the box
				// checked, an empty number is accepted and sent as empty text.
				if(!chkNoPhone.isChecked()&& StringUtils.isNullOrEmpty(et_MobileNumber.getText().toString())){
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Utilities.InformMessage(getApplicationContext(), "Please enter your information");
						}
					});
				}
				else{
					// The number is HTML-encoded before it goes into the XML body, e.g. & becomes
					// &amp;. The carrier is the spinner's selected item as text, and wifi_device
					// is the literal true or false.
					String content = String
							.format("<request><sessionkey>%s</sessionkey ><wifi_device>%s</wifi_device><mobile_number>%s</mobile_number><carrier>%s</carrier></request>",
									UserSession.getInstance().getSessionKey(),
									chkNoPhone.isChecked() ? "true":"false",
											TextUtils.htmlEncode(et_MobileNumber.getText().toString()),
											spinnerCarrier.getSelectedItem().toString());
					String xmlResult = CallService(content);
					doc = XmlUtil.XMLfromString(xmlResult);
					
					// On success, the dialog is dismissed and the next activity is started
					// straight from this worker thread, without posting to the UI thread.
					if(implementRule(doc) == 0)
					{
						progressDialog.dismiss();
						startActivity(new Intent(getApplicationContext(), MainScreen.class));
				        finish();
					}
					else {
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								Utilities.InformMessage(getApplicationContext(), inform);
							}
						});
					}
				}
			}
		});
		workerThread.start();
	}
	/**
	 * Posts the XML under the xmlcontent parameter. On any exception it returns the exception's
	 * message, so the caller always has text to parse.
	 */
	private String CallService(String content)
	{
		String result="";
		try {
			String regUrl = getString(R.string.str_MobileUpdateUrl);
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
	 * Returns 0 when a status element is present. Otherwise it returns the number inside the error
	 * code element, or 400 when there is none, and stores the error text in inform.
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
			inform = "User Information Updating is success.";
		}
		else
		{
			nl = doc.getElementsByTagName(errorCode);
			try {
				// Parses the first error code element's text, e.g. 409 returns 409, while
				// non-numeric text returns 400.
				returnCode = Integer.parseInt(XmlUtil.getElementValue(nl.item(0)));
			} catch (NumberFormatException ex) {
				returnCode = 400;
			}
			inform = XmlUtil.getElementValue(doc.getElementsByTagName(error).item(0));
		}
		
		return returnCode;
	}
}
