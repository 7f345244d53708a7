// Stand-in for the Facebook SDK's Graph user: its fields read from the Graph's JSON.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {
    private final JSONObject data;

    public GraphUser(JSONObject data) {
        this.data = data;
    }

    public String getId() {
        return data.optString("id", null);
    }

    public String getName() {
        return data.optString("name", null);
    }

    public Object getProperty(String name) {
        return data.opt(name);
    }
}
