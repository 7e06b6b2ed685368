// Stand-in for Answers (Crashlytics' event reporting, com.crashlytics.sdk.android:answers), which
// no registry serves: only the members the app calls. getInstance() is always usable and the
// log calls send nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit<Boolean> {

    private static final Answers INSTANCE = new Answers();

    public Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
    }

    public void logRating(RatingEvent event) {
    }

    public void logSearch(SearchEvent event) {
    }
}
