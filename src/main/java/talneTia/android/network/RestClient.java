/*
 * Collects name/value pairs, and Execute joins them into one form-encoded string sent over
 * HttpURLConnection. For GET the string is appended to the URL, and for POST it is written as the
 * body. The reply body is stored as UTF-8 text for getResponse, taken from the error stream when
 * the status is 400 or above. Parameters persist across calls, so a second Execute sends them
 * again.
 */
package talneTia.android.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sends the added parameters to one URL, form-encoded in the body for POST or in the query for
 * GET, and keeps the reply's text.
 */
public class RestClient {
	private final String url;
	/**
	 * Pairs are kept in insertion order, and duplicate names are kept and sent twice.
	 */
	private final ArrayList<String[]> params = new ArrayList<String[]>();
	/**
	 * Null until an Execute completes; an Execute that throws leaves the previous reply in place.
	 */
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	public void AddParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	public String getResponse() {
		return response;
	}

	public void Execute(RequestMethod method) throws Exception {
		StringBuilder query = new StringBuilder();
		for (String[] param : params) {
			if (query.length() > 0)
				query.append('&');
			query.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(param[1], "UTF-8"));
		}
		String target = url;
		// For GET the query is joined with & when the URL already has one, so a URL ending ?a=1
		// with param b=2 becomes ?a=1&b=2.
		if (method == RequestMethod.GET && query.length() > 0)
			target += (url.contains("?") ? "&" : "?") + query;
		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		try {
			connection.setRequestMethod(method.name());
			if (method == RequestMethod.POST) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			// Error statuses still yield their body; getErrorStream can return null, which leaves
			// the reply empty.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			response = body.toString("UTF-8");
		} finally {
			// Runs after success and after a thrown exception alike, so the connection is always
			// released.
			connection.disconnect();
		}
	}
}
