/*
 * Turns push messages into a status bar notification that opens Dof2NativeActivity. onHandleIntent
 * drops any intent without both an "icon" and a "message" extra, and only the regular message type
 * goes on to sendNotification. sendNotification picks a big-picture notification, downloading the
 * icon URL when one is given, or a plain one, then posts it under one fixed id.
 */
package com.velrania.oberonsaga;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GcmIntentService extends IntentService {
	/**
	 * Every notification is posted under this id, so a new message replaces the one already shown.
	 */
	public static final int NOTIFICATION_ID = 46157;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@SuppressLint("InlinedApi")
	private void sendNotification(String iconUrl, String message) {
		Resources res = getResources();
		// FLAG_UPDATE_CURRENT reuses one pending intent for every notification, and each one opens
		// Dof2NativeActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), Dof2NativeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = null;
		// Big-picture style is used on Jelly Bean or later, or whenever an icon URL is given; for
		// example, an older device with an empty URL gets the plain branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN || !"".equals(iconUrl)) {
			Bitmap remoteImage = null;
			if (!"".equals(iconUrl)) {
				// The download runs on the service's worker thread; on IOException, or with bytes
				// decodeByteArray cannot read, remoteImage stays null and is passed to bigPicture
				// as null.
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet request = new HttpGet(iconUrl);
				try {
					HttpResponse response = httpclient.execute(request);
					byte[] reponseBytes = EntityUtils.toByteArray(response.getEntity());
					remoteImage = BitmapFactory.decodeByteArray(reponseBytes, 0, reponseBytes.length);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The icon is looked up by resource name and used both as the large icon and as the
			// big-picture style's large icon.
			Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), res.getIdentifier("noti_icon", "drawable", "com.velrania.oberonsaga"));

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
			mBuilder.setContentTitle(getString(res.getIdentifier("app_name", "string", "com.velrania.oberonsaga")));
			mBuilder.setContentText(message);
			mBuilder.setLargeIcon(largeIcon);
			mBuilder.setSmallIcon(res.getIdentifier("noti_icon", "drawable", "com.velrania.oberonsaga"));
			mBuilder.setDefaults(17);
			mBuilder.setTicker(message);
			mBuilder.setAutoCancel(true);
			NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
			bigPictureStyle.setBigContentTitle(getString(res.getIdentifier("app_name", "string", "com.velrania.oberonsaga")));
			bigPictureStyle.setSummaryText(message);
			bigPictureStyle.bigPicture(remoteImage);
			bigPictureStyle.bigLargeIcon(largeIcon);
			mBuilder.setStyle(bigPictureStyle);
			mBuilder.setPriority(Notification.PRIORITY_MAX);
			mBuilder.setContentIntent(pendingIntent);
			// setDefaults replaces the value set earlier, so this call adds vibration to the same
			// defaults.
			mBuilder.setDefaults(17 | Notification.DEFAULT_VIBRATE);
			notification = mBuilder.build();
		} else {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
			mBuilder.setContentTitle(getString(res.getIdentifier("app_name", "string", "com.velrania.oberonsaga")));
			mBuilder.setContentText(message);
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), res.getIdentifier("noti_icon", "drawable", "com.velrania.oberonsaga")));
			mBuilder.setSmallIcon(res.getIdentifier("noti_icon", "drawable", "com.velrania.oberonsaga"));
			mBuilder.setDefaults(17);
			mBuilder.setTicker(message);
			mBuilder.setAutoCancel(true);
			mBuilder.setPriority(Notification.PRIORITY_MAX);
			mBuilder.setContentIntent(pendingIntent);
			notification = mBuilder.build();
		}

		NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		G.debug("GcmIntentService received: " + messageType);

		// The intent is ignored when it has no extras or when either required key is missing.
		if (extras != null && !extras.isEmpty()) {
			if (!extras.containsKey("icon") || !extras.containsKey("message")) return;
			// Send-error and deleted types are matched but do nothing, so only
			// MESSAGE_TYPE_MESSAGE produces a notification.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				getSharedPreferences("__SJIT_DOF2_PREF__", Context.MODE_PRIVATE);
				sendNotification(extras.getString("icon"), extras.getString("message"));
			}
		}
	}
}
