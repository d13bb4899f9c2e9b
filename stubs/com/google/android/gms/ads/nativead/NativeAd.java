// Stand-in for the Google Mobile Ads SDK class NativeAd: lets the project's code run (no real ads).
package com.google.android.gms.ads.nativead;

public class NativeAd {

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
