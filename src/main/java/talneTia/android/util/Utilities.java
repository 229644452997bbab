/*
 * Static helpers that show a long toast and parse JSON text; parseJson passes JSONException on for
 * malformed input.
 */
package talneTia.android.util;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {
	/** Shows the message in a toast. */
	public static void InformMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static JSONObject parseJson(String json) throws JSONException {
		return new JSONObject(json);
	}
}
