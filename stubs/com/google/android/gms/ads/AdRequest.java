// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms:play-services-ads), which no
// registry serves: only the members the app calls, and the error code the stand-in ad views
// report.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
