/*
 * Checks the sound plugin singleton against Robolectric's MediaPlayer shadows. Before each test,
 * two one-byte files are written and the plugin is initialized on the "Sound" folder. Each test
 * then drives background music and effects, and reads the state, looping and volume of the
 * resulting players. The tests read players by position and expect the first play call's player at
 * 0 and the next at 1, so every index depends on the order of the plugin calls before it.
 */
package com.velrania.oberonsaga.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.velrania.oberonsaga.GameTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer.State;

public class SoundPluginTest extends GameTest {
	/**
	 * This instance is taken once per test object. The volume test destroys the singleton, then
	 * works through a fresh getInstance instead of this field.
	 */
	private final SoundPlugin sound = SoundPlugin.getInstance();

	@Before
	public void downloadSounds() throws Exception {
		write("BGM/town.ogg", new byte[] {1});
		write("Effect/hit.ogg", new byte[] {1});
		// This is called after both writes, so the files already exist when the plugin is
		// initialized.
		sound.initialize("Sound");
	}

	@Test
	public void musicPlaysFromDownloadsOrTheApkAndFollowsTheActivity() {
		sound.playBackground("town.ogg");
		MediaPlayer town = players.get(0);
		assertTrue(town.isPlaying());
		assertTrue(town.isLooping());
		// Asking again for the track that is already playing creates no second player, so players
		// still holds one.
		sound.playBackground("town.ogg");
		assertEquals(1, players.size());
		sound.pauseBackground();
		assertFalse(town.isPlaying());
		sound.resumeBackground();
		assertTrue(town.isPlaying());
		// Only the activity is paused here, with no plugin call, yet the music is expected to
		// follow it.
		controller.pause();
		assertFalse(town.isPlaying());
		controller.resume();
		assertTrue(town.isPlaying());

		// title.wav is never written in setup, yet a player is expected to start for it.
		sound.playBackground("title.wav");
		// Switching tracks releases the old player: its shadow reaches END, not just a stopped
		// state.
		assertEquals(State.END, shadowOf(town).getState());
		assertTrue(players.get(1).isPlaying());
		sound.stopBackground();
		assertEquals(State.END, shadowOf(players.get(1)).getState());
	}

	@Test
	public void trackThatCannotLoadStopsTheOldOneAndLeavesNothing() {
		sound.playBackground("town.ogg");
		sound.playBackground("missing.ogg");
		assertEquals(State.END, shadowOf(players.get(0)).getState());
		// A player is still created for the file that cannot load, but it never plays, and
		// resumeBackground cannot start it.
		assertFalse(players.get(1).isPlaying());
		sound.resumeBackground();
		assertFalse(players.get(1).isPlaying());
	}

	@Test
	public void volumesAreClampedStoredAndPlayedAtSevenTenths() {
		// 1.5 clamps to 1 and -0.2 to 0. Destroying and re-initializing shows that the clamped
		// pairs were stored, not only held by the old instance.
		sound.setBackgroundVolume(1.5f, -0.2f);
		sound.setEffectVolume(0.5f, 2f);
		SoundPlugin.destroy();
		SoundPlugin.getInstance().initialize("Sound");
		assertArrayEquals(new float[] {1f, 0f}, SoundPlugin.getInstance().getBackgroundVolume(), 0f);
		assertArrayEquals(new float[] {0.5f, 1f}, SoundPlugin.getInstance().getEffectVolume(), 0f);

		SoundPlugin.getInstance().playBackground("town.ogg");
		SoundPlugin.getInstance().playEffect("hit.ogg");
		// Playback volume is the stored volume times 0.7: a left of 1 gives 0.7, an effect left of
		// 0.5 gives 0.35, and a right of 0 stays 0.
		assertEquals(0.7f, shadowOf(players.get(0)).getLeftVolume(), 1e-6f);
		assertEquals(0f, shadowOf(players.get(0)).getRightVolume(), 0f);
		assertEquals(0.35f, shadowOf(players.get(1)).getLeftVolume(), 1e-6f);
		// Destroying the plugin also releases the background player that is still playing.
		SoundPlugin.destroy();
		assertEquals(State.END, shadowOf(players.get(0)).getState());
	}

	@Test
	public void effectsGetFreshIdsAndAreReleasedOnCompletion() {
		int first = sound.playEffect("hit.ogg");
		int second = sound.playEffect("hit.ogg");
		assertNotEquals(first, second);
		assertFalse(players.get(0).isLooping());
		assertTrue(players.get(0).isPlaying());
		// After passTime(200) the first effect is expected to have completed and been released.
		passTime(200);
		assertEquals(State.END, shadowOf(players.get(0)).getState());
		// A file that cannot load still gets an id, expected in a range at or above 100000000.
		assertTrue(sound.playEffect("missing.ogg") >= 100000000);

		sound.sendToUnity("done");
		assertEquals("done", sent("CallFromPlugin"));
	}
}
