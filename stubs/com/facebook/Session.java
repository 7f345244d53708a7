// Stand-in for the Facebook SDK's session (sign-in): opening a session signs in the account the
// stand-in is given and reports OPENED; closing clears it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.model.GraphUser;

import java.util.List;

public class Session {
    /** The account signed in on this device, and its friends; null when there are none. */
    public static GraphUser account;
    public static List<GraphUser> friends;

    private static Session active;

    private boolean opened;
    /** Request code of the last activity result handed to the session, -1 before any. */
    public int lastRequestCode = -1;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return active;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        active = new Session();
        active.opened = account != null;
        callback.call(active, active.opened ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED, null);
        return active;
    }

    public boolean isOpened() {
        return opened;
    }

    public void closeAndClearTokenInformation() {
        opened = false;
        active = null;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        lastRequestCode = requestCode;
        return opened;
    }
}
