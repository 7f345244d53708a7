/*
 * Tests SocialPlugin's answers to Unity, each a CallFromPlugin message whose JSON holds error,
 * method and data. With the kakao name, connecting still answers with empty data. With facebook,
 * Session's account and friends give the user info and friend list, and an activity result reaches
 * the active session. After disconnecting, the friend list fails with error 3.
 */
package com.velrania.oberonsaga.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.velrania.oberonsaga.GameTest;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class SocialPluginTest extends GameTest {
	private final SocialPlugin social = SocialPlugin.getInstance();

	/**
	 * GraphUser takes its fields from this JSON; the plugin's answers carry the id as token and
	 * the email as id.
	 */
	private static GraphUser user(String id, String name, String email) throws Exception {
		return new GraphUser(new JSONObject().put("id", id).put("name", name).put("email", email));
	}

	/**
	 * The whole strings match only when the plugin writes the same keys in this same order.
	 */
	private static String answer(String method, String data, int error) throws Exception {
		return new JSONObject().put("error", error).put("method", method).put("data", data).toString();
	}

	@Test
	public void withoutConnectorConnectingAnswersEmpty() throws Exception {
		// kakao has no connector, so connect and guestConnect answer at once with empty data, and
		// the state reports first as false.
		social.initialize("Social", "kakao");
		social.connect();
		assertEquals(answer("onConnected", "{}", 0), sent("CallFromPlugin"));
		social.guestConnect();
		assertEquals(answer("onConnected", "{}", 0), sent("CallFromPlugin"));
		social.requestConnectionState();
		assertEquals(answer("onResponseConnectionState", "{\"first\":false}", 0), sent("CallFromPlugin"));
	}

	@Test
	public void facebookConnectsListsFriendsAndDisconnects() throws Exception {
		Session.account = user("10", "Aria", "aria@example.com");
		Session.friends = Arrays.asList(user("11", "Bran", "bran@example.com"));
		social.initialize("Social", "facebook");
		social.connect();
		// The profile URL is built from the account id, and JSONObject escapes its slashes as \/.
		assertEquals(answer("onConnected", "{\"token\":\"10\",\"userid\":\"aria@example.com\"}", 0), sent("CallFromPlugin"));
		social.requestUserInfo();
		assertEquals(answer("responseUserInfo", "{\"token\":\"10\",\"id\":\"aria@example.com\",\"nickname\":\"Aria\","
				+ "\"profileUrl\":\"http:\\/\\/graph.facebook.com\\/10\\/picture\"}", 0), sent("CallFromPlugin"));
		social.requestAllFriendList();
		assertEquals(answer("responseAllFriendList", "[{\"token\":\"11\",\"id\":\"bran@example.com\",\"nickname\":\"Bran\","
				+ "\"profileUrl\":\"http:\\/\\/graph.facebook.com\\/11\\/picture\"}]", 0), sent("CallFromPlugin"));

		Intent login = new Intent("com.facebook.LOGIN");
		// The result for request code 64206 is passed on to the active session.
		activity.startActivityForResult(login, 64206);
		shadowOf(activity).receiveResult(login, android.app.Activity.RESULT_OK, null);
		assertEquals(64206, Session.getActiveSession().lastRequestCode);

		social.disconnect();
		assertEquals(answer("onDisconnected", "", 0), sent("CallFromPlugin"));
		// With the session gone, the friend list answers onError with code 3.
		social.requestAllFriendList();
		assertEquals(answer("onError", "JSON Parse error", 3), sent("CallFromPlugin"));
	}

	@Test
	public void failedFriendListIsErrorThree() throws Exception {
		// Session.friends is left null here, and the friend list fails the same way.
		Session.account = user("10", "Aria", "aria@example.com");
		social.initialize("Social", "facebook");
		social.connect();
		social.requestAllFriendList();
		assertEquals(answer("onError", "JSON Parse error", 3), sent("CallFromPlugin"));
	}
}
