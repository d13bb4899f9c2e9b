/*
 * Loads and shows full-screen ads for each AdUnit. Each unit's load state is an integer stored on
 * the unit, and the loaded ad lives in the inherited getLoadedAd/putLoadedAd/removeLoadedAd store.
 * requestAd and requestLoad check the context and unit id; loadAd then checks the global
 * ads-allowed switch and either answers from the stored ad or calls the inherited load with a
 * request built by createLoadRequest. The callback from createLoadCallback records a success or
 * failure on the unit before telling the listener. The full-screen callback drops the ad after it
 * is dismissed or fails to show, and may start a fresh load. adShowing and lastShownMillis are
 * static, so all subclasses in the process share them.
 */
package ads.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.lang.ref.WeakReference;

import analytics.AdUnit;
import analytics.AdsManager;
import analytics.BytesConverter;
import util2.Logger;

public abstract class BaseAdLoader<A, LC extends LoadRequest, LCB extends TypedAdLoadListener<A>, SCB extends TypedAdListener<A>, SC extends ShowOptions, IC extends AdFeatureBase> extends AdLoaderBase<A, LC, LCB, IC> {

    /**
     * Set true when any full-screen ad shows; the dismiss and show-failure paths set it back to
     * false.
     */
    public static boolean adShowing = false;

    /**
     * Epoch milliseconds of the last close or show failure of a still-showable ad whose
     * getAdType() is 0, 1 or 2. It stays 0 until then, and FrequencyCappedLoader measures its
     * interval from it.
     */
    public static long lastShownMillis = 0;

    /**
     * Stored SDK load callbacks, one per unit. Every access below synchronizes on the map itself,
     * because ArrayMap is not thread-safe.
     */
    public ArrayMap<AdUnit, AdLoadCallback<A>> loadCallbacks = new ArrayMap<>();

    /**
     * Single listener waiting on a load that is already running (state 0). A later
     * setPendingCallback replaces it, and deliverSuccess/deliverFailure clear it.
     */
    public LCB pendingCallback = null;

    /**
     * Applies the same test as isShowableAd, and also requires a non-empty unit id.
     */
    public boolean isEligibleToShow(AdUnit adUnit) {
        if (getLoadedAd(adUnit) == null) {
            BytesConverter.convert(new byte[]{}, new byte[]{});
        }
        // state 1: loaded and not shown yet
        return !TextUtils.isEmpty(adUnit.getAdUnitId()) && getLoadedAd(adUnit) != null &&
                (adUnit.getLoadState() == 1)
                && !adUnit.isShown();
    }

    /**
     * Removes and returns the unit's stored callback, or null when none was stored.
     */
    public AdLoadCallback<A> removeCallback(AdUnit adUnit) {
        synchronized (this.loadCallbacks) {
            return this.loadCallbacks.remove(adUnit);
        }
    }

    /**
     * Always forces a reload and holds the inherited lock while doing so. A null context, a null
     * unit or an empty unit id is reported to the listener as onError(null) instead of being
     * thrown.
     */
    public void requestLoad(Context context, AdUnit adUnit, @Nullable LCB loadCallback) {
        synchronized (lock) {
            Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));

            WeakReference<Context> contextRef = new WeakReference<>(context);
            if (contextRef.get() == null || adUnit == null || TextUtils.isEmpty(adUnit.getAdUnitId())) {
                Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                if (loadCallback != null) {
                    loadCallback.onError(null);
                }
                return;
            }

