/*
 * Does the bookkeeping shared by the banner and native managers and leaves loading and showing to
 * loadAd and requestAd. Placement maps are keyed by the tag that ensureTag derives from the group;
 * unit maps are keyed by AdUnit and ignore their tag arguments. Two timers go through
 * TaskScheduler: scheduleLoad requests a placement again after the cache duration, and retryLoad
 * does so after the retry delay. Each keeps its Runnable so that cancelScheduledLoad or evictCache
 * can cancel it. A draw listener per group hides the group once ads are no longer allowed.
 */
package ads.manager;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;


import activity.ActivityWatcher;
import analytics.AdUnit;
import analytics.AdsManager;
import app.banner.BannerManager;
import scheduler.TaskScheduler;
import util2.Logger;

/**
 * Base of the view-ad managers (banners, native ads). A placement is a group named by its tag; per
 * tag it keeps the lifecycle state (1 resumed, 2 paused, 3 destroyed), the request (holder), the
 * listener (target) and the retries of a failed load. Per unit it keeps the ad (the cache), its
 * load count (0 loading, 1 loaded, 2 failed), the tag of the placement it was last given to, the
 * SDK listener of a request waiting for a running load, and the scheduled reload. Ads and counts
 * are kept per unit whatever tag asks, so that a placement is served what a preload or another
 * placement loaded.
 */
public abstract class BaseAdManager<A, LR extends AdRequestItem, REQ extends AdViewHolder, CB extends AdInteractionListener<A>, IC extends ViewAdConfig<LR>> {

    public final Object lock = new Object();
    public final String logTag = getClass().getSimpleName();
    public final ArrayMap<String, Integer> states = new ArrayMap<>();
    public final ArrayMap<String, REQ> holders = new ArrayMap<>();
    public final ArrayMap<String, CB> targets = new ArrayMap<>();
    /**
     * Failures in a row per placement tag; cleared when putCount records 1 or when the limit is
     * reached.
     */
    public final ArrayMap<String, Integer> retries = new ArrayMap<>();
    /**
     * Each scheduled retry's Runnable, kept so evictCache can cancel that exact task.
     */
    public final ArrayMap<String, Runnable> pendingRetries = new ArrayMap<>();
    public final ArrayMap<AdUnit, A> ads = new ArrayMap<>();
    public final ArrayMap<AdUnit, Integer> counts = new ArrayMap<>();
    public final ArrayMap<AdUnit, String> placementTags = new ArrayMap<>();
    public final ArrayMap<AdUnit, AdListener> listeners = new ArrayMap<>();
    /**
     * Each unit's reload Runnable, kept so a new scheduleLoad or cancelScheduledLoad can cancel
     * it.
     */
    public final ArrayMap<AdUnit, Runnable> scheduledLoads = new ArrayMap<>();
    // false while the impression of a unit's new ad is still to be reported
    public final ArrayMap<AdUnit, Boolean> impressionFlags = new ArrayMap<>();
    // the listener of the placement requested last; it also gets the house banners
    public CB container = null;

    public abstract IC getConfig();

    /**
     * Sent as ad_type in every event this class logs.
     */
    public abstract int getAdFormat();

    // Preloads the unit of the request into the cache.
    public abstract void loadAd(LR request, @Nullable AdInteractionListener<A> listener);

    // Loads an ad for the placement and shows it in its group.
    public abstract void requestAd(Context context, REQ request, @Nullable CB callback);

