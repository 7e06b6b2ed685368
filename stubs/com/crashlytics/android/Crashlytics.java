// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, from Fabric's own
// repository), which no registry serves: only the members the app calls. It reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {

    public Crashlytics() {
    }

    public static void log(String msg) {
    }

    public static void logException(Throwable throwable) {
    }

    public static void setInt(String key, int value) {
    }

    public static void setString(String key, String value) {
    }
}
