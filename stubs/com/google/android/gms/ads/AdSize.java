// Stand-in for the Google Mobile Ads SDK class AdSize: lets the project's code run (no real ads).
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    // in dp
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
