package com.velrania.oberonsaga;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;
import com.facebook.Session;
import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;
import com.velrania.oberonsaga.plugins.NativeUIPlugin;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the game as Android and Unity do, with the plugins' singletons new for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<Dof2NativeActivity> controller;
	protected Dof2NativeActivity activity;

	/** The store bound to the billing intent; a test may hand in one that answers paid. */
	protected StoreBillingService store() {
		return new StoreBillingService(RuntimeEnvironment.getApplication(), "gem_100");
	}

	@Before
	public void startGame() throws Exception {
		for (String[] singleton : new String[][] {{"plugins.NativeUIPlugin", "instance"}, {"plugins.SoundPlugin", "instance"},
				{"plugins.SocialPlugin", "socialPlugin"}, {"plugins.WebViewPlugin", "instance"}, {"PurchaseManager", "activityManager"}}) {
			java.lang.reflect.Field field = Class.forName("com.velrania.oberonsaga." + singleton[0]).getDeclaredField(singleton[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		UnityPlayer.messages.clear();
		Games.log.clear();
		Session.account = null;
		Session.friends = null;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(StoreBillingService.BIND_ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), store());
		controller = Robolectric.buildActivity(Dof2NativeActivity.class).setup();
		activity = controller.get();
		NativeUIPlugin.getInstance().initialize("NativeUI");
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the last call of this method that the game got, null when none. */
	protected static String sent(String method) {
		for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--)
			if (UnityPlayer.messages.get(i)[1].equals(method))
				return UnityPlayer.messages.get(i)[2];
		return null;
	}
}
