/*
 * Tests ConfigPlugin's answers to the game: version code and name, OS version, device id, phone
 * number and frame rate. It also checks the locale string, which keeps the supported languages and
 * otherwise falls back to en_US.
 */
package com.velrania.oberonsaga.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.velrania.oberonsaga.GameTest;

import java.util.Locale;

import org.junit.Test;

public class ConfigPluginTest extends GameTest {
	@Test
	public void answersTheGamesQueries() {
		ConfigPlugin config = ConfigPlugin.getInstance();
		assertEquals(1, config.getAppVersionCode(activity));
		assertEquals("1.0.0", config.getGameVersion());
		assertEquals(Build.VERSION.RELEASE, config.getOSVersion());
		assertNotNull(config.getIdentifier());
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
		assertEquals("01012345678", config.getPhoneNumber());
		assertEquals(30, config.getFramerate());
		config.setFramerate(60);
		assertEquals(60, config.getFramerate());
	}

	@Test
	public void localeFallsBackToEnglish() {
		Locale before = Locale.getDefault();
		// Only ko_KR, ja_JP and zh_CN pass through; zh_TW, Korean without a country and fr_FR all
		// map to en_US.
		String[][] cases = {{"ko", "KR", "ko_KR"}, {"ja", "JP", "ja_JP"}, {"zh", "CN", "zh_CN"}, {"zh", "TW", "en_US"}, {"ko", "", "en_US"}, {"fr", "FR", "en_US"}};
		try {
			for (String[] c : cases) {
				Locale.setDefault(new Locale(c[0], c[1]));
				assertEquals(c[2], ConfigPlugin.getInstance().getLocale());
			}
			// getCulture gives the last default as it is, fr_FR, without the fallback.
			assertEquals("fr_FR", ConfigPlugin.getInstance().getCulture());
		} finally {
			// Restores the JVM default so later tests keep their locale.
			Locale.setDefault(before);
		}
	}
}
