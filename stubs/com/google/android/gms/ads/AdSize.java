// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms:play-services-ads), which no
// registry serves: only the sizes the app uses (values as in the real SDK: -1 is full width,
// -2 is the height that fits the screen).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
