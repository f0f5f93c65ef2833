package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token (stubs/): the token of a user who signed in, with
 * that user's id and name. The current one is forgotten at logout.
 */
public class AccessToken {
    private static AccessToken current;

    private final String token;
    final String userId;
    final String userName;

    AccessToken(String token, String userId, String userName) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
