/*
 * Drives a sign-up form. onCreate fills the team spinner from a resource array, ties the
 * date-of-birth field to a date picker and builds the success dialog. On submit, a worker thread
 * validates the fields, derives an age group from the birth date, builds an XML request and posts
 * it through RestClient. implementRule then reads the parsed reply and sets inform, which the
 * runnables posted back to the UI thread show. The login helpers follow the same post, parse and
 * rule pattern against the authorization URL, and on success they start a UserSession.
 */
package talneTia.android;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import talneTia.android.network.RequestMethod;
import talneTia.android.network.RestClient;
import talneTia.android.network.XmlUtil;
import talneTia.android.util.StringUtils;
import talneTia.android.util.Utilities;
import talneTia.android.views.EditTextPlus;

public class RegistrationScreen extends BaseActivity {

	/**
	 * Id passed to showDialog and matched in onCreateDialog, which handles only this id and
	 * returns null for any other.
	 */
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Built on the first onCreateDialog call and reused after that, so it is created from the
	 * current date only once.
	 */
	DatePickerDialog datePickerDialog;

	EditTextPlus et_DateOfBirth;

	/**
	 * Raw "name|id" entries. The spinner shows the names, and submit splits the entry at the
	 * selected position to send its id, so the spinner order and this array must stay aligned.
	 */
	String[] teamResources;

	AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.registration_screen);

		// Each team entry has the form "name|id"
		teamResources = getResources().getStringArray(R.array.str_list_of_Team);
		String[] teamNames = new String[teamResources.length];
		for (int i = 0; i < teamResources.length; i++) {
			// split takes a regex, so the pipe is escaped. An entry with no pipe yields the whole
			// string as its name.
			teamNames[i] = teamResources[i].split("\\|")[0];
		}

		Spinner spinner_Team = (Spinner) findViewById(R.id.spinner_Team);
		ArrayAdapter adapter_Team = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, teamNames);
		spinner_Team.setAdapter(adapter_Team);

		et_DateOfBirth = (EditTextPlus) findViewById(R.id.et_DateOfBirth);
		et_DateOfBirth.DisableSoftKeyboard(true);

		// The listener fires only when focus changes, so a field that already has focus does not
		// reopen the picker.
		et_DateOfBirth.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showDialog(DATE_DIALOG_ID);
				}
			}
		});

		// Created here but shown only after a registration reply that implementRule scores as 0.
		// Its one button starts a view intent and then finishes this screen.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog
				.setMessage("Thank for registration with us. Please check your email, we've sent you activation link.");
		alertDialog.setTitle("Warning");
		alertDialog.setButton("Go To Browser",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("about:blank")));
						finish();
					}
				});

		final EditText et_MobilePhone = (EditText) findViewById(R.id.et_MobileNumber);
		// Pressing Next on the mobile number field opens the team spinner's dropdown. Returning
		// true consumes that action, and any other action returns false and falls through to
		// default handling.
		et_MobilePhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					Spinner spinner_Team = (Spinner) findViewById(R.id.spinner_Team);
					spinner_Team.performClick();
					handled = true;
				}
				return handled;
			}
		});
	}

	public void btn_back_onClick(View view) {
		this.finish();
	}

	/**
	 * Parsed registration reply, written on the worker thread.
	 */
	Document doc;
	/**
	 * Set by implementRule or implementLoginRule and read by the runnables posted after them, so
	 * the rule call must run before the message is shown.
	 */
	String inform;

	/**
	 * The field reads, validation and the network call all run on workerThread. Each branch posts
	 * its own runnable that dismisses progressDialog, so a new return path must do the same.
	 */
	public void btn_send_submit_onClick(View view) {
		// Shown on the UI thread before the worker starts. Every exit path of the worker posts a
		// dismiss.
		progressDialog.setMessage("Registering ...");
		progressDialog.show();

		Thread workerThread = new Thread(new Runnable() {

			@Override
			public void run() {

				// Starts non-empty, so its test in the check below always passes. The value sent
				// is the one derived from the birth date.
				String ageGroup = "Under 17";
				EditText et_Email = (EditText) findViewById(R.id.et_Email);
				EditText et_Password = (EditText) findViewById(R.id.et_Password);
				EditText et_ConfirmPassword = (EditText) findViewById(R.id.et_ConfirmPassWord);

				EditText et_FirstName = (EditText) findViewById(R.id.et_FirstName);
				EditText et_LastName = (EditText) findViewById(R.id.et_LastName);
				// Shadows the field of the same name and is read here as a plain EditText.
				EditText et_DateOfBirth = (EditText) findViewById(R.id.et_DateOfBirth);
				EditText et_UserName = (EditText) findViewById(R.id.et_UserName);
				EditText et_MobileNumber = (EditText) findViewById(R.id.et_MobileNumber);

				Spinner spinner_Team = (Spinner) findViewById(R.id.spinner_Team);

				// Date of birth and mobile number are not checked here. Empty date text fails at
				// the parse below, and an empty mobile number is sent as it is.
				if (StringUtils.isNullOrEmpty(et_Email.getText().toString())
						|| StringUtils.isNullOrEmpty(et_Password.getText()
								.toString())
						|| StringUtils.isNullOrEmpty(et_ConfirmPassword
								.getText().toString())
						|| StringUtils.isNullOrEmpty(et_FirstName.getText()
								.toString())
						|| StringUtils.isNullOrEmpty(et_LastName.getText()
								.toString())
						|| StringUtils.isNullOrEmpty(ageGroup)
						|| StringUtils.isNullOrEmpty(et_UserName.getText()
								.toString())
						|| StringUtils.isNullOrEmpty(et_Email.getText()
								.toString())) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							progressDialog.dismiss();

							Utilities.InformMessage(getApplicationContext(),
									"Please enter detail to register.");
						}
					});

					return;
				}

				// contentEquals compares exact characters, so case and trailing spaces count.
				if (!et_ConfirmPassword.getText().toString()
						.contentEquals(et_Password.getText().toString())) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();

							Utilities
									.InformMessage(
											getApplicationContext(),
											"Password doesn't match with confirm password.");
						}
					});

					return;
				}

				// Calculate Age Group
				try {
					// The pattern follows the text that mDateSetListener writes. Any parse
					// failure, including empty text, lands in the catch and ends the submit.
					DateTime dateOfBirth = DateTime.parse(et_DateOfBirth
							.getText().toString(), DateTimeFormat
							.forPattern("MM-dd-yyyy"));
					DateTime currentDate = DateTime.now();

					// Period counts whole years from birth to now. For example, 19 years and 11
					// months gives years 19, so "17-19", and exactly 33 years fails the < 33 test
					// and gives "32-46".
					Period period = new Period(dateOfBirth, currentDate);
					int years = period.getYears();
					if (years < 17)
						ageGroup = "Under 17";
					else if (years < 20)
						ageGroup = "17-19";
					else if (years < 25)
						ageGroup = "20-24";
					else if (years < 33)
						ageGroup = "25-32";
					else if (years < 47)
						ageGroup = "32-46";
					else if (years < 66)
						ageGroup = "47-65";
					else
						ageGroup = "Older 65";

				} catch (Exception ex) {
					// Reached on any exception from parsing or period computation.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();

							Utilities
									.InformMessage(
											getApplicationContext(),
											" Please input a valid Date Of Birth field.");
						}
					});

					return;
				}

				// User input is escaped so it cannot alter the XML structure
				String content = String
						.format("<request><username>%s</username >"
								+ "<password>%s</password><confirm_password>%s</confirm_password>"
								+ "<first_name>%s</first_name><last_name>%s</last_name><age_group>%s</age_group>"
								+ "<email>%s</email><team_id>%s</team_id><mobile_phone>%s</mobile_phone></request>",
								TextUtils.htmlEncode(et_UserName.getText().toString()),
								TextUtils.htmlEncode(et_Password.getText().toString()),
								TextUtils.htmlEncode(et_ConfirmPassword.getText().toString()),
								TextUtils.htmlEncode(et_FirstName.getText().toString()),
								TextUtils.htmlEncode(et_LastName.getText().toString()), ageGroup,
								TextUtils.htmlEncode(et_Email.getText().toString()),
								teamResources[spinner_Team
										.getSelectedItemPosition()].split("\\|")[1],
								TextUtils.htmlEncode(et_MobileNumber.getText().toString()));
				// The team_id sent is the text after the pipe in the teamResources entry at the
				// spinner's selected position. CallService blocks on the network, which is why it
				// runs on this thread, and a null result means the request threw.
				String xmlResult = CallService(content);
				if (xmlResult != null) {
					// implementRule treats a null document as a connection issue and returns 400.
					doc = XmlUtil.XMLfromString(xmlResult);

					// Only a 0 return counts as success. Any other code shows the text
					// implementRule left in inform.
					if (implementRule(doc) == 0) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								progressDialog
										.setMessage("Registration is completed.");

								alertDialog.show();

								progressDialog.dismiss();
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								progressDialog.dismiss();

								// inform was set by implementRule on the worker thread just before
								// this runnable was posted.
								Utilities.InformMessage(
										getApplicationContext(),
										inform);
							}
						});
					}
				} else {
					// Communication issue
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();

							Utilities
									.InformMessage(
											getApplicationContext(),
											getString(R.string.str_connectionIssues));
						}
					});
				}
			}
		});
		workerThread.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Remains null for any id other than DATE_DIALOG_ID, and that null is returned.
		DatePickerDialog tmpDialog = null;

		// Use the current date as the default date in the picker
		final Calendar c = Calendar.getInstance();
		int cyear = c.get(Calendar.YEAR);
		int cmonth = c.get(Calendar.MONTH);
		int cday = c.get(Calendar.DAY_OF_MONTH);

		switch (id) {
		case DATE_DIALOG_ID: {
			if (datePickerDialog == null) {
				datePickerDialog = new DatePickerDialog(this, mDateSetListener,
						cyear, cmonth, cday);
			}
			tmpDialog = datePickerDialog;
			break;
		}

		}
		return tmpDialog;

	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months are zero-based, hence the +1. The parts are not zero-padded, so
			// month index 2 and day 5 give "3-5-" followed by the year.
			String date_selected = String.valueOf(monthOfYear + 1) + "-"
					+ String.valueOf(dayOfMonth) + "-" + String.valueOf(year);
			et_DateOfBirth.setText(date_selected);

		}
	};

	/**
	 * Sends the XML as the xmlcontent parameter in a POST to the registration URL and returns the
	 * response text. Any exception yields null.
	 */
	private String CallService(String content) {
		String result = null;

		try {
			String regUrl = getString(R.string.str_RegistrationUrl);

			RestClient client = new RestClient(regUrl);
			client.AddParam("xmlcontent", content);

			client.Execute(RequestMethod.POST);
			result = client.getResponse();
		} catch (Exception ex) {
			// null: the caller shows the connection issue
			result = null;
		}

		return result;
	}

	/**
	 * Returns 0 when the element named by str_status is present. Otherwise it returns the integer
	 * in the error-code element, or 400 when there is none. Either way it sets inform as a side
	 * effect for the caller's message.
	 */
	private int implementRule(Document doc) {
		String errorCode = getString(R.string.str_errorCode);
		String error = getString(R.string.str_error);
		String status = getString(R.string.str_status);

		int returnCode = 0;

		// a reply that is not XML
		if (doc == null) {
			inform = getString(R.string.str_connectionIssues);
			return 400;
		}

		NodeList successTag = doc.getElementsByTagName(status);

		NodeList errorCodeTags;
		// Success depends only on whether the status element exists, not on its content.
		if (successTag == null || successTag.getLength() <= 0) {
			errorCodeTags = doc.getElementsByTagName(errorCode);
			try {
				// Only the first error-code element is read. A non-numeric value becomes 400, and
				// a reply whose code reads 0 is treated as success by the caller.
				returnCode = Integer.parseInt(XmlUtil
						.getElementValue(errorCodeTags.item(0)));
			} catch (NumberFormatException ex) {
				returnCode = 400;
			}
			// The first error element's text becomes the message the caller shows.
			inform = XmlUtil
					.getElementValue(doc.getElementsByTagName(error)
							.item(0));
		} else {
			inform = "Registration Sucessfully.";
		}

		return returnCode;
	}

	/**
	 * Uses the email field as the username, posts it with the password to the authorization
	 * service, and opens MainScreen when implementLoginRule returns 0. Messages are posted through
	 * runOnUiThread.
	 */
	private void LoginAfterRegistrationSuccess() {
		EditText et_Username = (EditText) findViewById(R.id.et_Email);
		EditText et_Password = (EditText) findViewById(R.id.et_Password);

		String username = et_Username.getText().toString();
		String password = et_Password.getText().toString();
		if (StringUtils.isNullOrEmpty(username)
				|| StringUtils.isNullOrEmpty(password)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Utilities
							.InformMessage(getApplicationContext(),
									"User Name and Password can not be empty");

				}
			});

			return;
		}

		// CallLoginService returns the exception's message on failure, so that text is passed to
		// the parser as well.
		String xmlResult = CallLoginService(username, password);

		Document doc = XmlUtil.XMLfromString(xmlResult);
		if (implementLoginRule(doc) == 0) {
			Intent i = new Intent(this, MainScreen.class);
			startActivity(i);
		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Utilities
							.InformMessage(getApplicationContext(),
									inform);
				}
			});
		}
	}

	/**
	 * Same POST shape as CallService, but it builds its own XML with HTML-encoded values, and a
	 * failure returns the exception's message instead of null.
	 */
	private String CallLoginService(String username, String password) {
		String result = null;

		String content = String
				.format("<request><username>%s</username><password>%s</password></request>",
						TextUtils.htmlEncode(username), TextUtils.htmlEncode(password));
		try {
			String regUrl = getString(R.string.str_AuthorizationUrl);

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
	 * Reads the status and error code the same way implementRule does. On success it also reads
	 * the team name and session key from the reply and starts UserSession with them.
	 */
	private int implementLoginRule(Document doc) {
		String errorCode = getString(R.string.str_errorCode);
		String error = getString(R.string.str_error);
		String status = getString(R.string.str_status);

		int returnCode = 0;

		// no reply, or not XML
		if (doc == null) {
			inform = getString(R.string.str_connectionIssues);
			return 400;
		}

		NodeList successTag;
		successTag = doc.getElementsByTagName(status);
		NodeList errorCodeTags;

		if (successTag == null || successTag.getLength() <= 0) {
			errorCodeTags = doc.getElementsByTagName(errorCode);
			try {
				returnCode = Integer.parseInt(XmlUtil
						.getElementValue(errorCodeTags.item(0)));
			} catch (NumberFormatException ex) {
				returnCode = 400;
			}
			inform = XmlUtil
					.getElementValue(doc.getElementsByTagName(error)
							.item(0));
		} else {
			inform = "Login Sucess";

			String str_sessionKey = getString(R.string.str_sessionKey);
			String str_team = getString(R.string.str_teamname);

			String team = XmlUtil.getValue(doc, str_team);
			String sessionKey = XmlUtil.getValue(doc, str_sessionKey);

			EditText et_Email = (EditText) findViewById(R.id.et_Email);
			// The session is keyed to the email text, which is what LoginAfterRegistrationSuccess
			// sends as the username.
			UserSession.Init(sessionKey, team, et_Email.getText().toString());
		}

		return returnCode;
	}
}
