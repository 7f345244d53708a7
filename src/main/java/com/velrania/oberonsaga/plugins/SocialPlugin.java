/*
 * Bridges Unity script calls to a social connector and sends the connector's callbacks back to a
 * Unity game object as JSON. A single shared instance comes from getInstance. initialize must run
 * first: it sets the target object name and, for "facebook", creates a SocialConnectorFacebook
 * that reports back to this instance as its listener. Requests are posted to the current
 * activity's UI thread and forwarded to the connector when one exists. connect, guestConnect and
 * requestConnectionState answer at once with empty results when there is no connector. Every
 * callback passes through sendResponse, which wraps the method name, error code and payload into
 * one JSON envelope delivered to CallFromPlugin.
 */
package com.velrania.oberonsaga.plugins;

import android.content.Intent;

import com.velrania.oberonsaga.G;
import com.velrania.oberonsaga.G.SocialType;
import com.velrania.oberonsaga.social.ISocialConnector;
import com.velrania.oberonsaga.social.ISocialListener;
import com.velrania.oberonsaga.social.SocialConnectorFacebook;
import com.velrania.oberonsaga.social.SocialUser;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialPlugin implements ISocialConnector, ISocialListener {
    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static SocialPlugin socialPlugin = null;
    /**
     * Unity game object that receives every response; it stays null until initialize runs, so
     * responses sent before that have no target.
     */
    private String gameObjectName;
    /**
     * initialize always sets these two fields together: either Facebook with a live connector, or
     * None with null.
     */
    private SocialType socialType = SocialType.None;
    private ISocialConnector connector;

    public static SocialPlugin getInstance() {
        if (socialPlugin == null) {
            socialPlugin = new SocialPlugin();
        }
        return socialPlugin;
    }

    @Override
    public void connect() {
        G.debug("Social Plugin: connect");
        // The connector call runs later on the UI thread, so connect returns before any result
        // arrives; the result comes back through onConnected or onError.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (socialType != SocialType.None && connector != null) {
                    connector.connect();
                }
                else {
                    // Without a connector, Unity still gets an onConnected response.
                    // JSONObject.put with a null value stores no key, so the data field is "{}".
                    onConnected(null, null);
                }
            }
        });
    }

    @Override
    public void disconnect() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike connect, there is no fallback here: with no connector, nothing is sent to
                // Unity.
                if (connector != null) {
                    connector.disconnect();
                }
            }
        });
    }

    public SocialType getSocialType() {
        return socialType;
    }

    @Override
    public void guestConnect() {
        G.debug("Social Plugin: guestConnect");

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (socialType != SocialType.None && connector != null) {
                    connector.guestConnect();
                }
                else {
                    onConnected(null, null);
                }
            }
        });
    }

    /**
     * Must be called before any other method. The type match is exact and case-sensitive, so
     * "Facebook" clears the connector. A null socialType throws at equals.
     */
    public void initialize(String gameObjectName, String socialType) {
        this.gameObjectName = gameObjectName;

        G.debug("Initialize Social Plugin: " + socialType);

        if (socialType.equals("facebook")) {
            this.socialType = G.SocialType.Facebook;
            // The connector receives this instance as its listener, so its results come back
            // through the on* and response* methods below.
            this.connector = new SocialConnectorFacebook(this);
        }
        else {
            this.socialType = SocialType.None;
            this.connector = null;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connector != null) {
                    connector.onActivityResult(requestCode, resultCode, data);
                }
            }
        });
    }

    @Override
    public void onConnected(String token, String userId) {
        G.debug("Social Plugin: onConnected");

        try {
            // Example: onConnected("abc", "42") sends data {"token":"abc","userid":"42"} inside
            // the envelope with error 0.
            JSONObject json = new JSONObject();
            json.put("token", token);
            json.put("userid", userId);
            sendResponse("onConnected", json.toString(), 0);
        }
        catch (Exception e) {
            // A JSON failure here is only printed, and Unity receives no onConnected in that case.
            e.printStackTrace();
        }
    }

    @Override
    public void onDisconnected() {
        sendResponse("onDisconnected", "", 0);
    }

    @Override
    public void onError(int error, String message) {
        G.debug("On error occured on social plugin : " + error + ", " + message);
        // The connector's error code goes into the envelope's error field and the message goes in
        // as data.
        sendResponse("onError", message, error);
    }

    @Override
    public void onResponseConnectionState(boolean isConnected, String token, String userId) {
        G.debug("Social Plugin: onResponseConnectionState");

        try {
            JSONObject json = new JSONObject();
            // The connected flag travels under the key "first", which is the key Unity must read.
            json.put("first", isConnected);
            json.put("token", token);
            json.put("userid", userId);

            sendResponse("onResponseConnectionState", json.toString(), 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSentMessage() {
        sendResponse("onSentMessage", "", 0);
    }

    @Override
    public void onUnregistered() {
        sendResponse("onUnregistered", "", 0);
    }

    @Override
    public void requestAllFriendList() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connector != null) {
                    connector.requestAllFriendList();
                }
            }
        });
    }

    @Override
    public void requestAppsFriendList() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connector != null) {
                    connector.requestAppsFriendList();
                }
            }
        });
    }

    @Override
    public void requestConnectionState() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                G.debug("Social Plugin: requestConnectionState : " + ((socialType != SocialType.None && connector != null) ? "true" : "false"));

                if (socialType != SocialType.None && connector != null) {
                    connector.requestConnectionState();
                }
                else {
                    // With no connector, Unity is told it is disconnected. The null token and
                    // userid are dropped, so the data is {"first":false}.
                    onResponseConnectionState(false, null, null);
                }
            }
        });
    }

    @Override
    public void requestDontPlayFriendList() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connector != null) {
                    connector.requestDontPlayFriendList();
                }
            }
        });
    }

    @Override
    public void requestUserInfo() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connector != null) {
                    connector.requestUserInfo();
                }
            }
        });
    }

    @Override
    public void responseAllFriendList(List<SocialUser> friendList) {
        try {
            JSONArray array = new JSONArray();

            for (SocialUser user : friendList) {
                JSONObject friendObject = new JSONObject();
                friendObject.put("token", user.getToken());
                friendObject.put("id", user.getId());
                friendObject.put("nickname", user.getNickname());
                friendObject.put("profileUrl", user.getProfileUrl());
                array.put(friendObject);
            }
            sendResponse("responseAllFriendList", array.toString(), 0);
        }
        catch (Exception e) {
            // Any failure while building the array, including a null list, is reported to Unity as
            // onError with code 3. It is not just printed, as onConnected does.
            sendResponse("onError", "JSON Parse error", 3);
        }
    }

    @Override
    public void responseAppsFriendList(List<SocialUser> friendList) {
        try {
            JSONArray array = new JSONArray();

            for (SocialUser user : friendList) {
                JSONObject friendObject = new JSONObject();
                friendObject.put("token", user.getToken());
                friendObject.put("id", user.getId());
                friendObject.put("nickname", user.getNickname());
                friendObject.put("profileUrl", user.getProfileUrl());
                array.put(friendObject);
            }
            sendResponse("responseAppsFriendList", array.toString(), 0);
        }
        catch (Exception e) {
            sendResponse("onError", "JSON Parse error", 3);
        }
    }

    @Override
    public void responseDontPlayFriendList(List<SocialUser> friendList) {
        try {
            JSONArray array = new JSONArray();

            for (SocialUser user : friendList) {
                JSONObject friendObject = new JSONObject();
                friendObject.put("token", user.getToken());
                friendObject.put("id", user.getId());
                friendObject.put("nickname", user.getNickname());
                friendObject.put("profileUrl", user.getProfileUrl());
                array.put(friendObject);
            }
            sendResponse("responseDontPlayFriendList", array.toString(), 0);
        }
        catch (Exception e) {
            sendResponse("onError", "JSON Parse error", 3);
        }
    }

    @Override
    public void responseUserInfo(SocialUser user) {
        try {
            JSONObject json = new JSONObject();
            json.put("token", user.getToken());
            json.put("id", user.getId());
            json.put("nickname", user.getNickname());
            json.put("profileUrl", user.getProfileUrl());
            sendResponse("responseUserInfo", json.toString(), 0);
        }
        catch (Exception e) {
            sendResponse("onError", "JSON Parse error", 3);
        }
    }

    @Override
    public void sendInvite(final String friendId, final String templeteId, final String message) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connector != null) {
                    connector.sendInvite(friendId, templeteId, message);
                }
            }
        });
    }

    @Override
    public void sendMessage(final String receiver, final String id, final String message) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connector != null) {
                    connector.sendMessage(receiver, id, message);
                }
            }
        });
    }

    /**
     * Builds the envelope {"error":..,"method":..,"data":..}. The data is always a string, so JSON
     * payloads arrive as escaped strings that Unity must parse a second time. Example:
     * sendResponse("onError", "boom", 5) delivers error 5, method "onError" and data "boom".
     */
    public void sendResponse(String method, String message, int error) {
        try {
            JSONObject json = new JSONObject();
            json.put("error", error);
            json.put("method", method);
            json.put("data", message);
            UnityPlayer.UnitySendMessage(gameObjectName, "CallFromPlugin", json.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unregister() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connector != null) {
                    connector.unregister();
                }
            }
        });
    }
}
