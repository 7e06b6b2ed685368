// Stand-in for Answers' SearchEvent (com.crashlytics.sdk.android:answers), which no registry
// serves: only the member the app calls. Nothing is sent.
package com.crashlytics.android.answers;

public class SearchEvent {

    public SearchEvent() {
    }

    public SearchEvent putQuery(String query) {
        return this;
    }
}
