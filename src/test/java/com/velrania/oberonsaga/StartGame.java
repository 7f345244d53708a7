package com.velrania.oberonsaga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;
import com.velrania.oberonsaga.plugins.NativeUIPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The README's start, not a test (it asserts nothing, and its name keeps it out of the test run):
 * Robolectric hosts the game as Android would, with the stand-ins of stubs/, and each message the
 * game sends to Unity is printed as it goes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		// The store's billing service answers the billing intent.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(StoreBillingService.BIND_ACTION).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "BillingService"), new StoreBillingService(app));
		// Background work such as the GCM registration runs to its end before the next step.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<Dof2NativeActivity> game = Robolectric.buildActivity(Dof2NativeActivity.class).setup();
		// As Unity's scripts do once the game's resources are loaded.
		NativeUIPlugin.getInstance().initialize("DOF2.Plugins.NativeUIPlugin");
		NativeUIPlugin.getInstance().loadedResources();
		shadowOf(Looper.getMainLooper()).idle();
		game.pause().stop().destroy();
	}
}
