/*
 * Plays looping background music and one-shot sound effects with MediaPlayer, and stores left and
 * right volumes for both in SharedPreferences. initialize must run first: it opens the
 * preferences, creates the effect map and loads the background volume, and most other methods read
 * these. Background music uses a single player, tracked with its file name so that asking for the
 * same file again does not restart it. Each effect gets its own player, kept in effectManager
 * under a random id until it completes. Every volume passed to a player is scaled by
 * MAX_VOLUME_ADJ.
 */
package com.velrania.oberonsaga.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.SparseArray;

import com.velrania.oberonsaga.G;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class SoundPlugin {
    public static Context mContext;

    private static SoundPlugin instance = null;
    /**
     * Stored volumes stay in 0..1 unscaled; only what reaches MediaPlayer is scaled, so a stored
     * 1.0 plays at 0.7.
     */
    private static float MAX_VOLUME_ADJ = 0.7f;

    private SharedPreferences pref;
    private String bgmPath;
    private String gameObjectName;
    private MediaPlayer bgmPlayer;
    private Volume bgmVolume;
    /**
     * Players for effects that are playing, keyed by the id returned from playEffect; an entry is
     * removed when that effect completes.
     */
    private SparseArray<MediaPlayer> effectManager;

    public static SoundPlugin getInstance() {
        if (instance == null) {
            instance = new SoundPlugin();
        }
        return instance;
    }

    /**
     * Only the background player is released. The next getInstance returns a fresh object that
     * needs initialize again.
     */
    public static void destroy() {
        if (instance != null) {
            instance.release();
        }
        instance = null;
    }

    private void release() {
        if (bgmPlayer != null) {
            bgmPlayer.stop();
            bgmPlayer.release();
        }
        bgmPlayer = null;
    }

    private void setMediaSource(MediaPlayer mp, String resourceName) throws IOException {
        String path = G.getResourcePath(resourceName);

        // When the lookup gives no path, the name is opened as an app asset, passing the
        // descriptor's offset and length so that only that entry is read.
        if (path == null) {
            G.debug("DOF2SoundPlugin", "Path(Resource Name): " + resourceName);
            AssetFileDescriptor afd = UnityPlayer.currentActivity.getApplicationContext().getAssets().openFd(resourceName);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
        }
        else {
            mp.setDataSource(path);
        }
    }

    public float[] getBackgroundVolume() {
        return new float[] {bgmVolume.left, bgmVolume.right};
    }

    public float[] getEffectVolume() {
        return new float[] {pref.getFloat("effectLeftVolume", 1.0f), pref.getFloat("effectRightVolume", 1.0f)};
    }

    public void initialize(String gameObjectName) {
        this.gameObjectName = gameObjectName;
        this.pref = UnityPlayer.currentActivity.getSharedPreferences("__SJIT_DOF2_PREF__", Context.MODE_PRIVATE);
        this.effectManager = new SparseArray<>();

        bgmVolume = new Volume();
        bgmVolume.left = this.pref.getFloat("backgroundLeftVolume", 1.0f);
        bgmVolume.right = this.pref.getFloat("backgroundRightVolume", 1.0f);
    }

    public void pauseBackground() {
        if (bgmPlayer != null && bgmPlayer.isPlaying()) {
            bgmPlayer.pause();
        }
    }

    public void playBackground(String file) {
        // Requesting the file already loaded is a no-op, even while it is paused. bgmPath is set
        // only after a successful load and cleared by stopBackground.
        if (!file.equals(bgmPath)) {
            MediaPlayer mp = new MediaPlayer();
            try {
                setMediaSource(mp, "BGM/" + file);
                mp.setLooping(true);
                mp.setVolume(bgmVolume.left * MAX_VOLUME_ADJ, bgmVolume.right * MAX_VOLUME_ADJ);
                mp.prepare();
                mp.start();
                G.debug("DOF2SoundPlugin", "Playing background: " + file);
            } catch (IOException e) {
                mp.release();
                // Nulling mp keeps the finally block from installing a player that failed to load.
                mp = null;
                G.debug("DOF2SoundPlugin", "Failed to load background: " + file);
            } finally {
                // This runs on success and on failure alike, so a failed load still stops the old
                // track. On success, the new track has already started before the old one stops.
                if (bgmPlayer != null) {
                    stopBackground();
                }

                if (mp != null) {
                    bgmPlayer = mp;
                    bgmPath = file;
                }
            }
        }
    }

    /**
     * Returns the id even when loading fails; in that case nothing is stored under it.
     */
    public int playEffect(String file) {
        int random;

        // Pick an id that is not already used by a playing effect
        do {
            random = G.random(100000000, 999999900);
        } while(effectManager.get(random) != null);

        final int uid = random;

        MediaPlayer mp = new MediaPlayer();
        try {
            float[] volume = getEffectVolume();
            setMediaSource(mp, "Effect/" + file);
            mp.setVolume(volume[0] * MAX_VOLUME_ADJ, volume[1] * MAX_VOLUME_ADJ);
            mp.setLooping(false);
            mp.prepare();

            // On completion the player is released and its id becomes free for reuse by a later
            // effect.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    effectManager.remove(uid);
                }
            });

            mp.start();
            effectManager.put(uid, mp);
            G.debug("DOF2SoundPlugin", "Loaded sound effect: " + file + ", uid: " + uid);
        } catch (IOException e) {
            mp.release();
            G.debug("DOF2SoundPlugin", "Failed to load effect: " + file);
        }

        return uid;
    }

    public void resumeBackground() {
        if (bgmPlayer != null && !bgmPlayer.isPlaying()) {
            // Volume is reapplied because setBackgroundVolume only updates a player that is
            // playing; a paused player would otherwise resume at its old level.
            bgmPlayer.setVolume(bgmVolume.left * MAX_VOLUME_ADJ, bgmVolume.right * MAX_VOLUME_ADJ);
            bgmPlayer.start();
        }
    }

    public void sendToUnity(String message) {
        UnityPlayer.UnitySendMessage(gameObjectName, "CallFromPlugin", message);
    }

    public void setBackgroundVolume(float left, float right) {
        // Each channel is clamped to 0..1. Example: (1.4, -0.2) is stored as 1.0 and 0.0 and plays
        // at 0.7 and 0.0.
        if (left < 0) {
            left = 0;
        }
        else if (left > 1.0f) {
            left = 1.0f;
        }

        if (right < 0) {
            right = 0;
        }
        else if (right > 1.0f) {
            right = 1.0f;
        }

        pref.edit().putFloat("backgroundLeftVolume", left).putFloat("backgroundRightVolume", right).apply();
        bgmVolume.left = left;
        bgmVolume.right = right;

        if (bgmPlayer != null && bgmPlayer.isPlaying()) {
            bgmPlayer.setVolume(left * MAX_VOLUME_ADJ, right * MAX_VOLUME_ADJ);
        }
    }

    public void setEffectVolume(float left, float right) {
        if (left < 0) {
            left = 0;
        }
        else if (left > 1.0f) {
            left = 1.0f;
        }

        if (right < 0) {
            right = 0;
        }
        else if (right > 1.0f) {
            right = 1.0f;
        }

        // Only stored here. playEffect reads it for new effects, and effects already playing keep
        // their volume.
        pref.edit().putFloat("effectLeftVolume", left).putFloat("effectRightVolume", right).apply();
    }

    public void stopBackground() {
        if (bgmPlayer != null) {
            bgmPlayer.stop();
            bgmPlayer.release();
        }
        bgmPlayer = null;
        // Clearing the path lets a later playBackground load the same file again.
        bgmPath = null;
    }
}
