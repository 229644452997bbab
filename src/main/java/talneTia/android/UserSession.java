/*
 * Holds the signed-in user's session key, team name and user name as one process-wide instance.
 * getInstance lazily creates an instance with empty strings, and Init replaces it. The fields are
 * final, so any caller that kept an older instance still sees the old values.
 */
package talneTia.android;

import android.graphics.Typeface;

public class UserSession {
	private final String _teamName;
	private final String _sessionKey;
	private final String _userName;
	/**
	 * Shared font slots, null until other code assigns them.
	 */
	public static Typeface Typeface = null;
	public static Typeface TypefaceBold = null;

	private static UserSession _userSession= null;
	
	public static UserSession getInstance(){
		if (_userSession == null)
		{
			_userSession = new UserSession("","","");
		}
		return _userSession;
	}
	
	public static void Init(String sessionKey, String teamName, String username)
	{
		_userSession = new UserSession(sessionKey, teamName, username);
	}


	public UserSession(String sessionKey, String teamName, String userName) {
		_sessionKey = sessionKey;
		_teamName = teamName;
		_userName = userName;
	}

	public String getTeamName() {
		return _teamName;
	}

	public String getSessionKey() {
		return _sessionKey;
	}
	
	public String getUserName()
	{
		return _userName;
	}
}