            // The application context is passed on, so the load keeps no reference to the caller's
            // own context.
            loadAd(contextRef.get().getApplicationContext(), adUnit, true, loadCallback);

        }

    }

    /**
     * The global ads switch is checked first, then the cache. Without forceReload, a unit that
     * needsReload rejects is answered from the stored ad, or queued as the pending listener while
     * state 0 shows a load is running.
     */
    public void loadAd(Context context, AdUnit adUnit, boolean forceReload, @Nullable LCB loadCallback) {

        if (!AdsManager.getInstance().isAdsAllowed()) {
            if (loadCallback != null) {
                loadCallback.onError(null);
            }
            return;
        }

        if (!forceReload && !needsReload(adUnit)) {
            Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            // state 0: a load is still running, answer once it finishes
            if (adUnit.getLoadState() == 0) {
                if (loadCallback != null) setPendingCallback(loadCallback);
            } else if (loadCallback != null) {
                // This cached answer carries timestamp 0, whereas a fresh load stamps the current
                // time.
                loadCallback.onLoaded(new LoadResult<>(getLoadedAd(adUnit)));
            }
            return;
        }

        // Results reach the listener through the callback that the inherited load attaches for
        // this request.
        load(context, createLoadRequest(adUnit, forceReload), loadCallback);

    }

    /**
     * Warm-up with no listener: through requestAd, it loads only when needsReload is true.
     */
    public void preload(Context context, AdUnit adUnit) {
        BytesConverter.convert(new byte[]{}, new byte[]{});
        requestAd(context, adUnit, null);
    }


    /**
     * Unlike loadAd, this does not force a load. It goes through requestLoad only when needsReload
     * is true, and the ads-allowed switch is then checked inside loadAd.
     */
    public void requestAd(Context context, AdUnit adUnit, @Nullable LCB loadCallback) {

        WeakReference<Context> contextRef = new WeakReference<>(context);
        if (contextRef.get() == null || adUnit == null || TextUtils.isEmpty(adUnit.getAdUnitId())) {
            if (loadCallback != null) {
                loadCallback.onError(null);
            }
            return;
        }

        if (needsReload(adUnit)) {
            Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            requestLoad(contextRef.get(), adUnit, loadCallback);
        } else {
            Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            if (adUnit.getLoadState() == 0) {
                if (loadCallback != null) setPendingCallback(loadCallback);
            } else if (loadCallback != null) {
                loadCallback.onLoaded(new LoadResult<>(getLoadedAd(adUnit)));
            }
        }

    }

    public abstract LC createLoadRequest(AdUnit adUnit, boolean forceReload);

    /**
     * Builds the SDK callback for one load. It holds the context weakly and updates the unit's
     * state before it notifies the listener.
     */
    public AdLoadCallback<A> createLoadCallback(Context context, LC loadRequest, LCB loadCallback) {

        WeakReference<Context> contextRef = new WeakReference<>(context);
        return new AdLoadCallback<A>() {

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                Logger.debug(BaseAdLoader.this.tag, BytesConverter.convert(new byte[]{}, new byte[]{}));

                // Dropping the stored ad and setting state 2 makes needsReload true for this unit
                // on the next request.
                BaseAdLoader.this.removeLoadedAd(loadRequest.getAdUnit());
                loadRequest.getAdUnit().setLoadState(2);

                // Failure handling runs only when the unit id is non-empty, the context is still
                // alive and the feature is enabled in config.
                if (!TextUtils.isEmpty(loadRequest.getAdUnit().getAdUnitId()) && contextRef.get() != null && BaseAdLoader.this.getConfig().isEnabled()) {
                    BaseAdLoader.this.handleLoadFailure(contextRef.get(), loadRequest, loadRequest.getAdUnit(), new AdErrorWrapper(loadAdError), null);
                }

                // -1 is recorded when the error object is null.
                loadRequest.getAdUnit().setErrorCode(loadAdError == null ? -1 : loadAdError.getCode());

                if (loadCallback != null) {
                    loadCallback.onError(loadAdError == null ? null : new AdErrorWrapper(loadAdError));
                }
            }

            @Override
            public void onAdLoaded(@NonNull A ad) {

                Logger.debug(BaseAdLoader.this.tag, BytesConverter.convert(new byte[]{}, new byte[]{}));

                // The ad is stored before state 1 is set, because isShowableAd needs both.
                BaseAdLoader.this.putLoadedAd(loadRequest.getAdUnit(), ad);

                loadRequest.getAdUnit().setLoadState(1);
                // The source is filled only when it is empty, so a source set earlier is kept.
                if (loadRequest.getAdUnit().getSource().isEmpty()) {
                    loadRequest.getAdUnit().setSource(getSourceName());
                }

                if (loadCallback != null) {
                    loadCallback.onLoaded(new LoadResult<>(ad).setTimestamp(System.currentTimeMillis()));
                }
            }


        };
    }

    /**
     * Builds the SDK show callback for one ad. Dismissal and show failure follow the same steps:
     * stamp lastShownMillis, clear adShowing, drop the ad, set state -1, optionally reload, then
     * notify the listener.
     */
    public FullScreenContentCallback createFullScreenCallback(Context context, SC showOptions, SCB adListener) {

        WeakReference<Context> contextRef = new WeakReference<>(context);

        return new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                Logger.debug(BaseAdLoader.this.tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {

                Logger.debug(BaseAdLoader.this.tag, BytesConverter.convert(new byte[]{}, new byte[]{}));

                // The timestamp is taken only while the ad still counts as showable (stored, state
                // 1, not marked shown), and only for ad types 0, 1 and 2.
                if (BaseAdLoader.this.isShowableAd(showOptions.getAdUnit())) {
                    if (BaseAdLoader.this.getAdType() == 0 || BaseAdLoader.this.getAdType() == 1 || BaseAdLoader.this.getAdType() == 2) {
                        lastShownMillis = System.currentTimeMillis();
                    }
                }

                adShowing = false;

                // Each ad is used once. Removing it and setting state -1 makes needsReload true
                // for this unit, because the state is not 0 and no ad is stored.
                BaseAdLoader.this.removeLoadedAd(showOptions.getAdUnit());
                showOptions.getAdUnit().setLoadState(-1);

                // The reload is forced and has no listener. It runs only when the show options
                // allow it and the context is still alive.
                if (showOptions.isAllowed() && contextRef.get() != null) {
                    BaseAdLoader.this.load(contextRef.get().getApplicationContext(), createLoadRequest(showOptions.getAdUnit(), true), null);
                }

                if (adListener != null) {
                    adListener.onAdClosed();
                    // Visibility is reported as true after a normal close; the failure path
                    // reports false.
                    adListener.onVisibilityChanged(true);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {

                Logger.debug(BaseAdLoader.this.tag, BytesConverter.convert(new byte[]{}, new byte[]{}));

                if (BaseAdLoader.this.isShowableAd(showOptions.getAdUnit())) {
                    if (BaseAdLoader.this.getAdType() == 0 || BaseAdLoader.this.getAdType() == 1 || BaseAdLoader.this.getAdType() == 2) {
                        lastShownMillis = System.currentTimeMillis();
                    }
                }

                adShowing = false;
                showOptions.getAdUnit().setLoadState(-1);

                BaseAdLoader.this.removeLoadedAd(showOptions.getAdUnit());

                if (showOptions.isAllowed() && contextRef.get() != null) {
                    BaseAdLoader.this.load(contextRef.get().getApplicationContext(), createLoadRequest(showOptions.getAdUnit(), true), null);
                }

                if (adListener != null) {
                    adListener.onFailed(adError != null ? new AdErrorWrapper(adError) : null);
                    adListener.onVisibilityChanged(false);
                }
            }

            @Override
            public void onAdImpression() {
                Logger.debug(BaseAdLoader.this.tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                if (adListener != null) {
                    adListener.onAdImpression();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {

                Logger.debug(BaseAdLoader.this.tag, BytesConverter.convert(new byte[]{}, new byte[]{}));

                adShowing = true;
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }
        };

    }

    public void setPendingCallback(LCB loadCallback) {
        pendingCallback = loadCallback;
    }

    /**
     * Answers the listener queued during a running load, then clears the slot; with nothing queued
     * it only clears.
     */
    public void deliverSuccess(@NonNull LoadResult<A> loadResult) {
        if (getPendingCallback() != null) {
            getPendingCallback().onLoaded(loadResult);
        }
        pendingCallback = null;
    }

    /**
     * Turns the SDK error into a LoadError carrying its code, domain and message before delivering
     * it.
     */
    public void deliverFailure(@NonNull LoadAdError loadAdError) {
        if (getPendingCallback() != null) {
            getPendingCallback().onError(new LoadError(loadAdError.getCode(), loadAdError.getDomain(), loadAdError.getMessage()));
        }
        pendingCallback = null;
    }

    public LCB getPendingCallback() {
        return pendingCallback;
    }

    /**
     * An ad is showable when one is stored, the state is 1 and the unit is not marked shown.
     */
    public boolean isShowableAd(AdUnit item) {
        return getLoadedAd(item) != null &&
                (item.getLoadState() == 1)
                && !item.isShown();
    }

    /**
     * Because && binds tighter than ||, this is true when the unit is expired, or when the state
     * is not 0 and no ad is stored. A unit in state 0 is therefore not reloaded while its load
     * runs. Example: state 2 after a failure, with no ad stored, gives true.
     */
    public boolean needsReload(AdUnit item) {
        return item != null && item.isExpired() ||
                item.getLoadState() != 0 && getLoadedAd(item) == null;
    }

    /**
     * Replaces any callback already stored for this unit.
     */
    public void putCallback(AdUnit adUnit, AdLoadCallback<A> callback) {
        synchronized (this.loadCallbacks) {
            this.loadCallbacks.put(adUnit, callback);
        }
    }

    /**
     * Returns null when no callback is stored for the unit.
     */
    @Nullable
    public AdLoadCallback<A> getCallback(AdUnit adUnit) {
        synchronized (this.loadCallbacks) {
            return this.loadCallbacks.get(adUnit);
        }
    }

}
