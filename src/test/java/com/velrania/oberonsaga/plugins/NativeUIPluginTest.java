/*
 * Tests NativeUIPlugin on a 1920 by 1080 mdpi screen. It covers text lookup in the locale folder
 * first, the loading screen's sizes and random tip, and the fade-in before each switch between
 * Unity and the web UI. It also covers the web page's calls into Unity while Unity is bridged
 * away, and the ad banner. passTime moves the clock a frame at a time so the fades and animations
 * can finish.
 */
package com.velrania.oberonsaga.plugins;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrania.oberonsaga.G;
import com.velrania.oberonsaga.GameTest;
import com.velrania.oberonsaga.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The fixed screen makes the loading-screen sizes below exact.
 */
@Config(qualifiers = "w1920dp-h1080dp-mdpi")
public class NativeUIPluginTest extends GameTest {
	private final NativeUIPlugin ui = NativeUIPlugin.getInstance();

	@Test
	public void textComesFromTheLocaleFolderThenText() throws Exception {
		// Items is in both folders, and the en_US copy wins; Common is found in Text alone;
		// Missing is in neither and gives null.
		write("Text/en_US.lproj/Items", "local".getBytes(UTF_8));
		write("Text/Items", "shared".getBytes(UTF_8));
		write("Text/Common", "common".getBytes(UTF_8));
		write("WebUI/menu.html", "<p>menu</p>".getBytes(UTF_8));
		assertEquals("local", ui.loadTextResource("Items"));
		assertEquals("common", ui.loadTextResource("Common"));
		assertNull(ui.loadTextResource("Missing"));
		// Partial HTML is read from WebUI.
		assertEquals("<p>menu</p>", ui.loadPartialHTML("menu.html"));
	}

	@Test
	public void loadedResourcesSizeTheLoadingScreenAndHideIt() throws Exception {
		write("Text/en_US.lproj/iSysMsg", "{\"Tips\":{\"0\":\"Rest at inns\",\"1\":\"Guard first\"}}".getBytes(UTF_8));
		write("Loading/bg.png", image(8, 8, Bitmap.CompressFormat.PNG));
		write("Loading/logo.png", image(400, 200, Bitmap.CompressFormat.PNG));
		write("Loading/roll_arrow.png", image(10, 10, Bitmap.CompressFormat.PNG));
		ui.loadedResources();

		View loading = activity.findViewById(R.id.loading_view);
		ImageView logo = activity.findViewById(R.id.logo);
		ImageView arrow = activity.findViewById(R.id.progress);
		assertEquals(View.GONE, loading.getVisibility());
		assertNotNull(loading.getBackground());
		// The logo's 672 by 336 keeps its 400 by 200 file's 2:1 ratio, while the arrow's 324
		// square does not follow its 10 by 10 file.
		assertEquals(672, logo.getLayoutParams().width);
		assertEquals(336, logo.getLayoutParams().height);
		assertEquals(324, arrow.getLayoutParams().width);
		assertEquals(324, arrow.getLayoutParams().height);

		// A switch shows the loading screen again with one of the iSysMsg tips chosen at random.
		ui.changeToUnity("Town");
		assertEquals(View.VISIBLE, loading.getVisibility());
		String tip = ((TextView) activity.findViewById(R.id.txt_loading)).getText().toString();
		assertTrue(Arrays.asList("Rest at inns", "Guard first").contains(tip));
	}

	@Test
	public void switchesFadeInThenTellUnityAndDropASecondSwitch() throws Exception {
		ui.loadedResources();
		View loading = activity.findViewById(R.id.loading_view);
		// Pausing first lets the test see the switch resume Unity.
		G.getUnityPlayer().pause();
		// Unity asks from its own thread.
		Thread game = new Thread(() -> { ui.changeToUnity("Town"); ui.changeToWeb("Shop"); });
		game.start();
		game.join();
		// Nothing is sent until the fade-in runs on the main looper. The second switch, asked
		// while the first was pending, is dropped, so only one ChangeToUnity goes out.
		assertNull(sent("ChangeToUnity"));
		passTime(300);
		assertEquals("Town", sent("ChangeToUnity"));
		assertEquals(1, messages("ChangeToUnity"));
		assertTrue(G.getUnityPlayer().running);

		ui.changeToWeb("Shop");
		passTime(300);
		// A switch to the web reaches Unity as JSON with Bridge as target and the page as
		// webTarget.
		assertEquals("{\"target\":\"Bridge\",\"webTarget\":\"Shop\"}", sent("ChangeToUnity"));
		ui.forceChangeWeb("Inn");
		passTime(300);
		assertEquals("{\"target\":\"Bridge\",\"webTarget\":\"Inn\"}", sent("ChangeToUnity"));
		// forceChangeUnity sends at once, with no fade to wait for.
		ui.forceChangeUnity("Field");
		assertEquals("Field", sent("ChangeToUnity"));

		// The fade-out is still showing after 700 ms and gone by 1100 ms.
		ui.hideLoadingView();
		passTime(700);
		assertEquals(View.VISIBLE, loading.getVisibility());
		passTime(400);
		assertEquals(View.GONE, loading.getVisibility());
		// The arrow ends the half-turn it is in, then stops.
		passTime(800);
		float turned = activity.findViewById(R.id.progress).getRotation();
		passTime(800);
		assertEquals(turned, activity.findViewById(R.id.progress).getRotation(), 0f);
	}

	@Test
	public void hidingFadesOnlyAShownLoadingScreen() {
		// Hiding before resources load, and again once the screen is hidden, does nothing, so the
		// later switch still fades in and sends.
		ui.hideLoadingView();
		ui.loadedResources();
		ui.hideLoadingView();
		ui.changeToUnity("Town");
		passTime(300);
		assertEquals("Town", sent("ChangeToUnity"));
	}

	@Test
	public void webPageReachesUnityWhileUnityIsBridgedAway() {
		WebViewPlugin.getInstance().initialize("WebUI");
		WebViewPlugin.getInstance().loadURL("file:///android_asset/menu.html");
		// The page is child 0 and Unity child 1, so the page lies beneath Unity.
		WebView web = (WebView) activity.getRootView().getChildAt(0);
		assertSame(G.getUnityPlayer(), activity.getRootView().getChildAt(1));
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals("file:///android_asset/menu.html", shadowOf(web).getLastLoadedUrl());

		// bridgeToWeb hides and pauses Unity and asks for sensor landscape.
		ui.bridgeToWeb("Shop");
		assertEquals(View.GONE, G.getUnityPlayer().getVisibility());
		assertFalse(G.getUnityPlayer().running);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		((WebViewPluginInterface) shadowOf(web).getJavascriptInterface("Unity")).call("{\"buy\":\"gem\"}");
		assertEquals("{\"buy\":\"gem\"}", sent("CallFromJS"));

		// forceChangeUnity makes Unity's view visible again.
		ui.forceChangeUnity("Town");
		assertEquals(View.VISIBLE, G.getUnityPlayer().getVisibility());
	}

	@Test
	public void bannerShowsAndHides() {
		// The banner's visibility changes only after frames pass.
		ui.onAdView_VISIBLE();
		passTime(100);
		View adView = ((android.view.ViewGroup) activity.getRootView().getChildAt(1)).getChildAt(0);
		assertEquals(View.VISIBLE, adView.getVisibility());
		ui.onAdView_INVISIBLE();
		passTime(100);
		assertEquals(View.INVISIBLE, adView.getVisibility());

		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// onUserLandscape sets sensor landscape even from portrait.
		ui.onUserLandscape();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
	}
}
