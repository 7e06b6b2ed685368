// Stand-in for the Facebook SDK's FacebookException (com.facebook.android:facebook-core), kept out
// like the rest of the SDK because it contacts Facebook's servers on start.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
