// Stand-in for the Facebook SDK's FacebookCallback (com.facebook.android:facebook-core), kept out
// like the rest of the SDK because it contacts Facebook's servers on start.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
