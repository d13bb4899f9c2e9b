/*
 * Holds a NativeAdOptions value and an AdChoices placement number on top of AdViewHolder, and
 * returns each through a plain getter.
 */
package app.ads.nativead;

import ads.manager.AdViewHolder;

import com.google.android.gms.ads.nativead.NativeAdOptions;

public class NativeAdConfig extends AdViewHolder {

    public NativeAdOptions adOptions;
    public int adChoicesPlacement;

    public int getAdChoicesPlacement() {
        return adChoicesPlacement;
    }

    public NativeAdOptions getAdOptions() {
        return adOptions;
    }
}
