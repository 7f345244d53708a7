/*
 * Declares what a social login backend offers: opening and closing a session, asking for user and
 * friend data, sending messages or invites, and passing on activity results.
 */
package com.velrania.oberonsaga.social;

import android.content.Intent;

public interface ISocialConnector {
	void connect ();
	void guestConnect ();
	void disconnect ();
	void unregister ();
	
	void requestConnectionState ();
	void requestUserInfo ();
	void requestAllFriendList ();
	void requestAppsFriendList ();
	void requestDontPlayFriendList ();
	
	void sendMessage (String id, String title, String contents);
	void sendInvite (String id, String title, String contents);
	
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
