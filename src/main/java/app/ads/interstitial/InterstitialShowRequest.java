/*
 * Describes one interstitial show: the ad unit, a placement tag, an optional loading dialog, the
 * dialog timeout, a priority, and the closeable and auto-reload flags. The shorter constructors
 * fill in defaults: no dialog and priority 0, or a 1000 ms timeout. All of them end in the
 * DialogAdItem constructor.
 */
package app.ads.interstitial;

import android.app.Dialog;

import ads.manager.DialogAdItem;

import analytics.AdUnit;

public class InterstitialShowRequest extends DialogAdItem {
    public InterstitialShowRequest(AdUnit adUnit, String tag, boolean closeable, boolean autoReloadEnabled) {
        this(adUnit, tag, null, 0, closeable, autoReloadEnabled);
    }
    public InterstitialShowRequest(AdUnit adUnit, String tag, Dialog dialog, int priority, boolean closeable, boolean autoReloadEnabled) {
        this(adUnit, tag, dialog, 1 * 1000L, priority, closeable, autoReloadEnabled);
    }
    public InterstitialShowRequest(AdUnit adUnit, String tag, Dialog dialog, long timeoutMillis, int priority, boolean closeable, boolean autoReloadEnabled) {
        super(adUnit, tag, dialog, timeoutMillis, priority, closeable, autoReloadEnabled);
    }
}
