// Stand-in for the Google Mobile Ads SDK class NativeAdOptions: lets the project's code run
// (no real ads). The project only passes it along.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
}
