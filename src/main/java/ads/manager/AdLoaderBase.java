/*
 * Keeps per-unit maps of full-screen ads and leaves the actual load, config and ad type to
 * subclasses. putLoadedAd stores an ad and clears the unit's failure count. handleLoadFailure
 * counts failures and schedules load again on TaskScheduler with the same request and callback
 * until the settings' limit is reached. The track and record helpers all go through logAdEvent,
 * which sends a named event with ad type, unit id and placement to EventLogger.
 */
package ads.manager;

import android.content.Context;
import android.util.ArrayMap;

import androidx.annotation.Nullable;

import java.util.HashMap;

import analytics.AdUnit;
import analytics.AdsManager;
import analytics.EventLogger;
import scheduler.TaskScheduler;
import util2.Logger;

/**
 * Base of the full-screen ad loaders: the loaded ads by unit, the load itself, retries after a
 * failed load, and the request, click, show and reward events.
 */
public abstract class AdLoaderBase<A, LC extends LoadRequest, LCB extends TypedAdLoadListener<A>, IC extends AdFeatureBase> {

    public final Object lock = new Object();
    public final String tag = getClass().getSimpleName();
    /**
     * Guarded by synchronizing on the map itself in the getters and setters below.
     */
    public final ArrayMap<AdUnit, A> loadedAds = new ArrayMap<>();
    public final ArrayMap<AdUnit, Boolean> loading = new ArrayMap<>();
    /**
     * Failures in a row per unit; an entry is removed when an ad is stored or once the limit is
     * hit.
     */
    public final ArrayMap<AdUnit, Integer> retries = new ArrayMap<>();

    public abstract IC getConfig();

    public abstract int getAdType();

    public abstract void load(Context context, LC request, @Nullable LCB callback);

    public String getSourceName() {
        return "admob";
    }

    @Nullable
    public A getLoadedAd(AdUnit adUnit) {
        synchronized (loadedAds) {
            return loadedAds.get(adUnit);
        }
    }

    public void putLoadedAd(AdUnit adUnit, A ad) {
        synchronized (loadedAds) {
            loadedAds.put(adUnit, ad);
        }
        // A stored ad ends the run of failures, so the next failure counts from zero.
        retries.remove(adUnit);
    }

    public void removeLoadedAd(AdUnit adUnit) {
        synchronized (loadedAds) {
            loadedAds.remove(adUnit);
        }
    }

    // A unit that starts loading holds no ad until the load answers.
    public void markLoading(AdUnit adUnit) {
        removeLoadedAd(adUnit);
    }

    // Loads the unit again after the retry delay, at most the configured number of times in a row.
    public void handleLoadFailure(Context context, LC request, AdUnit adUnit, LoadError error, @Nullable LCB callback) {
        Integer attempts = retries.get(adUnit);
        int attempt = attempts == null ? 0 : attempts;
        // Example with a limit of 3: stored counts 0, 1 and 2 each schedule a reload and become 1,
        // 2 and 3; the fourth failure finds 3, clears the count and gives up.
        if (attempt >= AdsManager.getInstance().getSettings().getMaxRetries()) {
            retries.remove(adUnit);
            return;
        }
        retries.put(adUnit, attempt + 1);
        Logger.debug(tag, "retry " + (attempt + 1) + " after error " + (error == null ? null : error.code));
        // The reload gets the same request and callback as the failed load.
        TaskScheduler.getInstance().schedule(() -> load(context, request, callback), AdsManager.getInstance().getRetryDelay());
    }

    public void recordRequest(Context context, AdUnit adUnit, String placement) {
        logAdEvent(context, "ad_request", getAdType(), adUnit, placement);
    }

    public void trackClick(Context context, AdUnit adUnit, String placement) {
        logAdEvent(context, "ad_click", getAdType(), adUnit, placement);
    }

    public void trackShow(Context context, AdUnit adUnit, String placement) {
        logAdEvent(context, "ad_show", getAdType(), adUnit, placement);
    }

    public void trackReward(Context context, AdUnit adUnit, String placement) {
        logAdEvent(context, "ad_reward", getAdType(), adUnit, placement);
    }

    // Events are logged only for installs inside the sample.
    public static void logAdEvent(Context context, String name, int adType, AdUnit adUnit, String placement) {
        if (!AdsManager.getInstance().isSampleEnabled()) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("ad_type", adType);
        // A null unit or placement is sent as an empty string, so every event carries all three
        // keys.
        params.put("ad_unit", adUnit == null ? "" : adUnit.getAdUnitId());
        params.put("placement", placement == null ? "" : placement);
        EventLogger.getInstance().logEvent(context, name, params);
    }
}
