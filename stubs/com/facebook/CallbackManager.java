// Stand-in for the Facebook SDK's CallbackManager (com.facebook.android:facebook-core). The real
// SDK is served, but on start it contacts Facebook's servers, which this project's hosts must not
// reach; so this stand-in: only the members the app calls. It passes activity results on to the
// callbacks registered for their request code.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
