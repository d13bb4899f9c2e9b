/*
 * Loads Google Mobile Ads rewarded ads and shows them, through one shared instance. loadAd is the
 * entry point. It rejects the request when ads are disallowed, inputs are missing or an ad is
 * already showing, and shows a cached ad at once. Otherwise it either preloads or, for
 * show-on-load requests, waits on loadAndShow's load. load performs the SDK request and routes its
 * result through callbacks stored per ad unit, while showAd attaches full-screen and reward
 * callbacks. The show listener is stored per unit when the ad appears and removed when it closes
 * or fails, which is how reward events reach it.
 */
package ads.rewarded;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;

import ads.manager.LoadError;
import ads.manager.LoadResult;

import analytics.AdsManager;
import analytics.AdUnit;
import analytics.BytesConverter;

import util2.Logger;

/**
 * <pre>
 * Manager for <i>rewarded</i> ads preloading and show.
 */
public class RewardedAdManager extends AdManagerBase<RewardedAd, RewardedCallbackAdapter, RewardedListener>
{
    /**
     * Eagerly created singleton returned by getInstance; lint's static field leak check is
     * suppressed for it.
     */
    @SuppressLint("StaticFieldLeak")
    public static final RewardedAdManager instance = new RewardedAdManager();
    
    public static RewardedAdManager getInstance()
    {
        return instance;
    }
    
    @Override
    public int getAdType()
    {
        return 5;
    }
    
    /**
     * Every request, from requestAd or otherwise, goes straight to loadAd.
     */
    @Override
    public void startRequest(Activity activity, ShowRequest request, RewardedListener listener)
    {
        loadAd(activity, request, listener);
    }
    
    /**
     * Called by the show callback after a load; a null ad or null activity ends with
     * onFailed(null) and onVisibilityChanged(false) instead of showing.
     */
    @Override
    public void showLoadedAd(Activity activity,
            RewardedAd ad,
            @NonNull ShowRequest request,
            @Nullable RewardedListener listener
    )
    {
        if (ad != null)
        {
            // Since activity is still referenced below, the fresh weak reference returns it, so
            // this tests only for a null activity.
            if (new WeakReference<>(activity).get() == null)
            {
                if (listener != null)
                {
                    listener.onFailed(null);
                    listener.onVisibilityChanged(false);
                }
                return;
            }
            
            showAd(activity, ad, request, listener);
        } else
        {
            if (listener != null)
            {
                listener.onFailed(null);
                listener.onVisibilityChanged(false);
            }
        }
    }
    
    /**
     * <pre>
     * Request preloading and optional showing of <i>rewarded</i> ad.
     *
     * @param activity  Activity context.
     * @param request   Request parameters.
     * @param listener  Ad callback.
     */
    public void loadAd(Activity activity, ShowRequest request, RewardedListener listener)
    {
        // Each rejection below logs, then reports onFailed(null) and onVisibilityChanged(false) to
        // a non-null listener, and stops.
        if (!AdsManager.getInstance().isAdsAllowed())
        {
            Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            if (listener != null)
            {
                listener.onFailed(null);
                listener.onVisibilityChanged(false);
            }
            return;
        }
        
        WeakReference<Activity> context = new WeakReference<>(activity);
        
        if (context.get() == null || request.getAdUnit() == null)
        {
            Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            if (listener != null)
            {
                listener.onFailed(null);
                listener.onVisibilityChanged(false);
            }
            return;
        }
        
        // The request is recorded before the adShowing check, so requests rejected there are still
        // recorded.
        recordRequest(AdsManager.getInstance().getContext(), request.getAdUnit(), request.getPlacement());
        
        // A request made while adShowing is set fails rather than waiting.
        if (adShowing)
        {
            Logger.error(tag,
                    BytesConverter.convert(new byte[]{}, new byte[]{}));
            if (listener != null)
            {
                listener.onFailed(null);
                listener.onVisibilityChanged(false);
            }
            return;
        }
        
        RewardedAd ad = getLoadedAd(request.getAdUnit());
        // Any earlier show-on-load request is dropped here, so its pending show callback ignores
        // the late result.
        pendingRequest = null;
        // A cached ad is shown at once only when isShowableAd also accepts the unit; immersive
        // mode is applied before showing.
        if (ad != null && isShowableAd(request.getAdUnit()))
        {
            Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            ad.setImmersiveMode(request.isImmersive());
            showAd(activity, ad, request, listener);
        } else
        {
            // Ad not cached - request loading
            Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            // Without showOnLoad the ad is only preloaded for a later call, and the caller gets a
            // failure now because nothing was shown.
            if (!request.isShowOnLoad())
            {
                preload(context.get()
                                .getApplicationContext(),
                        request.getAdUnit()
                );
                // Ad is being loaded, callback with result as null
                if (listener != null)
                {
                    listener.onFailed(null);
                    listener.onVisibilityChanged(false);
                }
            } else
            {
                // Show-on-load requests register a show callback and show the ad when the load
                // completes.
                loadAndShow(context.get(), request, listener);
            }
        }
    }
    
