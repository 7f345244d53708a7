/*
 * Receives the results of connector requests: connection changes, errors, user info, friend lists
 * and sent messages, each through the callback that matches the request.
 */
package com.velrania.oberonsaga.social;

import java.util.List;

public interface ISocialListener {
	void onUnregistered ();
	void onConnected (String token, String id);
	void onDisconnected ();
	void onError (int code, String msg);
	void onResponseConnectionState (boolean login, String token, String id);
	void responseUserInfo (SocialUser user);
	void responseAllFriendList (List<SocialUser> frinedList);
	void responseAppsFriendList (List<SocialUser> friendList);
	void responseDontPlayFriendList (List<SocialUser> friendList);
	void onSentMessage ();
}
