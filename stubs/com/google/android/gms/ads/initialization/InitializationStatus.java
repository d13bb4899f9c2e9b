// Stand-in for the Google Mobile Ads SDK interface InitializationStatus: lets the project's code run
// (no real ads).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
