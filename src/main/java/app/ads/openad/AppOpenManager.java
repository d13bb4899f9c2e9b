/*
 * Keeps a single manager that loads full-screen app-open ads and shows them when app lifecycle
 * events arrive, tracking the visible activity through weak references taken from activity
 * lifecycle callbacks. The app lifecycle listener drives the show path: onAppPause may put up a
 * loading dialog and schedules showRunnable, which goes through showAdIfAvailable, showAd and
 * showAdWithCallback to showAdInternal. showAdInternal checks a chain of gates, then shows a
 * cached ad or starts a preload. load() starts an AppOpenAd request and stores a per-unit callback
 * that the SDK callback looks up, forwards to and removes. The callbacks share the isLoading,
 * isShowingAd and inForeground flags and the two dialogs, and init must run first so the listeners
 * are registered and a default dialog callback exists.
 */
package app.ads.openad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.manager.BaseAdLoader;
import ads.manager.FrequencyCappedLoader;
import ads.manager.LoadError;
import ads.manager.LoadRequest;
import ads.manager.LoadResult;

import analytics.AdUnit;
import analytics.AdsManager;
import analytics.BytesConverter;

import app.lifecycle.ApplicationLifecycleListener;
import app.lifecycle.LifecycleApplication;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import scheduler.TaskScheduler;
import util2.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import openad.AppOpenConfig;

/**
 * Manage app open ads showing performance
 */
public class AppOpenManager extends FrequencyCappedLoader<AppOpenAd, LoadRequest, LoadCallback, ShowCallback, ShowRequest, AppOpenConfig> {
    /**
     * Rejects new shows in showAdInternal while true. It becomes true in the wrapper's onAdShowed,
     * not when a load starts, and is reset to false by visibility changes, load starts and several
     * failure paths.
     */
    private boolean isLoading = false;

    /**
     * Created eagerly when the class loads and returned by getInstance; the private constructor
     * prevents other instances.
     */
    @SuppressLint("StaticFieldLeak")
    private final static AppOpenManager instance = new AppOpenManager();

    /**
     * Updated on every started and resumed activity, and cleared only when that same activity is
     * destroyed. It is the target for showing ads and for the default dialogs, and may hold a
     * reference whose activity has already been collected.
     */
    private WeakReference<Activity> currentActivity = null;
    /**
     * Set on each activity creation and cleared when that activity is destroyed.
     */
    private WeakReference<Activity> createdActivity = null;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Atomic flag read by the scheduled runnables. onAppPause and the destruction of every
     * activity set it to false, and onAppDestroy sets it to true. showRunnable aborts while it is
     * true, and delayedShowRunnable proceeds only while it is true.
     */
    private AtomicBoolean inForeground = new AtomicBoolean(false);


    /**
     * Backoff state for delayedShowRunnable: a retry is allowed once now >= loadAttempts * 30000 +
     * loadTime. Starting from 1 and 0 the first retry is immediate. It then sets attempts to 2 and
     * loadTime to T, so the next retry waits until T + 60000, and the one after waits 90000 ms.
     */
    private int loadAttempts = 1;
    private long loadTime = 0;

    // Lifecycle & Dialog UI
    private Dialog loadingDialog = null;
    /**
     * Built by showShowingDialog and dismissed and nulled by hideShowingDialog; loadingDialog
     * follows the same pattern with the loading pair.
     */
    private Dialog showingDialog = null;
    /**
     * Set to true when onAppPause puts up the loading dialog. It picks the showRunnable delay and
     * tells the wrapper callback whether to swap or hide the dialogs; every failure path resets it
     * to false.
     */
    private boolean isShowingAd = false;


    /**
     * Only builds the activity callbacks; registerCallbacks attaches them to the application.
     */
    private AppOpenManager() {
        this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
                String message = BytesConverter.convert(new byte[]{}, new byte[]{}) + activity.getClass();
                // Kept in a weak reference so holding it does not keep a created activity alive.
                createdActivity = new WeakReference<>(activity);
            }


            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                String message = BytesConverter.convert(new byte[]{}, new byte[]{}) + activity.getClass();
                // Clears the field only on an identity match, so destroying a background activity
                // leaves the visible one tracked.
                if (currentActivity != null && currentActivity.get() == activity) {
                    currentActivity = null;
                }

                if (createdActivity != null && createdActivity.get() == activity) {
                    createdActivity = null;
                }

