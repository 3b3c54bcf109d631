// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** Height in dp used for the adaptive anchored banner; the stand-in does not vary it. */
    private static final int ANCHORED_HEIGHT_DP = 50;

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, ANCHORED_HEIGHT_DP);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
