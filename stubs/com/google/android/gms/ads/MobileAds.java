// Stand-in for the Google Mobile Ads SDK class MobileAds: lets the project's code run (no real ads).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private static RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        StandInAds.postToMain(() -> {
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        // Kept but never read, so it changes no load, unlike the real SDK.
        requestConfiguration = configuration;
    }

    /**
     * For tests only (not part of the SDK, and nothing in the program calls it): the next
     * {@code count} ad loads of any kind fail with a "no fill" LoadAdError; 0 clears it.
     */
    public static void failNextLoads(int count) {
        StandInAds.setLoadsToFail(count);
    }
}
