// Stand-in for the Google Mobile Ads SDK interface OnInitializationCompleteListener: lets the
// project's code run (no real ads).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