                // Once every activity is gone the session is over, so the foreground flag is
                // cleared and the retry backoff starts again from its first, immediate attempt.
                if (AdsManager.getInstance().getApplication().isAllActivityDestroyed()) {
                    inForeground.set(false);
                    loadAttempts = 1;
                    loadTime = 0;
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                String message = BytesConverter.convert(new byte[]{}, new byte[]{}) + activity.getClass();
                // Both onActivityStarted and onActivityResumed overwrite the reference, so it
                // follows the most recently shown activity.
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
            }


            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                String message = BytesConverter.convert(new byte[]{}, new byte[]{}) + activity.getClass();
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                String message = BytesConverter.convert(new byte[]{}, new byte[]{}) + activity.getClass();
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                String message = BytesConverter.convert(new byte[]{}, new byte[]{}) + activity.getClass();
            }
        };

    }

    /**
     * Runs after the placeholder wait for priority type 1. Note the argument order: callback
     * receives the wrapper from showAdWithCallback and finalCallback receives the caller's own
     * callback. If the activity has been collected, only the caller hears the failure.
     */
    private void dismissAndShow(ShowRequest showRequest, WeakReference<Activity> activity, ShowCallback callback, ShowCallback finalCallback) {

        try {
            Context dialogContext = showRequest.getDialog().getContext();
            if (showRequest.getDialog().isShowing()) {
                // The dialog is dismissed only when its context exists and is not restricted.
                // Otherwise it is made cancelable so the user can close it. Any exception from
                // these calls is printed and ignored so the show attempt below still runs.
                if (dialogContext != null && (!dialogContext.isRestricted())) {
                    showRequest.getDialog().dismiss();
                } else {
                    showRequest.getDialog().setCancelable(true);
                    showRequest.getDialog().setCanceledOnTouchOutside(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (activity.get() != null) {
            showAdInternal(activity.get(), showRequest, callback);
        } else if (finalCallback != null) {
            finalCallback.onFailed(null);
            finalCallback.onVisibilityChanged(false);
        }
    }


    /**
     * True only for a live current activity that is not the ad SDK's AdActivity, so an ad never
     * opens over another ad, and whose exact class is not in the configured exclusion list.
     * Subclasses of an excluded class are not matched unless they are listed too.
     */
    private boolean isCurrentActivityAllowed() {
        return currentActivity != null && currentActivity.get() != null && !(currentActivity.get() instanceof AdActivity) && !(getConfig().getExcludedActivities().contains(currentActivity.get().getClass()));
    }

    /**
     * Initialize open ad
     */

    public AppOpenManager init(LifecycleApplication app, @NonNull AdUnit adUnit) {
        // Resets loading and backoff state before wiring anything. The order is: attach listeners,
        // request the first ad with the application context, then install the default dialog
        // callback if none is configured.
        isLoading = false;
        // Reset loading state
        loadAttempts = 1;
        loadTime = 0;
        registerCallbacks(app);
        requestAd(app.getApplicationContext(), adUnit, null);
        initDialogs();
        return this;
    }

    /**
     * Register all activity callbacks and lifecycle listeners.
     */

    public AppOpenManager registerCallbacks(LifecycleApplication app) {
        // Unregistering first makes repeated calls idempotent instead of attaching the same
        // callbacks and listener twice.
        app.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        app.removeApplicationLifecycleListener(this.appLifecycleListener);

        // Register callback for app open ads show
        app.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        app.addApplicationLifecycleListener(this.appLifecycleListener);
        return this;
    }


    /**
     * Show app open ad and fetch one if not loaded
     */
    public void showAdIfAvailable(String screen, @Nullable ShowCallback showCb) {
        // The activity must pass isCurrentActivityAllowed. Otherwise any loading dialog is hidden,
        // isShowingAd is cleared and the caller gets onFailed(null) then
        // onVisibilityChanged(false), the same pair every rejection in this class sends.
        if (isCurrentActivityAllowed()) {
            showAd(currentActivity.get(), screen, showCb);
        } else {
            Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            if (getConfig().getDialogCallback() != null && currentActivity != null) {
                getConfig().getDialogCallback().hideLoadingDialog(currentActivity.get());
            }
            isShowingAd = false;
            if (showCb != null) {
                showCb.onFailed(null);
                showCb.onVisibilityChanged(false);
            }
        }
    }


    /**
     * just show ad without fetch
     *
     * @param activity
     * @param showRequest
     * @param callback
     */
    public void showAdInternal(Activity activity, ShowRequest showRequest, ShowCallback callback) {

        // The gates run in this order: ads allowed, activity present, show interval elapsed, ad
        // unit id present, not already showing from this manager, no ad showing globally. Each one
        // reports failure and stops.
        if (!AdsManager.getInstance().isAdsAllowed()) {
            if (callback != null) {
                callback.onFailed(null);
                callback.onVisibilityChanged(false);
            }
            return;
        }

        if (activity == null) {
            isLoading = false;
            Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            if (callback != null) {
                callback.onFailed(null);
                callback.onVisibilityChanged(false);
            }
            return;
        }

        if (!isIntervalElapsed()) {
            Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            if (callback != null) {
                callback.onFailed(null);
                callback.onVisibilityChanged(false);
            }
            return;
        }
        if (showRequest.getAdUnit() == null || TextUtils.isEmpty(showRequest.getAdUnit().getAdUnitId())) {
            isLoading = false;
            Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            if (callback != null) {
                callback.onFailed(null);
                callback.onVisibilityChanged(false);
            }
            return;
        }

        WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);

        // Check if ad is loading
        recordRequest(AdsManager.getInstance().getContext(), showRequest.getAdUnit(), showRequest.getPlacement());
        if (isLoading) {
            // The app open ad is loading.
            Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            if (callback != null) {
                callback.onFailed(null);
                callback.onVisibilityChanged(false);
            }
            return;
        }

        if (BaseAdLoader.adShowing) {
            Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            if (callback != null) {
                callback.onFailed(null);
                callback.onVisibilityChanged(false);
            }
            return;
        }

        // Try to preload the ad
        if (!showRequest.isPreloadSkipped()) {
            // Queues the next ad unless the request asked to skip preloading; loadAndShowAd maps
            // isShowImmediate to that flag.
            getConfig().preloadNext();
        }

        AppOpenAd ad = getLoadedAd(showRequest.getAdUnit());
        // Show app open ad if it is cached
        if (ad != null && isShowableAd(showRequest.getAdUnit())) {
            if (callback != null) {
                callback.onLoaded(new AppOpenAdResult(ad));
            }
            Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            ad.setImmersiveMode(showRequest.isCloseable());
            // The wrapper detaches itself from the ad and clears the pending callback on dismissal
            // or show failure before delegating, so a finished ad cannot fire callbacks again.
            // Other events pass straight through.
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                FullScreenContentCallback delegate;

                {
                    // Runs when the wrapper is constructed. The activity parameter is still
                    // strongly held by this method at that point, so the weak reference resolves.
                    delegate = createFullScreenCallback(activityWeakReference.get().getApplicationContext(), showRequest, callback);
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

            ad.show(activityWeakReference.get());

        } else {
            // Without a usable cached ad nothing is shown now; a preload is started for a later
            // attempt and the caller is told it failed.
            isLoading = false;
            Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            preload(activityWeakReference.get(), showRequest.getAdUnit());
            if (callback != null) {
                callback.onFailed(null);
                callback.onVisibilityChanged(false);
            }
        }
    }


    /**
     * Builds a request with a placeholder dialog, a timeout and a priority type, then uses the
     * same dispatch as every other show.
     */
    public void loadAndShowAd(Activity activity, AdUnit adUnit, String placement, Dialog placeholderLayout, long showTimeout, int type, boolean immersive, boolean isShowImmediate, ShowCallback waterFallCallback) {
        ShowRequest showRequest = new ShowRequest(adUnit, placement, placeholderLayout, showTimeout, type, false, immersive);
        showRequest.setPreloadSkipped(isShowImmediate);
        showAdWithCallback(activity, showRequest, waterFallCallback);
    }


    @Override
    public void load(Context context, LoadRequest loadRequest, @Nullable LoadCallback callback) {
        // Fails fast when ads are disallowed or no context is given, without touching any load
        // state.
        if (!AdsManager.getInstance().isAdsAllowed() || context == null) {
            if (callback != null) {
                callback.onError(null);
            }
            return;
        }

        if (AdsManager.getInstance().isTestMode()) {
            String testId = BytesConverter.convert(new byte[]{}, new byte[]{});
            // Test mode overwrites the unit's id before any request is made.
            loadRequest.getAdUnit().setAdUnitId(testId);
        }
        // Expiry comes from the config timeout, with the constant used only when no config is
        // available.
        loadRequest.getAdUnit().setExpiryMillis(getConfig() == null ? 14040000L : getConfig().getTimeout());
        // Only the application context is kept, and only weakly, so the pending load does not hold
        // an activity.
        WeakReference<Context> weakReference = new WeakReference<>(context.getApplicationContext());

        ////Check if your ad units are null and/or empty
        if (weakReference.get() == null || TextUtils.isEmpty(loadRequest.getAdUnit().getAdUnitId())) {
            Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            if (callback != null) {
                callback.onError(null);
            }
            return;
        }

        // A load is decided under the shared lock. Unless the request is already marked loaded, an
        // eligible cached ad is returned at once. A unit already in state 0 has a load in flight,
        // so the callback is parked with setPendingCallback instead of starting a second request;
        // with a null callback nothing is parked. In every other case the unit is set to state 0
        // and a real load follows.
        synchronized (lock) {
            if (!loadRequest.isLoaded()) {
                // Ads are eligible for show
                if (isEligibleToShow(loadRequest.getAdUnit())) {
                    Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                    if (callback != null) {
                        callback.onLoaded(new AppOpenAdResult(getLoadedAd(loadRequest.getAdUnit())));
                    }
                    return;
                }

                if (loadRequest.getAdUnit().getLoadState() == 0) {
                    Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                    if (callback != null) setPendingCallback(callback);
                    return;
                }
            }

            // Ads are not ready, mark as pending
            loadRequest.getAdUnit().setLoadState(0);
            // Mark as not in flight, to force it to load below
            loadRequest.setLoaded(false);
        }
        // Clears the show flag and marks the unit as loading before the request goes out.
        isLoading = false;
        markLoading(loadRequest.getAdUnit());

        Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));

        // The HTTP timeout comes from the config. The request time stamped next is what
        // delayedShowRunnable later uses to compute the remaining ad lifetime.
        AdRequest adRequest = new AdRequest.Builder().setHttpTimeoutMillis(getConfig().getHttpTimeoutMillis()).build();
        loadRequest.getAdUnit().setRequestTime(System.currentTimeMillis());
        // The per-unit callback is stored before loading. The SDK callback below looks it up by
        // the unit captured at construction, forwards the result to it, removes it, and then hands
        // the result to deliverSuccess or deliverFailure.
        putCallback(loadRequest.getAdUnit(), createLoadCallback(weakReference.get(), loadRequest, callback));

        AppOpenAd.load(weakReference.get().getApplicationContext(), loadRequest.getAdUnit().getAdUnitId().trim(), adRequest, new AppOpenAd.AppOpenAdLoadCallback() {
            AdUnit adUnit;


            {
                adUnit = loadRequest.getAdUnit();
            }


            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                AdLoadCallback load = getCallback(adUnit);
                if (getCallback(adUnit) != null) {
                    load.onAdLoaded(ad);
                }
                removeCallback(adUnit);
                deliverSuccess(new AppOpenAdResult(ad));
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                AdLoadCallback load = getCallback(adUnit);
                if (getCallback(adUnit) != null) {
                    load.onAdFailedToLoad(loadAdError);
                }
                removeCallback(adUnit);
                deliverFailure(loadAdError);
            }
        });
    }


    /**
     * Wraps the caller's callback so dialogs, tracking and the isLoading flag are managed in one
     * place, then dispatches on the request's priority type.
     */
    public void showAdWithCallback(Activity activity, @NonNull ShowRequest showRequest, ShowCallback callback) {
        int type = showRequest.getPriority();
        WeakReference<Activity> weakReference = new WeakReference<>(activity);
        ShowCallback finalCallback = new ShowCallback() {

            // Used for priority type 2 after the timeout. It closes the placeholder dialog the
            // same guarded way as dismissAndShow, resets isLoading and then forwards the
            // visibility change.
            private final void dismissAndNotify(ShowRequest showRequest, ShowCallback callback, boolean show) {
                try {
                    Context dialogContext = showRequest.getDialog().getContext();
                    if (showRequest.getDialog().isShowing()) {
                        if (dialogContext != null && (!dialogContext.isRestricted())) {
                            showRequest.getDialog().dismiss();
                        } else {
                            showRequest.getDialog().setCancelable(true);
                            showRequest.getDialog().setCanceledOnTouchOutside(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isLoading = false;
                if (callback != null) {
                    callback.onVisibilityChanged(show);
                }
            }

            @Override
            public void onVisibilityChanged(boolean isShow) {
                // Dialogs are hidden only when this manager put them up (isShowingAd), and errors
                // from hiding are printed and ignored.
                if (getConfig().getDialogCallback() != null && currentActivity != null) {
                    if (isShowingAd) {
                        try {
                            getConfig().getDialogCallback().hideLoadingDialog(currentActivity.get());
                            getConfig().getDialogCallback().hideShowingDialog(currentActivity.get());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                isShowingAd = false;
                // For type 2 with a dialog, a "shown" change reaches the caller only after the
                // request timeout, when the placeholder is closed. Every other change resets
                // isLoading and is forwarded at once.
                if (type == 2 && showRequest.getDialog() != null && isShow) {
                    TaskScheduler.getInstance().schedule(() -> dismissAndNotify(showRequest, callback, isShow), showRequest.getTimeoutMillis());
                } else {
                    isLoading = false;
                    if (callback != null) {
                        callback.onVisibilityChanged(isShow);
                    }
                }
            }

            @Override
            public void onLoaded(LoadResult result) {
                // When the ad is loaded, the loading dialog is swapped for the showing dialog if
                // this manager opened it; onDialogShown then closes the loading one.
                if (getConfig().getDialogCallback() != null && currentActivity != null) {
                    if (isShowingAd) {
                        getConfig().getDialogCallback().showShowingDialog(currentActivity.get());
                    }
                }
                if (callback != null) {
                    callback.onLoaded(result);
                }
            }

            @Override
            public void onFailed(LoadError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }

            @Override
            public void onAdClicked() {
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
                // Marks an ad as on screen so showAdInternal and onAppPause refuse further shows
                // until the next visibility change.
                isLoading = true;
                trackShow(AdsManager.getInstance().getContext(), showRequest.getAdUnit(), showRequest.getPlacement());
                if (callback != null) {
                    callback.onAdShowed();
                }
            }

        };
        // Type 0, type 2 and any request without a dialog go straight to showAdInternal. Type 2
        // takes the same call in both branches.
        if (type == 0) {
            showAdInternal(weakReference.get(), showRequest, finalCallback);
        } else if (type == 1 && showRequest.getDialog() != null) {
            // The interval is shortened by the placeholder timeout. For example, a 60000 ms
            // interval and a 2000 ms timeout are checked as 58000 ms, because the ad shows only
            // after the timeout.
            if (!hasIntervalElapsed(getConfig().getShowIntervalMillis() - showRequest.getTimeoutMillis())) {
                if (getConfig().getDialogCallback() != null && currentActivity != null) {
                    try {
                        getConfig().getDialogCallback().hideLoadingDialog(currentActivity.get());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                isShowingAd = false;
                if (callback != null) {
                    callback.onFailed(null);
                    callback.onVisibilityChanged(false);
                }
                return;
            }
            // With an ad ready, the placeholder is shown (if it is not already visible) and the
            // real show is deferred by the timeout. Without one, showAdInternal runs now and will
            // fail and preload.
            if (isShowableAd(showRequest.getAdUnit())) {
                if (!showRequest.getDialog().isShowing()) {
                    showRequest.getDialog().show();
                }
                TaskScheduler.getInstance().schedule(() -> dismissAndShow(showRequest, weakReference, finalCallback, callback), showRequest.getTimeoutMillis());
            } else {
                showAdInternal(weakReference.get(), showRequest, finalCallback);
            }
        } else if (type == 2 && showRequest.getDialog() != null) {
            if (isShowableAd(showRequest.getAdUnit())) {
                showAdInternal(weakReference.get(), showRequest, finalCallback);
            } else {
                showAdInternal(weakReference.get(), showRequest, finalCallback);
            }
        } else {
            showAdInternal(weakReference.get(), showRequest, finalCallback);
        }
    }

    /**
     * Installs a default dialog callback only when none is configured, so a configured one always
     * takes precedence. Its dialogs are built on currentActivity; the activity argument is only
     * checked for being destroyed or finishing.
     */
    private void initDialogs() {
        if (getConfig().getDialogCallback() == null) {
            getConfig().setDialogCallback(new DialogCallback() {

                // When the showing dialog appears, a still-visible loading dialog is hidden so the
                // two never stack.
                private void onDialogShown(DialogInterface dialogInterface) {
                    if (currentActivity != null && loadingDialog != null && loadingDialog.isShowing()) {
                        getConfig().getDialogCallback().hideLoadingDialog(currentActivity.get());
                        return;
                    }
                }

                @Override
                public void hideShowingDialog(Activity activity) {
                    // The dialog is made cancelable first, so the user can close it if the guarded
                    // dismiss is skipped or throws. The reference is cleared in every case.
                    if (showingDialog != null) {
                        showingDialog.setCancelable(true);
                        showingDialog.setCanceledOnTouchOutside(true);
                        try {
                            Context dialogContext = showingDialog.getContext();
                            if (dialogContext != null && (!dialogContext.isRestricted())) {
                                if (showingDialog.isShowing()) {
                                    showingDialog.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showingDialog = null;
                    }
                }

                @Override
                public void showShowingDialog(Activity activity) {
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }


                    // A layout id of -1 means no showing layout is configured, so no dialog is
                    // created.
                    if (getConfig().getShowingLayoutId() == -1) {
                        return;
                    }

                    showingDialog = new Dialog(currentActivity.get(), getConfig().getDialogThemeId()) {
                        @Override
                        protected void onCreate(Bundle savedInstanceState) {
                            // A theme id of -1 means no theme was given, so the window is styled
                            // here: no title, full screen, immersive system UI and a transparent
                            // status bar. requestWindowFeature must come before setContentView.
                            if (getConfig().getDialogThemeId() == -1) {
                                Window window = getWindow();
                                if (window != null) {
                                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    WindowManager.LayoutParams params = window.getAttributes();
                                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                                    params.gravity = Gravity.CENTER;
                                    window.setAttributes(params);
                                    window.setGravity(Gravity.CENTER);
                                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        window.setDecorFitsSystemWindows(true);
                                    }
                                    window.setStatusBarColor(Color.TRANSPARENT);
                                }
                            }
                            super.onCreate(savedInstanceState);
                            // Made non-cancelable so the user cannot close it while the ad is
                            // pending; only hideShowingDialog reverses this.
                            setContentView(getConfig().getShowingLayoutId());
                            setCanceledOnTouchOutside(false);
                            setCancelable(false);
                        }
                    };
                    showingDialog.setOnShowListener(dialogInterface -> onDialogShown(dialogInterface));
                    showingDialog.show();
                }

                @Override
                public void hideLoadingDialog(Activity activity) {
                    // Mirrors hideShowingDialog for the loading dialog: it is made cancelable,
                    // dismissed only with a usable context, then the reference is dropped.
                    if (loadingDialog != null) {
                        loadingDialog.setCancelable(true);
                        loadingDialog.setCanceledOnTouchOutside(true);
                        try {
                            Context dialogContext = loadingDialog.getContext();
                            if (dialogContext != null && (!dialogContext.isRestricted())) {
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        loadingDialog = null;
                    }
                }

                @Override
                public void showLoadingDialog(Activity activity) {
                    if (activity.isDestroyed() || activity.isFinishing()) {
                        return;
                    }


                    // Without a configured loading layout the call does nothing, so
                    // hideLoadingDialog later finds no dialog.
                    if (getConfig().getLoadingLayoutId() == -1) {
                        return;
                    }

                    loadingDialog = new Dialog(currentActivity.get(), getConfig().getDialogThemeId()) {
                        @Override
                        protected void onCreate(Bundle savedInstanceState) {
                            if (getConfig().getDialogThemeId() == -1) {
                                Window window = getWindow();
                                if (window != null) {
                                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    WindowManager.LayoutParams params = window.getAttributes();
                                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                                    params.gravity = Gravity.CENTER;
                                    window.setAttributes(params);
                                    window.setGravity(Gravity.CENTER);
                                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        window.setDecorFitsSystemWindows(true);
                                    }
                                    window.setStatusBarColor(Color.TRANSPARENT);
                                }
                            }
                            super.onCreate(savedInstanceState);

                            setContentView(getConfig().getLoadingLayoutId());
                            setCanceledOnTouchOutside(false);
                            setCancelable(false);
                        }
                    };
                    loadingDialog.show();
                }
            });
        }
    }


    /**
     * Scheduled by onAppPause. It aborts, hiding the loading dialog, when inForeground is true or
     * the config is not ready. Otherwise it runs the normal show path with the configured
     * placement and callback.
     */
    private final Runnable showRunnable = new Runnable() {

        @Override
        public void run() {
            if (inForeground.get()) {
                if (getConfig().getDialogCallback() != null && currentActivity != null) {
                    getConfig().getDialogCallback().hideLoadingDialog(currentActivity.get());
                }
                isShowingAd = false;
                return;
            }
            Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));

            if (!getConfig().isReady()) {
                Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                if (getConfig().getDialogCallback() != null && currentActivity != null) {
                    getConfig().getDialogCallback().hideLoadingDialog(currentActivity.get());
                }
                isShowingAd = false;
                return;
            }

            showAdIfAvailable(getConfig().getPlacement(), getConfig().getShowCallback());

        }
    };
    /**
     * Reloads the configured unit unless it is already in state 0 (load pending).
     * delayedShowRunnable schedules it at the ad's expiry, and onAppPause cancels it.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (getConfig().getAdUnit().getLoadState() != 0) {
                markLoading(getConfig().getAdUnit());
                requestLoad(AdsManager.getInstance().getApplication(), getConfig().getAdUnit(), null);
            }
        }
    };
    /**
     * Runs 200 ms after onAppDestroy. It does nothing once every activity is destroyed, while
     * inForeground is false, or while the unit is missing or pending.
     */
    private final Runnable delayedShowRunnable = new Runnable() {

        @Override
        public void run() {
            if (AdsManager.getInstance().getApplication().isAllActivityDestroyed()) {
                Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                return;
            }
            try {
                if (!inForeground.get()) {
                    return;
                }
                if (getConfig().getAdUnit() == null || getConfig().getAdUnit().getLoadState() == 0) {
                    return;
                }
                // State 2 triggers a retry gated by the loadAttempts and loadTime backoff; each
                // retry stretches the next wait by another 30000 ms.
                if (getConfig().getAdUnit().getLoadState() == 2) {
                    Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                    if (System.currentTimeMillis() - (loadAttempts * 30000L + loadTime) >= 0) {
                        markLoading(getConfig().getAdUnit());
                        loadAttempts++;
                        loadTime = System.currentTimeMillis();
                        requestAd(AdsManager.getInstance().getApplication(), getConfig().getAdUnit(), null);
                    }
                } else {
                    // Remaining lifetime = timeout minus time since the request. For example, a
                    // 3600000 ms timeout and a request 600000 ms ago schedule the refresh in
                    // 3000000 ms. A value above the timeout (request time in the future) or at or
                    // below zero falls back to the full timeout.
                    long expiryTime = getConfig().getTimeout() - (System.currentTimeMillis() - getConfig().getAdUnit().getRequestTime());
                    if (expiryTime > getConfig().getTimeout() || expiryTime <= 0) {
                        expiryTime = getConfig().getTimeout();
                    }
                    TaskScheduler.getInstance().schedule(refreshRunnable, expiryTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Each event is first forwarded to the configured lifecycle listener when one is set, then
     * handled here.
     */
    private ApplicationLifecycleListener appLifecycleListener = new ApplicationLifecycleListener() {

        @Override
        public void onAppCreate() {
            if (getConfig().getLifecycleListener() != null) {
                getConfig().getLifecycleListener().onAppCreate();
            }
        }

        @Override
        public void onAppStart() {
            if (getConfig().getLifecycleListener() != null) {
                getConfig().getLifecycleListener().onAppStart();
            }
            // Pending shows from an earlier event are cancelled before trying to show a ready ad
            // immediately.
            TaskScheduler.getInstance().cancel(showRunnable);
            TaskScheduler.getInstance().cancel(delayedShowRunnable);
            tryShowAd();
        }

        @Override
        public void onAppResume() {
            if (getConfig().getLifecycleListener() != null) {
                getConfig().getLifecycleListener().onAppResume();
            }
        }

        @Override
        public void onAppPause() {
            // The expiry refresh is cancelled on every pause, even if the rest of the handler
            // returns early.
            TaskScheduler.getInstance().cancel(refreshRunnable);

            if (getConfig().getLifecycleListener() != null) {
                getConfig().getLifecycleListener().onAppPause();
            }

            // Only the first pause after inForeground was set to true runs the show logic;
            // repeated pauses return here.
            if (!inForeground.get()) {
                Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                return;
            }

            inForeground.set(false);

            TaskScheduler.getInstance().cancel(delayedShowRunnable);
            TaskScheduler.getInstance().cancel(showRunnable);
            Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));

            if (!getConfig().isReady()) {
                Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                return;
            }

            // Skips when an ad from this manager is already on screen (set in onAdShowed).
            if (isLoading()) {
                Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                return;
            }

            // The minimum interval is taken off because showRunnable may wait that long before
            // showing. For example, 60000 and 1000 are checked as 59000. Failure goes to the
            // configured show callback.
            if (!hasIntervalElapsed(getConfig().getShowIntervalMillis() - getConfig().getMinIntervalMillis())) {
                if (getConfig().getShowCallback() != null) {
                    getConfig().getShowCallback().onFailed(null);
                    getConfig().getShowCallback().onVisibilityChanged(false);
                }
                return;
            }

            String activityMessage = BytesConverter.convert(new byte[]{}, new byte[]{}) + currentActivity;
            // For an allowed activity, a missing ad is preloaded, the next one is queued, and the
            // loading dialog is shown unless an ad is already showing globally.
            if (isCurrentActivityAllowed()) {
                BytesConverter.convert(new byte[]{}, new byte[]{});
                if (!isShowableAd(getConfig().getAdUnit())) {
                    BytesConverter.convert(new byte[]{}, new byte[]{});
                    preload(currentActivity.get(), getConfig().getAdUnit());
                }
                getConfig().preloadNext();
                BytesConverter.convert(new byte[]{}, new byte[]{});
                if (getConfig().getDialogCallback() != null && !BaseAdLoader.adShowing) {
                    isShowingAd = true;
                    getConfig().getDialogCallback().showLoadingDialog(currentActivity.get());
                }
            }
            String showingMessage = BytesConverter.convert(new byte[]{}, new byte[]{}) + isShowingAd;
            // Waits the minimum interval when the loading dialog is up, otherwise 100 ms. It is
            // scheduled even for a disallowed activity, where showRunnable's call then fails and
            // clears the state.
            TaskScheduler.getInstance().schedule(showRunnable, isShowingAd ? getConfig().getMinIntervalMillis() : 100);

        }

        @Override
        public void onAppStop() {
            if (getConfig().getLifecycleListener() != null) {
                getConfig().getLifecycleListener().onAppStop();
            }
        }

        @Override
        public void onAppDestroy() {
            // Setting the flag here makes showRunnable abort and lets delayedShowRunnable proceed;
            // both are rescheduled cleanly below.
            inForeground.set(true);
            if (getConfig().getLifecycleListener() != null) {
                getConfig().getLifecycleListener().onAppDestroy();
            }

            TaskScheduler.getInstance().cancel(showRunnable);
            TaskScheduler.getInstance().cancel(delayedShowRunnable);
            TaskScheduler.getInstance().schedule(delayedShowRunnable, 200);
        }
    };


    /**
     * Shows only when a loaded ad already exists for the configured unit; unlike the pause path,
     * it never starts a load.
     */
    public void tryShowAd() {
        Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
        if (getLoadedAd(getConfig().getAdUnit()) == null) {
            return;
        }

        showAdIfAvailable(getConfig().getPlacement(), getConfig().getShowCallback());
    }

    public final static AppOpenManager getInstance() {
        return instance;
    }

    /**
     * Read from AdsManager on every call, so a replaced config takes effect immediately with no
     * copy kept here.
     */
    @Override
    public AppOpenConfig getConfig() {
        return AdsManager.getInstance().getOpenAdConfig();
    }

    public boolean isLoading() {
        return this.isLoading;
    }

    @Override
    public LoadRequest createLoadRequest(@NonNull AdUnit adUnit, boolean isPreload) {
        return new LoadRequest(adUnit, isPreload);
    }

    @Override
    public int getAdType() {
        return 1;
    }

    public void showAd(Activity activity, String adLocation, @Nullable ShowCallback callback) {
        showAdOrFetch(activity, adLocation, false, callback);
    }

    /**
     * showAd and showAdOrFetch both end here with the configured unit. The built request has no
     * dialog and a zero timeout, so showAdWithCallback always takes its direct showAdInternal
     * path.
     */
    public void showAdOrFetch(Activity activity, String adLocation, boolean preloadSkipped, @Nullable ShowCallback callback) {
        loadAndShowWithConfig(activity, getConfig().getAdUnit(), adLocation, preloadSkipped, callback);
    }

    public void loadAndShowWithConfig(Activity activity, AdUnit adUnit, String adLocation, boolean preloadSkipped, @Nullable ShowCallback callback) {
        showAdWithCallback(activity, new ShowRequest(adUnit, adLocation, null, 0, preloadSkipped, getConfig().isImmersiveMode()), callback);
    }

}
