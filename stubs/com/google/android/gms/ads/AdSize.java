// Stand-in for Google Mobile Ads' AdSize (play-services-ads is not served here).
package com.google.android.gms.ads;

public final class AdSize {

    /** The standard banner, in dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
