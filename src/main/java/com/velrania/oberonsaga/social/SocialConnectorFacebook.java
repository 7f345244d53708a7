/*
 * Implements the connector on top of the Facebook SDK session and reports results to the listener
 * given at construction. connect opens the active session. Once the session is open, a profile
 * request fills the cached user, which requestUserInfo later returns. Friend lists are fetched
 * asynchronously and converted the same way. onActivityResult must be forwarded from the activity
 * so the login result reaches the session.
 */
package com.velrania.oberonsaga.social;

import android.content.Intent;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SocialConnectorFacebook implements ISocialConnector {

	private ISocialListener listener;
	/**
	 * Filled by connect after the profile request succeeds and null until then; requestUserInfo
	 * passes it on unchanged.
	 */
	private SocialUser me;
	
	public SocialConnectorFacebook (ISocialListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void connect() {

		// Passing true lets the SDK show the login UI; the callback fires on state changes, and
		// only open states go on.
		Session.openActiveSession(UnityPlayer.currentActivity, true, new Session.StatusCallback() {
		    @Override
		    public void call(Session session, SessionState state, Exception exception) {
				// A refreshed token also counts as open, so it reloads the profile and calls
				// onConnected again.
				if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) {
					Request.executeMeRequestAsync(Session.getActiveSession(), new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							// The request yields no user when it fails
							if (user == null) {
								return;
							}
							
							me = new SocialUser();
							// The token field holds the Graph user id and the id field holds the
							// email, in the order onConnected takes them.
							me.setToken(user.getId());
							me.setId(user.getProperty("email").toString());
							me.setNickname(user.getName());
							me.setProfileUrl("http://graph.facebook.com/"+user.getId()+"/picture"); 
							listener.onConnected(me.getToken(), me.getId());
						} 
					});
				}
			}
		});
	}

	@Override
	public void guestConnect() {
	}

	@Override
	public void disconnect() {
		// onDisconnected is sent even when no session existed, so the listener always hears back.
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		
		listener.onDisconnected();
	}

	@Override
	public void unregister() {
	}

	@Override
	public void requestConnectionState() {
	}

	@Override
	public void requestUserInfo() {
		// Nothing is sent while the session is closed, so the listener gets no reply in that case.
		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
			listener.responseUserInfo(me);
		}
	}

	@Override
	public void requestAllFriendList() {
		if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
			Request.executeMyFriendsRequestAsync(Session.getActiveSession(), new Request.GraphUserListCallback() {
				@Override
				public void onCompleted(List<GraphUser> users, Response response) {
					// An error response, a missing list and a closed session all report null, so
					// listeners must treat null as failure.
					if (response.getError() != null) {
						listener.responseAllFriendList(null);
						return;
					}
					
					if (users == null) {
						listener.responseAllFriendList(null);
						return;
					}
					
					ArrayList<SocialUser> friends = new ArrayList<SocialUser>();
					for (Iterator<GraphUser> it = users.iterator(); it.hasNext(); ) {
						GraphUser u = it.next();
						
						// Each friend is built exactly as connect builds the cached user.
						SocialUser friend = new SocialUser();
						friend.setToken(u.getId());
						friend.setId(u.getProperty("email").toString());
						friend.setNickname(u.getName());
						friend.setProfileUrl("http://graph.facebook.com/"+u.getId()+"/picture");
						friends.add(friend);
					}
					
					listener.responseAllFriendList(friends);
				}
			});
		} else {
			listener.responseAllFriendList(null);
		}
	}

	@Override
	public void requestAppsFriendList() {
		
	}

	@Override
	public void requestDontPlayFriendList() {
		
	}

	@Override
	public void sendMessage(String id, String title, String contents) {
	
	}

	@Override
	public void sendInvite(String id, String title, String contents) {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Session.getActiveSession() != null) {
			// Forwarding lets the session finish a login started by openActiveSession, which then
			// drives the status callback.
			Session.getActiveSession().onActivityResult(UnityPlayer.currentActivity, requestCode, resultCode, data);
		}
	}
}
