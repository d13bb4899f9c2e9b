/*
 * Loads Google Mobile Ads native ads through two entry points: requestAd binds an ad to a view
 * group identified by a placement tag, and loadAd fetches one for an ad unit under the empty
 * placement key. Both use the per-unit and per-placement maps inherited from BaseAdManager (cached
 * ads, counts, holders, targets, listeners), guarded by lock, plus the loadedListeners map.
 * requestAd either serves a cached ad or builds an AdListener and an OnNativeAdLoadedListener and
 * starts an AdLoader request. When the unit's count is 0 and its config is not loaded, requestAd
 * parks its listeners instead of loading, and loadAd's callbacks later forward events and the ad
 * to them. Events go to the listener stored for the placement when caching is enabled, otherwise
 * to the listener passed in.
 */
package app.ads.nativead;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.manager.AdErrorWrapper;
import ads.manager.AdInteractionListener;
import ads.manager.TypedAdLoadListener;
import ads.manager.BaseAdManager;
import ads.manager.LoadError;
import ads.manager.LoadResult;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import app.banner.AdItem;
import app.banner.BannerManager;
import app.banner.BannerState;
import app.banner.PreloadListener;

import analytics.AdUnit;
import analytics.AdsManager;
import analytics.BytesConverter;

import util2.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * A single shared instance holds all cache and listener state, so every caller of getInstance sees
 * the same maps and the same state field.
 */
public class NativeAdLoader extends BaseAdManager<NativeAd, NativeAdOptionsHolder, NativeAdConfig, NativeAdEventAdapter, LoaderConfig> {

    /**
     * The lint suppression covers keeping this manager in a static field; getInstance returns this
     * same object.
     */
    @SuppressLint("StaticFieldLeak")
    public static final NativeAdLoader instance = new NativeAdLoader();
    public final int requestId = -1;
    /**
     * Filled by requestAd when it parks instead of loading; loadAd's onNativeAdLoaded reads the
     * entry for its unit, forwards the ad and removes it. requestAd also removes the entry before
     * it starts its own load.
     */
    public HashMap<AdUnit, NativeAd.OnNativeAdLoadedListener> loadedListeners = new HashMap<>();
    /**
     * Starts at -1. It is set to 7 when a BannerManager preload result is forwarded and to 4 when
     * a native ad is delivered. The preload callback skips forwarding while it is 4, so a late
     * banner result is not pushed after a native ad has arrived.
     */
    public int state = -1;

    public static NativeAdLoader getInstance() {
        return instance;
    }

    @Override
    public LoaderConfig getConfig() {
        // Read again on every call, so callbacks that fire later see the cache and fallback flags
        // as they are at event time, not as they were at request time.
        return AdsManager.getInstance().getNativeConfig();
    }

    @Override
    public int getAdFormat() {
        return 4;
    }

