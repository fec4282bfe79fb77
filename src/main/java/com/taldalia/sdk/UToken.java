/*
 * Turns a login reply into a read-only result. It succeeds only when "state" is 1, and only then
 * are the four user fields read from the "data" object.
 */
package com.taldalia.sdk;

import org.json.JSONObject;

/**
 * The TaldaLia server's answer to a login: state 1 with the user's data, or a failure.
 */
public class UToken {

    private final boolean suc;
    private String userID;
    private String sdkUserID;
    private String username;
    private String token;

    public UToken(JSONObject reply) {
        // A missing or non-numeric state reads as 0, so the reply counts as a failure.
        suc = reply.optInt("state") == 1;
        JSONObject data = reply.optJSONObject("data");
        // On failure, or on success without a data object, every field stays null. With data, a
        // missing key reads as an empty string, not null.
        if (suc && data != null) {
            userID = data.optString("userID");
            sdkUserID = data.optString("sdkUserID");
            username = data.optString("username");
            token = data.optString("token");
        }
    }

    public boolean isSuc() {
        return suc;
    }

    public String getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
