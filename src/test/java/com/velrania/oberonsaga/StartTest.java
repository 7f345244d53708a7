/*
 * Checks the state after a start. Unity's view is first in the root and the banner sits hidden in
 * the next child. The token and sign-in answers have been sent, and the loading screen is gone
 * once resources load. Pausing and resuming reach both Unity and Tapjoy, and a back press does not
 * finish the activity.
 */
package com.velrania.oberonsaga;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.tapjoy.TapjoyConnect;
import com.velrania.oberonsaga.plugins.NativeUIPlugin;

import org.junit.Test;

public class StartTest extends GameTest {
	@Test
	public void startsWithUnityAsContentAndHiddenBanner() {
		ViewGroup root = activity.getRootView();
		assertSame(activity.mUnityPlayer, root.getChildAt(0));
		View banner = ((ViewGroup) root.getChildAt(1)).getChildAt(0);
		assertTrue(banner instanceof AdView);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertNotNull(sent("setGcmToken"));
		assertEquals("true", sent("onSignInChack"));

		View loading = activity.findViewById(R.id.loading_view);
		NativeUIPlugin.getInstance().loadedResources();
		assertEquals(View.GONE, loading.getVisibility());

		controller.pause();
		assertFalse(activity.mUnityPlayer.running);
		assertTrue(TapjoyConnect.getTapjoyConnectInstance().paused);
		controller.resume();
		assertTrue(activity.mUnityPlayer.running);
		assertFalse(TapjoyConnect.getTapjoyConnectInstance().paused);

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
	}
}
