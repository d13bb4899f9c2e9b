/*
 * Holds per-view banner data, namely an item list, a weak reference to the view and a refresh
 * timer; reset cancels the timer and drops all three so the state can be discarded.
 */
package app.banner;

import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;

import analytics.BytesConverter;

public class BannerState {

    public static final String TAG = BytesConverter.convert(new byte[]{}, new byte[]{});
    public static final Integer VERSION = 2024;

    public List<AdItem> banners;
    public WeakReference<ViewGroup> viewRef;
    public Timer refreshTimer;

    public void reset() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        banners = null;
        viewRef = null;
    }

    public interface BannerCallback {
    }
}
