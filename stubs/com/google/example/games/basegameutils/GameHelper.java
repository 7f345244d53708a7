// Stand-in for Google Play Games' GameHelper: holds the client of the signed-in session.
package com.google.example.games.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    private final GoogleApiClient client = new GoogleApiClient();

    public GoogleApiClient getApiClient() {
        return client;
    }
}