    @Override
    public void requestAd(Context context, NativeAdConfig adConfig, @Nullable NativeAdEventAdapter listener) {
        // When ads are not allowed, the group is hidden and the listener gets a null error, so the
        // caller is not left waiting for a result.
        if (!AdsManager.getInstance().isAdsAllowed()) {
            if (adConfig != null && adConfig.getGroup() != null) {
                adConfig.getGroup().setVisibility(View.GONE);
            }
            if (listener != null)
                listener.onError(null);
            return;
        }

        // Without a config and group there is nothing to bind, so the call only logs and returns
        // without notifying the listener.
        if (adConfig == null || adConfig.getGroup() == null) {
            Logger.error(logTag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            return;
        }

        // A group with no tag or an empty tag counts as a first sequence; this is read before
        // ensureTag runs, and ensureTag's result becomes the placement key.
        boolean isFirstSequence = adConfig.getGroup().getTag() == null || adConfig.getGroup().getTag().toString().isEmpty();
        // Callbacks capture only this weak reference, so they do not keep the Context alive; each
        // use checks reference.get() again.
        WeakReference<Context> reference = new WeakReference<>(context);
        String placement = ensureTag(adConfig);

        // A placement that is already active returns at once. The target listener is stored only
        // when none exists yet, so later requests on the same placement keep the first listener,
        // and it becomes the container.
        synchronized (lock) {
            if (isActive(placement))
                return;
            else if (isFirstSequence)
                putState(placement, 1);

            if (getConfig().isCacheEnabled()) {
                if (getTarget(placement) == null)
                    putTarget(placement, listener);

                setContainer(getTarget(placement));
            }

            // Holder and placement tag are stored because the callbacks capture only the AdUnit
            // and use getPlacementTag to find the current config and listener when an event fires.
            putHolder(placement, adConfig);
            putPlacementTag(adConfig.getAdUnit(), placement);

            if (!adConfig.isShown())
                prepareLoad(reference.get(), adConfig.getAdUnit(), adConfig.getPlacementKey());

            registerDrawListener(adConfig.getGroup());
        }

        // Test mode overwrites the unit id on the shared AdUnit object itself, so the change stays
        // for every later use of that unit.
        if (AdsManager.getInstance().isTestMode()) {
            adConfig.getAdUnit().setAdUnitId(BytesConverter.convert(new byte[]{}, new byte[]{}));
        }

        // Loading needs a live context and a non-empty unit id; otherwise the count is set to 2
        // and the listener gets a null error.
        if (reference.get() != null && !TextUtils.isEmpty(adConfig.getAdUnit().getAdUnitId())) {
            // A BannerManager preload runs in the group while the native ad loads. Its result
            // reaches the container only while state is not 4; onShow returns null and failures
            // are ignored.
            BannerManager.getInstance().display(adConfig.getGroup(), new PreloadListener() {

                @Override
                public void onLoaded(LoadResult<List<AdItem>> result) {
                    if (getContainer() != null && state != 4) {
                        state = 7;
                        getContainer().onResult(result);
                    }
                }

                @Override
                public BannerState.BannerCallback onShow(LoadResult<List<AdItem>> result) {
                    return null;
                }

                @Override
                public void onFailed(LoadError error) {
                }
            });

            NativeAd mNativeAd = getAd(adConfig.getAdUnit(), placement);

            // A new request is made when caching is off, nothing is cached, the config has
            // expired, the config is already marked loaded, or needsRefresh says so; otherwise the
            // cached ad is served.
            if (!getConfig().isCacheEnabled() || mNativeAd == null || isExpired(adConfig) || adConfig.isLoaded() || needsRefresh(adConfig.getAdUnit(), placement)) {
                // A FALSE flag marks that the next impression should be tracked. A config that was
                // already shown has its flag removed, so its impression is not tracked again.
                if (!adConfig.isShown())
                    impressionFlags.put(adConfig.getAdUnit(), false);
                else
                    impressionFlags.remove(adConfig.getAdUnit());

                // Flags are reset before the new load so the cached-ad checks and the isLoaded
                // test in the parking branch see a fresh request.
                adConfig.setLoaded(false);
                adConfig.setShown(false);
                adConfig.getAdUnit().setLoadState(-1);

                // mAdUnit is fixed when the listener is built, but each callback resolves the
                // placement tag at event time, so a later requestAd for the same unit redirects
                // events to the newest holder and target. adConfig is the fallback when no holder
                // is stored.
                AdListener mAdListener = new AdListener() {
                    public AdUnit mAdUnit;
                    {
                        mAdUnit = adConfig.getAdUnit();
                    }

                    @Override
                    public void onAdClicked() {
                        Logger.debug(logTag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                        String placementTag = getPlacementTag(mAdUnit);
                        AdInteractionListener mListener = getTarget(placementTag);
                        NativeAdConfig mConfig = getHolder(placementTag);
                        if (mConfig == null) mConfig = adConfig;

                        trackClick(reference.get(), mConfig.getAdUnit(), mConfig.getPlacementKey());
                        if (getConfig().isCacheEnabled()) {
                            if (mListener != null)
                                mListener.onAdClicked();
                        } else if (listener != null)
                            listener.onAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        Logger.debug(logTag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                        if (getConfig().isCacheEnabled()) {
                            AdInteractionListener mListener = getTarget(getPlacementTag(mAdUnit));
                            if (mListener != null)
                                mListener.onAdClosed();
                        } else if (listener != null)
                            listener.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Logger.debug(logTag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                        String placementTag = getPlacementTag(mAdUnit);
                        TypedAdLoadListener adListener = getTarget(placementTag);
                        NativeAdConfig mConfig = getHolder(placementTag);
                        if (mConfig == null) mConfig = adConfig;

                        // A failure sets the count to 2. A retry runs only when fallback is
                        // enabled, the unit id is non-empty and the context is alive;
                        // cancelScheduledLoad first keeps a scheduled load from running alongside
                        // the retry.
                        putCount(mConfig.getAdUnit(), placementTag, 2);
                        if (!TextUtils.isEmpty(mConfig.getAdUnit().getAdUnitId()) && reference.get() != null) {
                            if (getConfig().isFallbackEnabled()) {
                                cancelScheduledLoad(mConfig.getAdUnit());
                                retryLoad(reference.get().getApplicationContext(), mConfig, placementTag, new AdErrorWrapper(adError), listener);
                            }
                        }

                        // The impression flag is dropped so a failed load leaves no pending
                        // impression to track.
                        impressionFlags.remove(mConfig.getAdUnit());
                        if (getConfig().isCacheEnabled()) {
                            if (adListener != null)
                                adListener.onError(adError == null ? null : new AdErrorWrapper(adError));
                        } else if (listener != null) {
                            listener.onError(adError == null ? null : new AdErrorWrapper(adError));
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        Logger.debug(logTag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                        String placementTag = getPlacementTag(mAdUnit);
                        AdInteractionListener mListener = getTarget(placementTag);
                        NativeAdConfig mConfig = getHolder(placementTag);
                        if (mConfig == null) mConfig = adConfig;

                        // Only an impression that finds the flag FALSE is tracked, and the flag is
                        // removed at once, so repeated impressions from one load are tracked once
                        // while the listener is still told each time.
                        if (impressionFlags.get(mConfig.getAdUnit()) != null && Boolean.FALSE.equals(impressionFlags.get(mConfig.getAdUnit()))) {
                            impressionFlags.remove(mConfig.getAdUnit());
                            trackImpression(reference.get(), mConfig.getAdUnit(), mConfig.getPlacementKey());
                        }

                        if (getConfig().isCacheEnabled()) {
                            if (mListener != null)
                                mListener.onAdImpression();
                        } else if (listener != null)
                            listener.onAdImpression();
                    }

                    @Override
                    public void onAdOpened() {
                        Logger.debug(logTag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                        if (getConfig().isCacheEnabled()) {
                            AdInteractionListener mListener = getTarget(getPlacementTag(mAdUnit));
                            if (mListener != null)
                                mListener.onAdOpened();
                        } else if (listener != null)
                            listener.onAdOpened();
                    }

                    // Left empty: the ad itself arrives through OnNativeAdLoadedListener, which
                    // does the caching and delivery.
                    @Override
                    public void onAdLoaded() {
                    }
                };

                NativeAd.OnNativeAdLoadedListener mNaListener = new NativeAd.OnNativeAdLoadedListener() {
                    public AdUnit mAdUnit;
                    {
                        mAdUnit = adConfig.getAdUnit();
                    }

                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                        String placementTag = getPlacementTag(mAdUnit);
                        TypedAdLoadListener mListener = getTarget(placementTag);
                        NativeAdConfig mConfig = getHolder(placementTag);
                        if (mConfig == null) mConfig = adConfig;
                        // The lookups run first, but nothing is cached or delivered when the unit
                        // has no placement tag.
                        if (TextUtils.isEmpty(placementTag)) return;

                        // loadedAt on the config is overwritten with the load time, replacing the
                        // request time stamped before loading. The count 1 and the ad stored under
                        // unit and placement are what the cached-ad branch later checks.
                        mConfig.getAdUnit().setLoadedTime(System.currentTimeMillis());
                        mConfig.setLoadedAt(mConfig.getAdUnit().getLoadedTime());
                        putCount(mConfig.getAdUnit(), placementTag, 1);
                        putAd(mConfig.getAdUnit(), placementTag, nativeAd);

                        Logger.debug(logTag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                        // In the cache branch state becomes 4 even when no target is stored; in
                        // the other branch only when a listener was passed. Fresh ads are wrapped
                        // with stampNow.
                        if (getConfig().isCacheEnabled()) {
                            state = 4;
                            if (mListener != null)
                                mListener.onLoaded(new NativeAdWrapper(nativeAd).stampNow());
                        } else if (listener != null) {
                            state = 4;
                            listener.onLoaded(new NativeAdWrapper(nativeAd).stampNow());
                        }

                        // The cache for the placement is evicted and a follow-up load is scheduled
                        // with the application context, so the scheduled load does not hold an
                        // Activity.
                        evictCache(placementTag);
                        if (reference.get() != null)
                            scheduleLoad(reference.get().getApplicationContext(), mConfig, listener);

                        // The banner placeholder is removed from the group once the native ad is
                        // ready, and the draw listener is registered again.
                        BannerManager.getInstance().remove(adConfig.getGroup());

                        registerDrawListener(adConfig.getGroup());
                    }
                };

                // When parking, the AdListener is stored through putListener, which loadAd's
                // callbacks read with getListener, and the native listener goes into
                // loadedListeners. When not parking, any earlier listener is dropped and the count
                // is reset to 0 before this request starts.
                synchronized (lock) {
                    // a request for this unit is already running: attach to it instead of starting another one
                    if (!adConfig.isLoaded() && getCount(adConfig.getAdUnit(), placement) == 0) {
                        Logger.debug(logTag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                        putListener(adConfig.getAdUnit(), mAdListener);
                        loadedListeners.put(adConfig.getAdUnit(), mNaListener);
                        return;
                    } else {
                        removeListener(adConfig.getAdUnit());
                        putCount(adConfig.getAdUnit(), placement, 0);
                    }
                }

                // Request time and loadedAt both start at the moment the request is made;
                // onNativeAdLoaded later replaces loadedAt with the load time.
                long cachingStartTime = System.currentTimeMillis();
                adConfig.getAdUnit().setRequestTime(cachingStartTime);
                adConfig.setLoadedAt(cachingStartTime);

                // This request loads for itself, so any parked native listener for the unit is
                // dropped. Scheduled loads are cancelled and the placement cache is evicted before
                // the builder runs.
                loadedListeners.remove(adConfig.getAdUnit());
                Logger.debug(logTag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                cancelScheduledLoad(adConfig.getAdUnit());
                evictCache(placement);

                AdLoader.Builder nativeAdLoader = new AdLoader.Builder(reference.get(), adConfig.getAdUnit().getAdUnitId());
                nativeAdLoader.forNativeAd(mNaListener);
                nativeAdLoader.withNativeAdOptions(adConfig.getAdOptions());
                // Asks for exactly one ad, with the HTTP timeout taken from the config.
                nativeAdLoader.withAdListener(mAdListener).build().loadAds(new AdRequest.Builder().setHttpTimeoutMillis(getConfig().getHttpTimeout()).build(), 1);
            } else {
                // serve the cached ad
                if (getTarget(placement) != null && getCount(adConfig.getAdUnit(), placement) == 1) {
                    if (!adConfig.isShown())
                        prepareDisplay(reference.get(), adConfig.getAdUnit(), adConfig.getPlacementKey());

                    // When no holder exists for the unit, the cache is evicted and a fresh load is
                    // scheduled, while the current cached ad is still delivered below.
                    if (!hasHolderFor(adConfig.getAdUnit())) {
                        evictCache(placement);
                        scheduleLoad(reference.get(), adConfig, listener);
                    }

                    state = 4;
                    // Unlike a fresh load, the cached wrapper is not passed through stampNow.
                    getTarget(placement).onLoaded(new NativeAdWrapper(mNativeAd));

                    BannerManager.getInstance().remove(adConfig.getGroup());

                    registerDrawListener(adConfig.getGroup());
                }
            }
        } else {
            putCount(adConfig.getAdUnit(), placement, 2);
            if (listener != null) listener.onError(null);
        }
    }

    @Override
    public void loadAd(NativeAdOptionsHolder optionsHolder, @Nullable AdInteractionListener<NativeAd> listener) {
        // A missing holder, unit or unit id, or ads being disallowed, ends the call with a null
        // error.
        if (!AdsManager.getInstance().isAdsAllowed() || optionsHolder == null || optionsHolder.getAdUnit() == null || TextUtils.isEmpty(optionsHolder.getAdUnit().getAdUnitId())) {
            if (listener != null)
                listener.onError(null);
            return;
        }

        if (AdsManager.getInstance().isTestMode()) {
            optionsHolder.getAdUnit().setAdUnitId(BytesConverter.convert(new byte[]{}, new byte[]{}));
        }

        // The empty placement key keeps loadAd's cache entries and counts apart from those of
        // requestAd's tagged placements.
        NativeAd mNativeAd = getAd(optionsHolder.getAdUnit(), "");
        if (!getConfig().isCacheEnabled() || mNativeAd == null || isIntervalElapsed(optionsHolder.getAdUnit())) {
            optionsHolder.getAdUnit().setLoadState(-1);
            AdListener mAdListener;
            NativeAd.OnNativeAdLoadedListener mAdLoadedListener;

            synchronized (lock) {
                // The load goes ahead only when the holder is loaded or the unit's count is
                // non-zero, and the count is then reset to 0. Otherwise the caller gets a null
                // error and no request is made.
                if (optionsHolder.isLoaded() || getCount(optionsHolder.getAdUnit(), "") != 0) {
                    putCount(optionsHolder.getAdUnit(), "", 0);
                } else {
                    Logger.debug(logTag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                    if (listener != null) listener.onError(null);
                    return;
                }

                // Each callback notifies both the caller's listener and any AdListener that
                // requestAd parked for the unit through putListener.
                mAdListener = new AdListener() {
                    @Override
                    public void onAdClicked() {
                        Logger.debug(logTag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                        if (listener != null) listener.onAdClicked();
                        if (getListener(optionsHolder.getAdUnit()) != null) getListener(optionsHolder.getAdUnit()).onAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        Logger.debug(logTag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                        if (listener != null) listener.onAdClosed();
                        if (getListener(optionsHolder.getAdUnit()) != null) getListener(optionsHolder.getAdUnit()).onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Logger.debug(logTag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                        // Failure sets the count to 2 and removes the parked listener after
                        // notifying it, so it gets no later events from this load.
                        putCount(optionsHolder.getAdUnit(), "", 2);
                        if (listener != null) listener.onError(adError == null ? null : new AdErrorWrapper(adError));
                        if (getListener(optionsHolder.getAdUnit()) != null) getListener(optionsHolder.getAdUnit()).onAdFailedToLoad(adError);
                        removeListener(optionsHolder.getAdUnit());
                    }

                    @Override
                    public void onAdImpression() {
                        Logger.debug(logTag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                        if (listener != null) listener.onAdImpression();
                        if (getListener(optionsHolder.getAdUnit()) != null) getListener(optionsHolder.getAdUnit()).onAdImpression();
                    }

                    @Override
                    public void onAdLoaded() {
                        // The expiry is 3000000 ms, which is 50 minutes. The parked AdListener is
                        // removed after onAdLoaded, so later clicks and impressions reach only the
                        // caller's listener.
                        optionsHolder.getAdUnit().setLoadState(1).setExpiryMillis(3000000L);
                        if (getListener(optionsHolder.getAdUnit()) != null) getListener(optionsHolder.getAdUnit()).onAdLoaded();
                        removeListener(optionsHolder.getAdUnit());
                    }

                    @Override
                    public void onAdOpened() {
                        Logger.debug(logTag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                        if (listener != null) listener.onAdOpened();
                        if (getListener(optionsHolder.getAdUnit()) != null) getListener(optionsHolder.getAdUnit()).onAdOpened();
                    }
                };

                mAdLoadedListener = new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                        // The ad is cached under the empty key with count 1; that is what the
                        // cached branch below checks before serving it.
                        optionsHolder.getAdUnit().setLoadedTime(System.currentTimeMillis());
                        putCount(optionsHolder.getAdUnit(), "", 1);
                        putAd(optionsHolder.getAdUnit(), "", nativeAd);

                        Logger.debug(logTag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                        if (listener != null) listener.onLoaded(new NativeAdWrapper(nativeAd).stampNow());
                        // hand the ad to a request that was waiting for this unit
                        if (loadedListeners.get(optionsHolder.getAdUnit()) != null) loadedListeners.get(optionsHolder.getAdUnit()).onNativeAdLoaded(nativeAd);
                        // The parked native listener gets the ad once and is then removed, so each
                        // parked request receives at most one ad.
                        loadedListeners.remove(optionsHolder.getAdUnit());
                    }
                };
            }

            Logger.debug(logTag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            cancelScheduledLoad(optionsHolder.getAdUnit());
            // The loader uses the Context held by AdsManager, not one passed by the caller.
            AdLoader.Builder nativeAdLoader = new AdLoader.Builder(AdsManager.getInstance().getContext(), optionsHolder.getAdUnit().getAdUnitId());
            nativeAdLoader.forNativeAd(mAdLoadedListener);
            nativeAdLoader.withNativeAdOptions(optionsHolder.getAdOptions());
            nativeAdLoader.withAdListener(mAdListener).build().loadAds(new AdRequest.Builder().setHttpTimeoutMillis(getConfig().getHttpTimeout()).build(), 1);
        } else {
            // The cached ad reaches only the container, and only when every condition holds; if
            // any fails, nothing happens and the passed listener is not called.
            if (!optionsHolder.isLoaded() && !needsRefresh(optionsHolder.getAdUnit(), "") && getCount(optionsHolder.getAdUnit(), "") == 1 && !isIntervalElapsed(optionsHolder.getAdUnit()) && getContainer() != null)
                getContainer().onLoaded(new NativeAdWrapper(mNativeAd));
        }
    }
}