    // Preloads the requests the config lists, then runs onDone.
    public void processQueue(Runnable onDone) {
        // Preloads pass no listener, so their results only reach the per-unit maps; onDone runs
        // once every loadAd call has returned, which need not mean the loads have finished.
        for (LR request : getConfig().getRequests()) {
            loadAd(request, null);
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    public String ensureTag(REQ request) {
        // BannerManager derives the tag from the request's group, and every per-placement map here
        // is keyed by it.
        return BannerManager.getInstance().ensureTag(request.getGroup());
    }

    public void putState(String tag, int state) {
        states.put(tag, state);
    }

    public void removeState(String tag) {
        states.remove(tag);
    }

    // Whether the lifecycle holds the placement back, paused or destroyed: nothing is requested
    // for it or attached to it then.
    public boolean isActive(String tag) {
        Integer state = states.get(tag);
        // A tag with no state counts as not held back, like state 1; with states {t=2}, t gives
        // true and an unknown tag gives false.
        return state != null && state != 1;
    }

    public void putHolder(String tag, REQ request) {
        holders.put(tag, request);
    }

    public REQ getHolder(String tag) {
        return holders.get(tag);
    }

    public REQ removeHolder(String tag) {
        return holders.remove(tag);
    }

    // Whether a reload of the unit is scheduled, which keeps its cached ad.
    public boolean hasHolderFor(AdUnit adUnit) {
        return scheduledLoads.containsKey(adUnit);
    }

    public void putTarget(String tag, CB callback) {
        targets.put(tag, callback);
    }

    public CB getTarget(String tag) {
        return targets.get(tag);
    }

    public void removeTarget(String tag) {
        targets.remove(tag);
    }

    public CB getContainer() {
        return container;
    }

    public void setContainer(CB callback) {
        container = callback;
    }

    // A loaded ad also ends the retries in a row of the placement.
    public void putCount(AdUnit adUnit, String tag, int count) {
        // The tag only clears that placement's retries; the count itself is per unit, so a load by
        // one placement marks the unit for all of them.
        counts.put(adUnit, count);
        if (count == 1) {
            retries.remove(tag);
        }
    }

    // -1 when the unit has not been loaded.
    public int getCount(AdUnit adUnit, String tag) {
        // Ignores the tag, so a unit loaded by placement a reads 1 for placement b as well.
        Integer count = counts.get(adUnit);
        return count == null ? -1 : count;
    }

    public void removeCount(AdUnit adUnit, String tag) {
        counts.remove(adUnit);
    }

    public void putAd(AdUnit adUnit, String tag, A ad) {
        // Stored per unit only: a later putAd for the same unit replaces the earlier ad, whichever
        // placement loaded it.
        ads.put(adUnit, ad);
    }

    @Nullable
    public A getAd(AdUnit adUnit, String tag) {
        return ads.get(adUnit);
    }

    public void removeAd(AdUnit adUnit, String tag) {
        ads.remove(adUnit);
    }

    public void putPlacementTag(AdUnit adUnit, String tag) {
        // One tag per unit; the last placement given the ad overwrites the earlier one.
        placementTags.put(adUnit, tag);
    }

    public String getPlacementTag(AdUnit adUnit) {
        return placementTags.get(adUnit);
    }

    public void removePlacementTag(AdUnit adUnit) {
        placementTags.remove(adUnit);
    }

    public void putListener(AdUnit adUnit, AdListener listener) {
        listeners.put(adUnit, listener);
    }

    @Nullable
    public AdListener getListener(AdUnit adUnit) {
        return listeners.get(adUnit);
    }

    public void removeListener(AdUnit adUnit) {
        listeners.remove(adUnit);
    }

    // Whether the unit's ad has been kept longer than the cache duration.
    public boolean isIntervalElapsed(AdUnit adUnit) {
        // Example with a 60000 ms cache: an ad loaded at 1000000 makes this true after 1060000,
        // and a loadedTime of 0 makes it true at once.
        return System.currentTimeMillis() - adUnit.getLoadedTime() > AdsManager.getInstance().getSettings().getCacheDuration();
    }

    // Whether the placement's own ad was loaded longer ago than the cache duration; a placement
    // that has loaded nothing yet may take the unit's cached ad.
    public boolean isExpired(REQ request) {
        // Example with a 60000 ms cache: loadedAt 0 never expires, while loadedAt 100000 expires
        // after 160000.
        return request.loadedAt > 0 && System.currentTimeMillis() - request.loadedAt > AdsManager.getInstance().getSettings().getCacheDuration();
    }

    // Whether the unit's last load failed or its ad has expired.
    public boolean needsRefresh(AdUnit adUnit, String tag) {
        // Counts -1, 0 and 1 need no refresh unless the unit's own expiry has passed.
        return getCount(adUnit, tag) == 2 || adUnit.isExpired();
    }

    // Requests the placement anew once the cache duration is over, unless it has been destroyed.
    public void scheduleLoad(Context context, REQ request, @Nullable CB callback) {
        AdUnit adUnit = request.getAdUnit();
        // Cancelling first keeps one reload per unit, and calling again restarts the full delay.
        cancelScheduledLoad(adUnit);
        Runnable reload = () -> {
            // Removed before the checks, so hasHolderFor turns false once the reload runs, even if
            // it bails out.
            scheduledLoads.remove(adUnit);
            // A destroyed placement has no group because BannerRequest.reset clears it, and that
            // ends the reload cycle.
            if (request.getGroup() == null) {
                return;
            }
            // Marks the request to take a new ad instead of the cached one that just aged out.
            request.setLoaded(true);
            requestAd(context, request, callback);
        };
        scheduledLoads.put(adUnit, reload);
        TaskScheduler.getInstance().schedule(reload, AdsManager.getInstance().getSettings().getCacheDuration());
    }

    public void cancelScheduledLoad(AdUnit adUnit) {
        Runnable reload = scheduledLoads.remove(adUnit);
        if (reload != null) {
            TaskScheduler.getInstance().cancel(reload);
        }
    }

    // Requests the placement again after the retry delay, at most the configured number of times in a row.
    public void retryLoad(Context context, REQ request, String tag, LoadError error, @Nullable CB callback) {
        Integer attempts = retries.get(tag);
        int attempt = attempts == null ? 0 : attempts;
        // Example with a limit of 2: the first two failures store 1 and 2 and schedule retries;
        // the third finds 2, clears the count and stops, so a later failure starts from 0.
        if (attempt >= AdsManager.getInstance().getSettings().getMaxRetries()) {
            retries.remove(tag);
            return;
        }
        retries.put(tag, attempt + 1);
        Logger.debug(logTag, "retry " + (attempt + 1) + " after error " + (error == null ? null : error.code));
        Runnable retry = () -> {
            // The retry drops its own entry first, so a failure inside requestAd can schedule the
            // next retry under the same tag.
            pendingRetries.remove(tag);
            requestAd(context, request, callback);
        };
        pendingRetries.put(tag, retry);
        TaskScheduler.getInstance().schedule(retry, AdsManager.getInstance().getRetryDelay());
    }

    // Drops the pending retry of the placement: a new load, a loaded ad or the end of the
    // placement replaces it.
    public void evictCache(String tag) {
        Runnable retry = pendingRetries.remove(tag);
        if (retry != null) {
            TaskScheduler.getInstance().cancel(retry);
        }
    }

    // Checks the group on each draw of its activity.
    public void registerDrawListener(ViewGroup group) {
        // Needs a tag and an Activity context, because the listener is added per activity under
        // the tag; otherwise nothing is registered.
        if (group == null || group.getTag() == null || !(group.getContext() instanceof Activity)) {
            return;
        }
        String tag = group.getTag().toString();
        ActivityWatcher.addDrawListener((Activity) group.getContext(), tag, () -> checkVisibility(group, tag));
    }

    public void unregisterGroup(ViewGroup group) {
        if (group == null || group.getTag() == null || !(group.getContext() instanceof Activity)) {
            return;
        }
        // Uses the same tag as registerDrawListener, so the listener added there is the one
        // removed.
        ActivityWatcher.removeDrawListener((Activity) group.getContext(), group.getTag().toString());
    }

    // Hides the group once ads are no longer allowed (after the draw under way).
    public void checkVisibility(ViewGroup group, String tag) {
        // Testing the visibility first stops a new hide from being posted on every draw once the
        // group is gone.
        if (!AdsManager.getInstance().isAdsAllowed() && group.getVisibility() != View.GONE) {
            group.post(() -> group.setVisibility(View.GONE));
        }
    }

    public void prepareLoad(Context context, AdUnit adUnit, String placement) {
        // Sent as ad_request under this manager's format and subject to the same sampling as every
        // other event.
        AdLoaderBase.logAdEvent(context, "ad_request", getAdFormat(), adUnit, placement);
    }

    // A request answered with the cached ad.
    public void prepareDisplay(Context context, AdUnit adUnit, String placement) {
        AdLoaderBase.logAdEvent(context, "ad_cache_hit", getAdFormat(), adUnit, placement);
    }

    public void trackClick(Context context, AdUnit adUnit, String placement) {
        AdLoaderBase.logAdEvent(context, "ad_click", getAdFormat(), adUnit, placement);
    }

    public void trackImpression(Context context, AdUnit adUnit, String placement) {
        AdLoaderBase.logAdEvent(context, "ad_impression", getAdFormat(), adUnit, placement);
    }
}
