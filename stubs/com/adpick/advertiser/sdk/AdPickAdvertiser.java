// Stand-in for the AdPick advertiser SDK (ad service): initialising does nothing here.
package com.adpick.advertiser.sdk;

import android.app.Activity;

public class AdPickAdvertiser {
    public static void init(Activity activity, String secretKey) {
    }
}