    /**
     * <pre>
     * Request preloading for <i>rewarded</i> ad.
     *
     * @param context    Activity or Application context.
     * @param request    Request parameters.
     * @param callback   Callback for ad loading result.
     */
    @Override
    public void load(Context context, AdLoadRequest request, @Nullable RewardedCallbackAdapter callback)
    {
        // Disallowed ads or a null context report onError(null) to a non-null callback without
        // loading.
        if (AdsManager.getInstance().isAdsAllowed() && context != null)
        {
            // Test mode overwrites the ad unit's id on the request's AdUnit object before any
            // other check.
            if (AdsManager.getInstance().isTestMode())
            {
                String id = BytesConverter.convert(new byte[]{}, new byte[]{});
                request.getAdUnit().setAdUnitId(id);
            }
            
            WeakReference<Context> ctx = new WeakReference<>(context.getApplicationContext());
            // An empty id, including one set by test mode, ends the load with onError(null).
            if (ctx.get() == null || TextUtils.isEmpty(request.getAdUnit().getAdUnitId()))
            {
                if (callback != null)
                {
                    callback.onError(null);
                }
                return;
            }
            
            // The expiry given to the ad unit falls back to 3000000 when there is no config.
            long timeout = getConfig() == null ? 3000000L : getConfig().getTimeout();
            request.getAdUnit().setExpiryMillis(timeout);
            
            // The in-progress test and the reset to state 0 happen under one lock, so a second
            // load for the unit sees the state set by the first.
            synchronized (lock)
            {
                // Unless the request is marked loaded, an eligible cached ad is returned at once,
                // and a unit in state 0 (set below when a load starts) just gets the callback as
                // the pending one.
                if (!request.isLoaded())
                {
                    if (isEligibleToShow(request.getAdUnit()))
                    {
                        Logger.debug(tag,
                                BytesConverter.convert(new byte[]{}, new byte[]{}));
                        if (callback != null)
                        {
                            callback.onLoaded(new RewardedAdWrapper(getLoadedAd(request.getAdUnit())));
                        }
                        return;
                    }
                    if (request.getAdUnit().getLoadState() == 0)
                    {
                        Logger.debug(tag,
                                BytesConverter.convert(new byte[]{}, new byte[]{}));
                        if (callback != null) setPendingCallback(callback);
                        return;
                    }
                }
                // State 0 is what later calls read as a load already in flight.
                request.getAdUnit().setLoadState(0);
                request.setLoaded(false);
            }
            
            loading.put(request.getAdUnit(), false);
            
            markLoading(request.getAdUnit());
            Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            // The HTTP timeout comes from the config, or from the global settings when there is no
            // config.
            AdRequest adRequest =
                    new AdRequest.Builder().setHttpTimeoutMillis(getConfig() == null ? (int) AdsManager.getInstance().getSettings().getTimeoutMillis() : getConfig().getHttpTimeoutMillis()).build();
            Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            
            request.getAdUnit().setRequestTime(System.currentTimeMillis());
            
            // The wrapped load callback is stored per unit before RewardedAd.load, so the SDK
            // callback below can find it.
            putCallback(request.getAdUnit(), createLoadCallback(ctx.get(), request, callback));
            
            RewardedAd.load(ctx.get(),
                    request.getAdUnit().getAdUnitId(),
                    adRequest,
                    new RewardedAdLoadCallback()
                    {
                        // Captured when the SDK callback is created and used for its per-unit
                        // callback lookups.
                        private AdUnit unit = request.getAdUnit();
                        
                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad)
                        {
                            BytesConverter.convert(new byte[]{}, new byte[]{});
                            // The stored callback runs first and is removed before the result goes
                            // to deliverSuccess.
                            if (getCallback(unit) != null)
                            {
                                getCallback(unit).onAdLoaded(ad);
                            }
                            removeCallback(unit);
                            deliverSuccess(new RewardedAdWrapper(ad));
                        }
                        
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError)
                        {
                            BytesConverter.convert(new byte[]{}, new byte[]{});
                            // The failure path mirrors success: stored callback, removal, then
                            // deliverFailure.
                            if (getCallback(unit) != null)
                            {
                                getCallback(unit).onAdFailedToLoad(adError);
                            }
                            removeCallback(unit);
                            deliverFailure(adError);
                        }
                    }
            );
        } else
        {
            if (callback != null)
            {
                callback.onError(null);
            }
        }
    }
    
    /**
     * Rejects a null activity or ad unit; otherwise tells the listener onLoaded, attaches
     * callbacks and shows the ad with the reward listener.
     */
    public final void showAd(Activity activity, RewardedAd ad, ShowRequest request, RewardedListener listener)
    {
        WeakReference<Activity> context = new WeakReference<>(activity);
        
        if (context.get() == null || request.getAdUnit() == null)
        {
            Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            if (listener != null)
            {
                listener.onFailed(null);
                listener.onVisibilityChanged(false);
            }
            return;
        }
        
        // onLoaded reaches the listener before show is called, not when the ad actually appears.
        if (listener != null)
        {
            listener.onLoaded(new RewardedAdWrapper(ad));
        }
        
        ad.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            // Built once from the application context; each event below is forwarded to it after
            // local bookkeeping.
            private FullScreenContentCallback fullScreenCallback =
                    createFullScreenCallback(context.get().getApplicationContext(), request, listener);
            
            private AdUnit unit = request.getAdUnit();
            
            @Override
            public void onAdClicked()
            {
                trackClick(AdsManager.getInstance().getContext(), request.getAdUnit(), request.getPlacement());
                fullScreenCallback.onAdClicked();
            }
            
            @Override
            public void onAdDismissedFullScreenContent()
            {
                // The callback is detached and the pending load callback cleared before the
                // dismiss is forwarded; the stored listener is removed after.
                if (ad != null)
                {
                    ad.setFullScreenContentCallback(null);
                }
                setPendingCallback(null);
                
                fullScreenCallback.onAdDismissedFullScreenContent();
                
                removeListener(unit);
            }
            
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError)
            {
                if (ad != null)
                {
                    ad.setFullScreenContentCallback(null);
                }
                setPendingCallback(null);
                
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
                removeListener(unit);
            }
            
            @Override
            public void onAdShowedFullScreenContent()
            {
                // The listener is stored only once the ad is on screen; the reward listener looks
                // it up by unit.
                putListener(request.getAdUnit(), listener);
                trackShow(AdsManager.getInstance().getContext(), request.getAdUnit(), request.getPlacement());
                fullScreenCallback.onAdShowedFullScreenContent();
            }
            
            @Override
            public void onAdImpression()
            {
                fullScreenCallback.onAdImpression();
            }
        });
        
        OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener()
        {
            private AdUnit unit = request.getAdUnit();
            
            @Override
            public void onUserEarnedReward(@NonNull RewardItem item)
            {
                // Reward tracking always runs, while delivery depends on a listener being stored
                // for the unit at reward time.
                trackReward(AdsManager.getInstance().getContext(), request.getAdUnit(), request.getPlacement());
                Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                if (getListener(unit) != null)
                {
                    getListener(unit).onReward(item);
                }
            }
        };
        
        ad.show(context.get(), rewardListener);
    }
    
    /**
     * Request (pre)loading of ad unit and show it after successful loading completed.
     *
     * @param activity    Activity context.
     * @param request     Request parameters.
     * @param listener    Ad callback.
     */
    public void loadAndShow(Activity activity, ShowRequest request, RewardedListener listener)
    {
        WeakReference<Activity> context = new WeakReference<>(activity);
        // A null request or activity fails at once, without touching pendingRequest.
        if (request == null || context.get() == null)
        {
            if (listener != null)
            {
                listener.onFailed(null);
                listener.onVisibilityChanged(false);
            }
            return;
        }
        
        // Creating the show callback records the request as pending and shows any dialog before
        // the load starts.
        AdCallbackAdapter<RewardedAd> showCallback = createShowCallback(context.get(), request, listener);
        // Forwards each result to the show callback, then clears the pending callback only if it
        // is still this one, leaving a newer one in place.
        RewardedCallbackAdapter loadCallback = new RewardedCallbackAdapter()
        {
            @Override
            public void onError(LoadError error)
            {
                BytesConverter.convert(new byte[]{}, new byte[]{});
                showCallback.onError(error);
                if (getPendingCallback() == this) setPendingCallback(null);
            }
            
            @Override
            public void onLoaded(LoadResult<RewardedAd> ad)
            {
                BytesConverter.convert(new byte[]{}, new byte[]{});
                showCallback.onLoaded(ad);
                if (getPendingCallback() == this) setPendingCallback(null);
            }
        };
        // A load already in flight (state 0) gets this callback as the pending one instead of a
        // second request; otherwise requestLoad starts loading with it.
        if (request.getAdUnit().getLoadState() == 0)
        {
            setPendingCallback(loadCallback);
        } else
        {
            // Request an ad
            requestLoad(context.get()
                            .getApplicationContext(),
                    request.getAdUnit(),
                    loadCallback
            );
        }
    }
    
    /**
     * Returns the rewarded config held by AdsManager; load guards against it being null.
     */
    @Override
    public AdConfigBuilder getConfig()
    {
        return AdsManager.getInstance().getRewardedConfig();
    }
}
