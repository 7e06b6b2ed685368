// Stand-in for Answers' CustomEvent (com.crashlytics.sdk.android:answers), which no registry
// serves: only the members the app calls. Nothing is sent.
package com.crashlytics.android.answers;

public class CustomEvent {

    public CustomEvent(String eventName) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        return this;
    }
}
