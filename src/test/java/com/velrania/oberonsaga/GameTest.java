package com.velrania.oberonsaga;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;
import com.facebook.Session;
import com.google.android.gms.games.Games;
import com.tapjoy.TJEvent;
import com.unity3d.player.UnityPlayer;
import com.velrania.oberonsaga.plugins.NativeUIPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the game as Android and Unity do, with the plugins' singletons new for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<Dof2NativeActivity> controller;
	/** Every MediaPlayer the game made, oldest first. */
	protected final List<MediaPlayer> players = new ArrayList<>();
	protected Dof2NativeActivity activity;

	/** The store bound to the billing intent; a test may hand in one that answers paid. */
	protected StoreBillingService store() {
		return new StoreBillingService(RuntimeEnvironment.getApplication(), "gem_100");
	}

	/** Runs before the tests' own fields take the plugins' instances. */
	protected GameTest() {
		try {
			for (String[] singleton : new String[][] {{"plugins.NativeUIPlugin", "instance"}, {"plugins.SoundPlugin", "instance"},
					{"plugins.SocialPlugin", "socialPlugin"}, {"plugins.WebViewPlugin", "instance"}, {"PurchaseManager", "instance"}}) {
				java.lang.reflect.Field field = Class.forName("com.velrania.oberonsaga." + singleton[0]).getDeclaredField(singleton[1]);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Before
	public void startGame() throws Exception {
		UnityPlayer.messages.clear();
		Games.log.clear();
		Session.account = null;
		Session.friends = null;
		TJEvent.contentAvailable = false;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The device decodes every sound as 100 ms long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(StoreBillingService.BIND_ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), store());
		controller = Robolectric.buildActivity(Dof2NativeActivity.class).setup();
		activity = controller.get();
		NativeUIPlugin.getInstance().initialize("NativeUI");
		idle();
		// From here frames follow the clock, so the loading arrow's endless spin can't keep the looper busy.
		ShadowChoreographer.setPaused(true);
	}

	/** Puts a file among the game's downloaded resources. */
	protected static void write(String name, byte[] data) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	protected static byte[] image(int width, int height, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
		return out.toByteArray();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass a frame at a time, as the screen would. */
	protected static void passTime(int millis) {
		for (int time = 0; time < millis; time += 16)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	protected static int messages(String method) {
		int count = 0;
		for (String[] message : UnityPlayer.messages)
			if (message[1].equals(method))
				count++;
		return count;
	}

	/** The message of the last call of this method that the game got, null when none. */
	protected static String sent(String method) {
		for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--)
			if (UnityPlayer.messages.get(i)[1].equals(method))
				return UnityPlayer.messages.get(i)[2];
		return null;
	}
}
