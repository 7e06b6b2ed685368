// Stand-in for Answers' RatingEvent (com.crashlytics.sdk.android:answers), which no registry
// serves: only the member the app calls. Nothing is sent.
package com.crashlytics.android.answers;

public class RatingEvent {

    public RatingEvent() {
    }

    public RatingEvent putContentName(String contentName) {
        return this;
    }
}
