// Stand-in for the Google Mobile Ads SDK class LoadAdError: lets the project's code run (no real ads).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
