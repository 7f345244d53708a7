/*
 * Exposes call to page JavaScript, forwarding its string argument unchanged to the Unity game
 * object's CallFromJS method.
 */
package com.velrania.oberonsaga.plugins;

import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

class WebViewPluginInterface {
    private String mGameObject;

    public WebViewPluginInterface(String gameObject) {
        mGameObject = gameObject;
    }

    @JavascriptInterface
    public void call(String parameter) {
        UnityPlayer.UnitySendMessage(mGameObject, "CallFromJS", parameter);
    }

}
