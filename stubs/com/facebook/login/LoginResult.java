// Stand-in for the Facebook SDK's LoginResult (com.facebook.android:facebook-login), kept out like
// the rest of the SDK because it contacts Facebook's servers on start.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
