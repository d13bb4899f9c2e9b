/*
 * App-open show request: the dialog options of DialogAdItem plus a flag to skip the preload, with
 * autoReload always off.
 */
package app.ads.openad;

import android.app.Dialog;

import ads.manager.DialogAdItem;

import analytics.AdUnit;

public class ShowRequest extends DialogAdItem {
    public boolean preloadSkipped = false;

    public ShowRequest(AdUnit adUnit, String placement, Dialog dialog, int type, boolean preloadSkipped, boolean immersive) {
        // Uses a 1000 ms dialog timeout.
        this(adUnit, placement, dialog, 1 * 1000L, type, preloadSkipped, immersive);
    }
    public ShowRequest(AdUnit adUnit, String placement, Dialog dialog, long delayMillis, int type, boolean preloadSkipped, boolean immersive) {
        // type becomes the priority and immersive fills the closeable flag, while autoReload is
        // passed as false.
        super(adUnit, placement, dialog, delayMillis, type, immersive, false);
        this.preloadSkipped = preloadSkipped;
    }

    public boolean isPreloadSkipped() {
        return preloadSkipped;
    }

    public void setPreloadSkipped(boolean preloadSkipped) {
        this.preloadSkipped = preloadSkipped;
    }
}
