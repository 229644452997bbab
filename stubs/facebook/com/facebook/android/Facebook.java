// Stand-in for the Facebook sign-in service: no Facebook SDK or server is reached. authorize
// completes at once, and request("me") answers the profile of a stand-in account that a run sets.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	/** Called back once the sign-in dialog ends. */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private static String[] account = { "1000", "Frank", "Fisher", "frank@example.com" };

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/** Sets the stand-in account that the next sign-ins answer with. */
	public static void setAccount(String id, String firstName, String lastName, String email) {
		account = new String[] { id, firstName, lastName, email };
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = appId + ":" + account[0];
		accessExpires = System.currentTimeMillis() + 3600 * 1000L;
		// The bundle is empty here; the SDK passes access_token and expires_in in it.
		listener.onComplete(new Bundle());
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	/** Answers "me" with the account's profile as JSON. */
	public String request(String graphPath) throws MalformedURLException, IOException {
		if (accessToken == null)
			throw new FacebookError("not signed in");
		// Other paths throw here; the SDK sends any Graph path and returns the reply.
		if (!"me".equals(graphPath))
			throw new MalformedURLException("no such path: " + graphPath);
		try {
			return new JSONObject().put("id", account[0]).put("first_name", account[1])
					.put("last_name", account[2]).put("email", account[3]).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
