/*
 * Tests the NativeUIPlugin calls that go through the activity: Tapjoy offers and direct play, Play
 * Games sign-in with achievements and leaderboards, the quit dialog, the picture picker and an
 * unpaid purchase. Each test calls the plugin as Unity would. It then checks the last message
 * Unity got for a method, the activity that was started, or the state left in the service
 * libraries' objects.
 */
package com.velrania.oberonsaga;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;

import com.google.android.gms.games.Games;
import com.tapjoy.TJEvent;
import com.tapjoy.TapjoyConnect;
import com.velrania.oberonsaga.plugins.NativeUIPlugin;
import com.velrania.oberonsaga.plugins.SoundPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

public class NativeUIActivityTest extends GameTest {
	/**
	 * Field initializers run after GameTest's constructor clears the singletons, so this is the
	 * fresh instance that startGame then initializes.
	 */
	private final NativeUIPlugin ui = NativeUIPlugin.getInstance();

	@Test
	public void tapjoyShowsOffersAndDirectPlayPausesTheMusic() {
		// The offers are shown before the user id is set, and both reach the one Tapjoy
		// connection.
		ui.onShowTapjoy();
		ui.setIdTapjoy("hero-7");
		assertEquals(1, TapjoyConnect.getTapjoyConnectInstance().offersShown);
		assertEquals("hero-7", TapjoyConnect.getTapjoyConnectInstance().userID);
		// The readiness answer follows TJEvent.contentAvailable and is sent as the text false or
		// true.
		ui.onReadyChackDirectPlay();
		assertEquals("false", sent("onReadyDirectPlay"));
		TJEvent.contentAvailable = true;
		ui.onReadyChackDirectPlay();
		assertEquals("true", sent("onReadyDirectPlay"));

		SoundPlugin.getInstance().initialize("Sound");
		SoundPlugin.getInstance().playBackground("title.wav");
		// Direct play pauses the background music, the first MediaPlayer made; closing the event
		// resumes it.
		ui.onShowDirectPlay();
		assertFalse(players.get(0).isPlaying());
		activity.event.close();
		assertTrue(players.get(0).isPlaying());
	}

	@Test
	public void playGamesSendsOnlyWhileSignedIn() {
		// While signed in, each call reaches Play Games.
		ui.onGooglePlayServicesIsSingIn();
		assertEquals("true", sent("onIsSignInChack"));
		ui.unlockAchievement("a1");
		ui.unlockAchievements("a2");
		ui.increaseAchievement("a3", 2);
		ui.submitLeaderboardScore("lb", 10);
		ui.showLeaderboard("lb");
		// Leaderboards open for a result with request code 1384, while achievements open as a
		// plain activity.
		assertEquals(1384, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		ui.showAchievement();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivity().getAction());

		// After signing out, the same calls add nothing to Games.log. The log records unlocks,
		// increments and scores in order, so it holds only the four calls made while signed in.
		ui.onGooglePlayServicesSingOut();
		ui.onGooglePlayServicesIsSingIn();
		assertEquals("false", sent("onIsSignInChack"));
		ui.unlockAchievement("a4");
		ui.increaseAchievement("a5", 1);
		ui.submitLeaderboardScore("lb", 20);
		assertEquals(Arrays.asList("unlock a1", "unlock a2", "increment a3 2", "score lb 10"), Games.log);

		// Clearing first makes sent return only the answer to this sign-in.
		com.unity3d.player.UnityPlayer.messages.clear();
		ui.onGooglePlayServicesSingIn();
		assertEquals("true", sent("onSignInChack"));
	}

	@Test
	public void exitDialogNoResetsTheBackCountAndBackTwiceDismisses() {
		// The first back press leaves the dialog up. No dismisses it and resets that count, so the
		// next dialog again needs two presses.
		ui.onFinishCheck();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit the game?", shadowOf(dialog).getMessage().toString());
		assertEquals("Oberon Saga", shadowOf(dialog).getTitle().toString());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		dialog.dispatchKeyEvent(back);
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		passTime(100);
		assertFalse(dialog.isShowing());

		ui.onFinishCheck();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.dispatchKeyEvent(back);
		assertTrue(dialog.isShowing());
		// The second back press on the new dialog dismisses it.
		dialog.dispatchKeyEvent(back);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pickedPictureReachesUnityAsSquareJpeg() throws Exception {
		// A cancelled pick sends nothing to Unity.
		ui.requestPicture();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertNull(sent("OnImagePicked"));

		// A red photo with a blue square in its centre
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		int[] blue = new int[200 * 200];
		Arrays.fill(blue, Color.BLUE);
		// The 200 by 200 blue block starts at x 50, so the 300 by 200 photo is red at columns 0 to
		// 49 and 250 to 299 and blue in between.
		photo.setPixels(blue, 0, 200, 50, 0, 200, 200);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		final String path = new File(activity.getFilesDir(), "photo.png").getPath();
		Uri uri = Uri.parse("content://gallery/images/7");
		// The device's gallery names the picked image's file.
		shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override public boolean moveToFirst() { return true; }
			@Override public int getColumnIndex(String column) { return column.equals(MediaStore.Images.Media.DATA) ? 0 : -1; }
			// Every query gives the same path, which names the file written further down.
			@Override public String getString(int column) { return path; }
			@Override public void close() { }
		});
		// A file that can't be read decodes to nothing, as on a device, and sends nothing.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// The file does not exist yet, so this result sends nothing.
		assertNull(sent("OnImagePicked"));
		write("photo.png", png.toByteArray());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		byte[] jpeg = Base64.decode(sent("OnImagePicked"), Base64.DEFAULT);
		// Byte 1 being 0xD8 checks the JPEG start marker.
		assertEquals((byte) 0xD8, jpeg[1]);
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The centre square of 200 by 200 is cropped from x 50 and scaled to 256, so it is all
		// blue. The edge columns 0 and 255 at row 128 therefore read mostly blue, and any red left
		// at the edges would show there; the loose bounds allow for JPEG loss.
		assertEquals(256, picture.getWidth());
		assertEquals(256, picture.getHeight());
		for (int x : new int[] { 0, 255 }) {
			int pixel = picture.getPixel(x, 128);
			assertTrue(Color.red(pixel) < 64 && Color.blue(pixel) > 192);
		}
	}

	@Test
	public void unpaidPurchaseFails() {
		// Only gem_100 is among the store's products in these tests.
		assertTrue(PurchaseManager.getInstance().checkExistsInAppBilling("gem_100"));
		assertFalse(PurchaseManager.getInstance().checkExistsInAppBilling("gem_999"));
		ui.requestPurchase("gem_100");
		ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
		buy.send();
		// The store's result intent comes back with RESULT_CANCELED, which must give an empty
		// OnIapFail and no success.
		activity.onActivityResult(buy.requestCode, Activity.RESULT_CANCELED, shadowOf(activity.getApplication()).getNextStartedActivity());
		assertEquals("", sent("OnIapFail"));
		assertNull(sent("OnIapSuccess"));
	}
}
