/*
 * Loads and shows Google Mobile Ads interstitials for the primary and fallback units in
 * InterstitialConfig, through one shared instance built on FrequencyCappedLoader. The show entry
 * points pick the primary unit if it is showable, else the fallback, else the primary anyway, and
 * all pass through checkAndShow. checkAndShow wraps the caller's callback to add click and show
 * tracking, then branches on priority: 0 shows at once, 1 shows a loading dialog for the request's
 * timeout before the ad, and 2 shows the dialog when the ad becomes visible. showAd checks that
 * ads are allowed, that the show interval has passed and that no other ad is showing, then either
 * shows the loaded ad or starts a preload. load fetches ads under the inherited lock and delivers
 * results through callbacks registered per unit.
 */
package app.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.manager.BaseAdLoader;
import ads.manager.FrequencyCappedLoader;
import ads.manager.LoadError;
import ads.manager.LoadResult;

import analytics.AdsManager;
import analytics.AdUnit;
import analytics.BytesConverter;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import scheduler.TaskScheduler;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import util2.Logger;

/**
 * The type parameters bind the base loader to this package's ad, request, listener, callback,
 * show-request and config types. lock, tag and the per-unit callback store are used here but not
 * declared here.
 */
public class InterstitialHandler
        extends FrequencyCappedLoader<InterstitialAd, InterstitialLoadRequest, InterstitialListener, InterstitialCallback, InterstitialShowRequest, InterstitialConfig> {

    /**
     * Created eagerly; getInstance returns this same object, so every caller shares one lock and
     * one set of per-unit callbacks.
     */
    public static final InterstitialHandler INSTANCE = new InterstitialHandler();

    public static synchronized InterstitialHandler getInstance() {
        return INSTANCE;
    }


    public void showDefault(Activity activity, String placement, InterstitialCallback callback) {
        showWithoutFallback(activity, placement, getConfig().isEnabled(), callback);
    }
    public void showWithoutFallback(Activity activity, String placement, boolean closeable, InterstitialCallback callback) {
        showWithFallback(activity, placement, closeable, false, callback);
    }
    /**
     * Unit choice: the primary if it is showable, otherwise the fallback if it is showable,
     * otherwise the primary again. A request built without a dialog has priority 0, so
     * checkAndShow passes it straight to showAd, which starts a preload and reports failure for a
     * unit that is not ready.
     */
    public void showWithFallback(Activity activity, String placement, boolean autoReloadEnabled, boolean closeable, InterstitialCallback callback) {
        if (isShowableAd(getConfig().getPrimaryAd())) {
            checkAndShow(activity, new InterstitialShowRequest(getConfig().getPrimaryAd(), placement, closeable, autoReloadEnabled), callback);
        } else if (isShowableAd(getConfig().getFallbackAd())) {
            checkAndShow(activity, new InterstitialShowRequest(getConfig().getFallbackAd(), placement, closeable, autoReloadEnabled), callback);
        } else {
            checkAndShow(activity, new InterstitialShowRequest(getConfig().getPrimaryAd(), placement, closeable, autoReloadEnabled), callback);
        }
    }
    /**
     * Uses the given unit directly and skips the primary/fallback choice.
     */
    public void showForUnit(Activity activity, AdUnit adUnit, String placement, Dialog dialog, long timeOutMillis, int priority, boolean closeable, InterstitialCallback callback) {
        checkAndShow(activity, new InterstitialShowRequest(adUnit, placement, dialog, timeOutMillis, priority, false, closeable), callback);
    }
    public void showWithDialogDefault(Activity activity, String placement, Dialog dialog, long timeOutMillis, int priority, boolean closeable, InterstitialCallback callback) {
        showWithDialog(activity, placement, dialog, timeOutMillis, priority, closeable, false, callback);
    }
    /**
     * Same unit choice as showWithFallback, but the request also carries a dialog, a timeout and a
     * priority, which checkAndShow uses to place the dialog before the ad or alongside it.
     */
    public void showWithDialog(Activity activity, String placement, Dialog dialog, long timeOutMillis, int priority, boolean autoReloadEnabled, boolean closeable, InterstitialCallback callback) {
        if (isShowableAd(getConfig().getPrimaryAd())) {
            checkAndShow(activity, new InterstitialShowRequest(getConfig().getPrimaryAd(), placement, dialog, timeOutMillis, priority, closeable, autoReloadEnabled), callback);
        } else if (isShowableAd(getConfig().getFallbackAd())) {
            checkAndShow(activity, new InterstitialShowRequest(getConfig().getFallbackAd(), placement, dialog, timeOutMillis, priority, closeable, autoReloadEnabled), callback);
        } else {
            checkAndShow(activity, new InterstitialShowRequest(getConfig().getPrimaryAd(), placement, dialog, timeOutMillis, priority, closeable, autoReloadEnabled), callback);
        }
    }
    public void checkAndShow(Activity activity, InterstitialShowRequest showRequest, InterstitialCallback callback) {
        // When ads are not allowed, only onVisibilityChanged(false) is sent, with no onFailed,
        // unlike the other early exits in this class.
        if (!AdsManager.getInstance().isAdsAllowed()) {
            if (callback != null) {
                callback.onVisibilityChanged(false);
            }
            return;
        }
        // Held weakly; dismissAndShow checks it again after the delay before it shows anything.
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        int priority = showRequest.getPriority();
        // Wrapper handed to showAd. It adds click and show tracking, shows the dialog on
        // visibility for priority 2, and passes every event on to the caller's callback when one
        // was given.
        InterstitialCallback callbackWrapper = new InterstitialCallback() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // Priority 2 with a dialog: when the ad becomes visible, the dialog is shown and
                // the caller's visibility event is held back until the timeout elapses. For
                // example, with the default 1000 ms timeout the caller hears visible one second
                // later. Events where visible is false, and events for other priorities, are
                // passed on at once.
                if (priority == 2 && showRequest.getDialog() != null && visible) {
                    showRequest.getDialog().show();
                    TaskScheduler.getInstance().schedule(() -> {
                        try {
                            Context ctx = showRequest.getDialog().getContext();
                            if (showRequest.getDialog().isShowing()) {
                                // A null or restricted context makes the dialog cancellable
                                // instead of dismissing it. An exception from the dialog is
                                // printed, and the caller's callback still runs afterwards.
                                if (ctx == null || ctx.isRestricted()) {
                                    showRequest.getDialog().setCancelable(true);
                                    showRequest.getDialog().setCanceledOnTouchOutside(true);
                                } else {
                                    showRequest.getDialog().dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (callback != null) {
                            callback.onVisibilityChanged(visible);
                        }
                    }, showRequest.getTimeoutMillis());
                } else if (callback != null) {
                    callback.onVisibilityChanged(visible);
                }
            }

            @Override
            public void onLoaded(LoadResult<InterstitialAd> interstitialAdLoadResult) {
                Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                if (callback != null) {
                    callback.onLoaded(interstitialAdLoadResult);
                }
            }

            @Override
            public void onFailed(LoadError interstitialAdLoadError) {
                if (callback != null) {
                    callback.onFailed(interstitialAdLoadError);
                }
            }

            @Override
            public void onAdClicked() {
                // Tracking uses the AdsManager context rather than the weakly held activity.
                trackClick(AdsManager.getInstance().getContext(), showRequest.getAdUnit(), showRequest.getPlacement());
                if (callback != null) {
                    callback.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                if (callback != null) {
                    callback.onAdClosed();
                }
            }

            @Override
            public void onAdImpression() {
                if (callback != null) {
                    callback.onAdImpression();
                }
            }

            @Override
            public void onAdShowed() {
                // Show tracking runs before the caller's onAdShowed.
                trackShow(AdsManager.getInstance().getContext(), showRequest.getAdUnit(), showRequest.getPlacement());
                if (callback != null) {
                    callback.onAdShowed();
                }
            }
        };
        // Priority 0 has no dialog step and goes straight to showAd.
        if (priority == 0) {
            BytesConverter.convert(new byte[]{}, new byte[]{});
            showAd(activityRef.get(), showRequest, callbackWrapper);
        } else if (priority == 1 && showRequest.getDialog() != null) {
            BytesConverter.convert(new byte[]{}, new byte[]{});
            // The interval check is given the configured show interval minus the dialog timeout,
            // for example 30000 − 1000 = 29000 ms, which allows for the delay the dialog adds
            // before showAd runs.
            if (hasIntervalElapsed(getConfig().getShowIntervalMillis() - showRequest.getTimeoutMillis())) {
                // Only a showable unit gets the dialog; otherwise showAd runs at once and handles
                // the not-ready case.
                if (isShowableAd(showRequest.getAdUnit())) {
                    showRequest.getDialog().show();
                    // After the dialog's timeout, dismissAndShow closes the dialog and then shows
                    // the ad.
                    TaskScheduler.getInstance().schedule(() -> dismissAndShow(showRequest, activityRef, activity, callbackWrapper, callback), showRequest.getTimeoutMillis());
                } else {
                    showAd(activityRef.get(), showRequest, callbackWrapper);
                }
            } else {
                // Interval not met: the caller gets a failure with a null error, then a visibility
                // change to false.
                if (callback != null) {
                    callback.onFailed(null);
                    callback.onVisibilityChanged(false);
                }
            }
        } else {
            // Both branches call showAd; for priority 2 the dialog is shown later by the wrapper's
            // onVisibilityChanged. Priority 1 without a dialog, and any other priority value, also
            // go straight to showAd.
            if (priority == 2 && showRequest.getDialog() != null) {
                BytesConverter.convert(new byte[]{}, new byte[]{});
                if (!isShowableAd(showRequest.getAdUnit())) {
                    showAd(activityRef.get(), showRequest, callbackWrapper);
                } else {
                    showAd(activityRef.get(), showRequest, callbackWrapper);
                }
            } else {
                showAd(activityRef.get(), showRequest, callbackWrapper);
            }

        }
    }

    /**
     * Runs on the scheduler after the dialog timeout and closes the dialog the same way as the
     * priority 2 path. It shows the ad only if the activity is still reachable; otherwise the
     * original callback, not the wrapper, gets a null failure and a visibility change to false.
     */
    private void dismissAndShow(InterstitialShowRequest showRequest, WeakReference<Activity> activityRef, Activity activity, InterstitialCallback callbackWrapper, InterstitialCallback callback) {
        try {
            Context ctx = showRequest.getDialog().getContext();
            if (showRequest.getDialog().isShowing()) {
                if (ctx == null || ctx.isRestricted()) {
                    showRequest.getDialog().setCancelable(true);
                    showRequest.getDialog().setCanceledOnTouchOutside(true);
                } else {
                    showRequest.getDialog().dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Show ad after the original timeout expires
        if (activityRef.get() != null) {
            showAd(activity, showRequest, callbackWrapper);
        } else {
            if (callback != null) {
                callback.onFailed(null);
                callback.onVisibilityChanged(false);
            }
        }
    }

    /**
     * True when at least one of the two configured units can be shown now.
     */
    public boolean isAvailable() {
        return isShowableAd(getConfig().getPrimaryAd()) || isShowableAd(getConfig().getFallbackAd());
    }
    /**
     * A unit left null counts as ready, and every configured unit must be showable. For example, a
     * showable primary with a null fallback gives true.
     */
    public boolean allReady() {
        return (getConfig().getPrimaryAd() == null || isShowableAd(getConfig().getPrimaryAd()))
                && (getConfig().getFallbackAd() == null || isShowableAd(getConfig().getFallbackAd()));
    }
    /**
     * Holds the inherited lock for the whole preload of both units, with no listener.
     */
    public void preload(Context context) {
        synchronized (lock) {
            preloadWithListener(context, null);
        }
    }

    public void preloadWithListener(Context context, InterstitialListener listener) {
        // With neither unit configured, the listener gets a null error at once and nothing is
        // requested.
        if (getConfig().getPrimaryAd() == null && getConfig().getFallbackAd() == null) {
            if (listener != null) {
                listener.onError(null);
            }
            return;
        }
        // Both units report to this one listener, so only the first outcome, success or error,
        // reaches the caller. For example, if the primary fails first, a later success of the
        // fallback is not passed on.
        InterstitialListener aggregating = new InterstitialListener() {
            private boolean completed = false;
            @Override
            public void onError(LoadError error) {
                if (completed) {
                    return;
                }
                completed = true;
                if(listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onLoaded(LoadResult<InterstitialAd> result) {
                if (completed) {
                    return;
                }
                completed = true;
                if(listener != null) {
                    listener.onLoaded(result);
                }
            }
        };

        // The primary is requested before the fallback, but whichever answers first decides the
        // result.
        if (getConfig().getPrimaryAd() != null) {
            requestAd(context, getConfig().getPrimaryAd(), aggregating);
        }
        if (getConfig().getFallbackAd() != null) {
            requestAd(context, getConfig().getFallbackAd(), aggregating);
        }
    }

    @Override
    public InterstitialLoadRequest createLoadRequest(AdUnit adUnit, boolean autoReloadEnabled) {
        return new InterstitialLoadRequest(adUnit, autoReloadEnabled);
    }

    @Override
    public void load(Context context, InterstitialLoadRequest request, @Nullable InterstitialListener listener) {
        // A null context, or ads being disallowed, ends with a null error and no request.
        if (!AdsManager.getInstance().isAdsAllowed() || context == null) {
            if (listener != null) {
                listener.onError(null);
            }
            return;
        }
        // Only the application context is kept, and only weakly, so a pending load does not hold
        // an activity.
        Reference<Context> contextRef = new WeakReference<>(context.getApplicationContext());
        if (contextRef.get() == null) {
            if (listener != null) {
                listener.onError(null);
            }
            return;
        }
        // In test mode the unit's own id is replaced, so the new id stays on that AdUnit object.
        if (AdsManager.getInstance().isTestMode()) {
            String id = BytesConverter.convert(new byte[]{}, new byte[]{});
            request.getAdUnit().setAdUnitId(id);
        }
        // Each load restamps the expiry: the config's getTimeout, normally 3,000,000 ms, or that
        // same value when there is no config.
        request.getAdUnit().setExpiryMillis(getConfig() == null ? 3000000L : getConfig().getTimeout());
        // An empty or unset id fails here, before the lock is taken.
        if (TextUtils.isEmpty(request.getAdUnit().getAdUnitId())) {
            if (listener != null) {
                listener.onError(null);
            }
            return;
        }
        // Under the lock, a request not yet marked loaded either returns an eligible cached ad or,
        // if the unit's load state is still 0 from an earlier start, stores the listener as the
        // pending callback and returns. A request already marked loaded skips both checks and
        // always starts a fresh load, which resets the state to 0.
        synchronized (lock) {
            if (!request.isLoaded()) {
                if (isEligibleToShow(request.getAdUnit())) {
                    Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                    if (listener != null) {
                        listener.onLoaded(new InterstitialAdWrapper(getLoadedAd(request.getAdUnit())));
                    }
                    return;
                }
                if (request.getAdUnit().getLoadState() == 0) {
                    Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                    if (listener != null) setPendingCallback(listener);
                    return;
                }
            }
            request.getAdUnit().setLoadState(0);
            request.setLoaded(false);
        }
        markLoading(request.getAdUnit());
        Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
        // The request carries only the configured HTTP timeout.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .setHttpTimeoutMillis(getConfig().getHttpTimeoutMillis())
                        .build();

        request.getAdUnit().setRequestTime(System.currentTimeMillis());
        // The per-unit callback is registered before InterstitialAd.load, so the SDK callback
        // below can find it under the same AdUnit.
        putCallback(request.getAdUnit(), createLoadCallback(contextRef.get(), request, listener));
        InterstitialAd.load(contextRef.get(),
                request.getAdUnit().getAdUnitId(),
                adRequest,
                new InterstitialAdLoadCallback() {
                    // The unit is captured once when this callback is created, so lookup and
                    // removal use the unit this load began with.
                    private AdUnit unit;
                    {
                        unit=request.getAdUnit();
                    }
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // On success, the per-unit callback sees the ad first. It is then removed
                        // so that a later load registers a fresh one, and deliverSuccess runs last
                        // with the wrapped ad.
                        if (getCallback(unit) != null) {
                            getCallback(unit).onAdLoaded(interstitialAd);
                        }
                        removeCallback(unit);
                        deliverSuccess(new InterstitialAdWrapper(interstitialAd));
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // On failure the order is the same: the per-unit callback, then its
                        // removal, then deliverFailure with the SDK error.
                        if(getCallback(unit) != null) {
                            getCallback(unit).onAdFailedToLoad(loadAdError);
                        }
                        removeCallback(unit);
                        deliverFailure(loadAdError);
                    }
                });
    }

    public void showAd(Activity activity, InterstitialShowRequest showRequest, InterstitialCallback callback) {
        if (!AdsManager.getInstance().isAdsAllowed()) {
            if (callback != null) {
                callback.onFailed(null);
                callback.onVisibilityChanged(false);
            }
            return;
        }
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        // Three conditions must hold: the show interval has elapsed, the activity is still
        // reachable and the unit is present. An interval not yet elapsed gets its own logged
        // branch; a cleared activity or a null unit falls to the last branch. Both report a null
        // failure and a visibility change to false.
        if (isIntervalElapsed() && activityRef.get() != null && showRequest.getAdUnit() != null) {
            // The show is recorded before the showing check, so a call rejected because another ad
            // is up is still recorded.
            recordRequest(activity, showRequest.getAdUnit(), showRequest.getPlacement());
            // adShowing is a static flag on BaseAdLoader, so an ad of any type that uses this flag
            // blocks this show.
            if (BaseAdLoader.adShowing) {
                Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                if (callback != null) {
                    callback.onFailed(null);
                    callback.onVisibilityChanged(false);
                }
                return; // don't show another while an ad is showing
            }
            InterstitialAd ad = getLoadedAd(showRequest.getAdUnit());
            if (ad != null && isShowableAd(showRequest.getAdUnit())) {
                Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                if (callback != null) {
                    // onLoaded is sent to the callback with the cached ad before the ad is shown.
                    callback.onLoaded(new InterstitialAdWrapper(ad));
                }
                // isCloseable is passed as the immersive mode flag.
                ad.setImmersiveMode(showRequest.isCloseable());
                // On dismiss, or on a failure to show, this callback detaches itself from the ad
                // and clears the pending callback. It then forwards every event to the delegate
                // built by createFullScreenCallback.
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    private FullScreenContentCallback delegate;
                    {
                        // The delegate is built when this callback is created, from the
                        // application context of the activity checked as non-null above.
                        delegate=createFullScreenCallback(activityRef.get().getApplicationContext(), showRequest, callback);
                    }
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (ad != null) {
                            ad.setFullScreenContentCallback(null);
                        }
                        setPendingCallback(null);
                        delegate.onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        if (ad != null) {
                            ad.setFullScreenContentCallback(null);
                        }
                        setPendingCallback(null);
                        delegate.onAdFailedToShowFullScreenContent(adError);
                    }

                    @Override
                    public void onAdClicked() {
                        delegate.onAdClicked();
                    }

                    @Override
                    public void onAdImpression() {
                        delegate.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        delegate.onAdShowedFullScreenContent();
                    }
                });
                ad.show(activityRef.get());
            } else {
                Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                // The ad is not loaded or not showable: this starts a preload of the unit and
                // reports failure now.
                preload(activityRef.get().getApplicationContext(), showRequest.getAdUnit());
                if (callback != null) {
                    callback.onFailed(null);
                    callback.onVisibilityChanged(false);
                }
            }

        } else if (!isIntervalElapsed()) {
            Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            if (callback != null) {
                callback.onFailed(null);
                callback.onVisibilityChanged(false);
            }
        } else {
            if (callback != null) {
                callback.onFailed(null);
                callback.onVisibilityChanged(false);
            }
        }
    }

    @Override
    public int getAdType() {
        return 2;
    }

    @Override
    public InterstitialConfig getConfig() {
        // Read from AdsManager on every call, so a config change there applies to the next show or
        // load.
        return AdsManager.getInstance().getInterstitialConfig();
    }

}
