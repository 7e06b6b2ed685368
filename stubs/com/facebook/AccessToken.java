// Stand-in for the Facebook SDK's AccessToken (com.facebook.android:facebook-core), kept out like
// the rest of the SDK because it contacts Facebook's servers on start: the token a login gave.
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
