// Stand-in for the Facebook SDK's LoginManager (com.facebook.android:facebook-login). The real SDK
// is served, but on start it contacts Facebook's servers, which this project's hosts must not
// reach; so this stand-in: only the members the app calls. The sign-in service itself is not
// rebuilt: logInWithReadPermissions starts, for a result with request code 0xface, an intent to
// com.facebook.FacebookActivity, which nothing answers; the host (a test) answers it as the
// sign-in step, with RESULT_OK and the token in the extra "access_token". The activity passes the
// result to its CallbackManager, which calls onSuccess with that token; RESULT_OK without a token
// calls onError, any other result onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent().setComponent(
                new ComponentName(activity.getPackageName(), "com.facebook.FacebookActivity"));
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        String token = data == null ? null : data.getStringExtra("access_token");
                        if (resultCode != Activity.RESULT_OK) {
                            callback.onCancel();
                        } else if (token == null || token.isEmpty()) {
                            callback.onError(new FacebookException("No access token in the login result."));
                        } else {
                            callback.onSuccess(new LoginResult(new AccessToken(token)));
                        }
                        return true;
                    }
                });
    }
}
