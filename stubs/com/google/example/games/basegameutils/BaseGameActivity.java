// Stand-in for Google Play Games' BaseGameActivity (sign-in): a user-initiated sign-in succeeds,
// connect-on-start connects at onStart, signOut ends the session.
package com.google.example.games.basegameutils;

import android.app.Activity;

public abstract class BaseGameActivity extends Activity {
    private final GameHelper mHelper = new GameHelper();
    private boolean connectOnStart;

    public GameHelper getGameHelper() {
        return mHelper;
    }

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();

    @Override
    protected void onStart() {
        super.onStart();
        if (connectOnStart && !isSignedIn()) {
            beginUserInitiatedSignIn();
        }
    }

    protected void setConnectOnStart(boolean connectOnStart) {
        this.connectOnStart = connectOnStart;
    }

    protected boolean isSignedIn() {
        return mHelper.getApiClient().isConnected();
    }

    /**
     * Connects at once and always reports success, whereas the real helper runs the Play Games
     * sign-in flow, which can end in onSignInFailed.
     */
    protected void beginUserInitiatedSignIn() {
        mHelper.getApiClient().connect();
        onSignInSucceeded();
    }

    protected void reconnectClient() {
        mHelper.getApiClient().disconnect();
        mHelper.getApiClient().connect();
    }

    protected void signOut() {
        mHelper.getApiClient().disconnect();
    }
}
