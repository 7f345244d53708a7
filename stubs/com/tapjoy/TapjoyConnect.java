// Stand-in for Tapjoy's connection (offer wall): keeps the user id, whether the app is paused,
// and how often the offers were shown.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
    private static TapjoyConnect instance;

    public String userID;
    public boolean paused;
    public int offersShown;

    public static void requestTapjoyConnect(Context context, String appID, String secretKey) {
        instance = new TapjoyConnect();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void appPause() {
        paused = true;
    }

    public void appResume() {
        paused = false;
    }

    public void showOffers() {
        offersShown++;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
