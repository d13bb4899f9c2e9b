/*
 * Three ad formats. all() returns a new array on each call, in declaration order.
 */
package app.ads.model;

public enum AdFormat2 {

    INTERSTITIAL,
    REWARDED,
    BANNER;

    public static AdFormat2[] all() {
        return new AdFormat2[] {INTERSTITIAL, REWARDED, BANNER};
    }
}
