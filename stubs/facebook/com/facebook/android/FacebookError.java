// Stand-in for the Facebook sign-in service's error: a failed request.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
