// Stand-in for the ironSource mediation SDK's ISBannerSize (com.ironsource.sdk:mediationsdk,
// served only from ironSource's own repository), which no registry here serves.
package com.ironsource.mediationsdk;

public class ISBannerSize {

    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);

    private final int width;
    private final int height;

    public ISBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
