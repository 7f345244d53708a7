// Stand-in for the Unity engine's player view: the game itself does not run; each message sent to
// the game is printed on a line and kept in order, so a run can read what the game was told.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Every message sent to the game: {gameObject, method, message}, oldest first. */
    public static final List<String[]> messages = new ArrayList<>();

    private final Bundle settings = new Bundle();
    public boolean running;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
        messages.add(new String[] {gameObject, method, message});
    }

    public Bundle getSettings() {
        return settings;
    }

    public void init(int glesMode, boolean translucent) {
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    public void quit() {
        running = false;
    }

    public void windowFocusChanged(boolean hasFocus) {
    }
}
