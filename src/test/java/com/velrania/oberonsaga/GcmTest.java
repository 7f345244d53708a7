/*
 * Tests the push path. The first checks are on the registration token: the start sends it to
 * Unity, ConfigPlugin keeps it, and it counts only for the stored app version. The later checks
 * cover how GcmIntentService turns an incoming broadcast into a notification. push drives one
 * message through the receiver, runs the service on the intent the receiver started and reads back
 * the posted notification.
 */
package com.velrania.oberonsaga;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.velrania.oberonsaga.plugins.ConfigPlugin;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GcmTest extends GameTest {
	@Test
	public void registeredTokenIsKeptForThisVersionOnly() {
		// The start registered and told Unity the token, and ConfigPlugin gives back the same
		// value.
		String token = sent("setGcmToken");
		assertEquals(token, ConfigPlugin.getInstance().getPushNotificationToken());

		// A second start within the same app version finds the token stored and sends nothing.
		UnityPlayer.messages.clear();
		Robolectric.buildActivity(Dof2NativeActivity.class).setup();
		assertNull(sent("setGcmToken"));

		// Version 0 differs from the app's version code 1, so the stored token no longer counts
		// and the plugin answers empty.
		activity.getSharedPreferences("__SJIT_DOF2_PREF__", Context.MODE_PRIVATE).edit().putInt("appVersion", 0).commit();
		assertEquals("", ConfigPlugin.getInstance().getPushNotificationToken());
	}

	/**
	 * A null argument leaves that extra out of the message, which is how the dropped cases are
	 * built.
	 */
	private static Notification push(String type, String icon, String message) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
		if (type != null) intent.putExtra("message_type", type);
		if (icon != null) intent.putExtra("icon", icon);
		if (message != null) intent.putExtra("message", message);
		app.sendOrderedBroadcast(intent, null);
		idle();
		// Robolectric's host keeps no extras on the started intent: Android would deliver them.
		intent.setComponent(shadowOf(app).getNextStartedService().getComponent());
		// Runs the service on this thread, so its notification is posted before the lookup below.
		Robolectric.buildIntentService(GcmIntentService.class, intent).create().handleIntent();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
		// Cancelling empties the manager, so the next push returns null unless it posts something
		// itself.
		manager.cancelAll();
		return notification;
	}

	@Test
	public void pushPostsNotificationWithDownloadedPicture() throws Exception {
		byte[] png = image(6, 4, Bitmap.CompressFormat.PNG);
		// Port 0 lets the system pick a free port, which the URL below reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/icon.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
		Notification notification = push(null, url, "Raid starts");
		// With the server stopped, the next download of the same URL fails.
		server.stop(0);

		assertEquals("Oberon Saga", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Raid starts", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Width 6 shows the 6 by 4 PNG was downloaded and decoded as the big picture.
		assertEquals(6, ((Bitmap) notification.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());

		// The server is gone: the notification comes without its picture.
		notification = push(null, url, "Raid ends");
		assertEquals("Raid ends", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
	}

	@Test
	public void pushWithoutIconOrMessageOrOfAnotherTypeIsDropped() {
		// A push is dropped when it lacks the icon, lacks the message text, or has the type
		// send_error or deleted_messages, even when the icon is empty rather than absent.
		assertNull(push(null, null, "no icon"));
		assertNull(push(null, "", null));
		assertNull(push("send_error", "", "error"));
		assertNull(push("deleted_messages", "", "deleted"));
	}
}
