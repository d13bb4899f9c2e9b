/*
 * Attaches a publicly settable NativeAdOptions value to an AdRequestItem and returns it through a
 * getter.
 */
package app.ads.nativead;

import ads.manager.AdRequestItem;

import com.google.android.gms.ads.nativead.NativeAdOptions;

public class NativeAdOptionsHolder extends AdRequestItem {

    public NativeAdOptions adOptions;

    public NativeAdOptions getAdOptions() {
        return adOptions;
    }

}
