/*
 * Loads and shows Google Mobile Ads rewarded interstitial ads through one shared instance,
 * building on the cache, callback and listener bookkeeping of AdManagerBase. A show request enters
 * at startRequest or loadAndShowAd. That path checks that ads are allowed, that the activity and
 * ad unit exist and that no other ad is on screen, then shows a cached ad through showAd, preloads
 * only, or loads and shows through loadThenShow. load marks the ad unit as loading, stores a load
 * callback keyed by the ad unit and hands the request to the SDK, whose result is routed back
 * through that stored callback. Refusals on the show path report onFailed(null) followed by
 * onVisibilityChanged(false) to the listener.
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
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.lang.ref.WeakReference;

import ads.manager.BaseAdLoader;
import ads.manager.LoadError;
import ads.manager.LoadResult;
import analytics.AdUnit;
import analytics.AdsManager;
import analytics.BytesConverter;
import util2.Logger;

/**
 * 전면 보상형(Rewarded Interstitial) 광고 로더 싱글톤.
 * 전면 보상형 광고는 화면 전체를 채우는 전면 광고이지만 보상형 동작(사용자가 끝까지 시청하면 보상)을 포함합니다.
 */
public class RewardedInterstitialLoader extends AdManagerBase<RewardedInterstitialAd, RewardedInterstitialCallbackAdapter, RewardedInterstitialListener> {
    /**
     * Eagerly created singleton; the lint suppression silences the static-field leak warning for
     * this instance.
     */
    @SuppressLint("StaticFieldLeak")
    public static final RewardedInterstitialLoader instance = new RewardedInterstitialLoader();

    public static RewardedInterstitialLoader getInstance() {
        return instance;
    }

    @Override
    public DefaultAdConfig getConfig() {
        return AdsManager.getInstance().getRewardedInterstitialConfig();
    }

    @Override
    public int getAdType() {
        return 6;
    }

    @Override
    public void startRequest(Activity activity, ShowRequest showRequest, RewardedInterstitialListener listener) {
        // Show requests always go through the full check, then show or load flow, never straight
        // to showAd.
        loadAndShowAd(activity, showRequest, listener);
    }

    @Override
    public void showLoadedAd(Activity activity, RewardedInterstitialAd ad, @NonNull ShowRequest showRequest, @Nullable RewardedInterstitialListener listener) {
        if (ad != null) {
            // The weak reference is made from the parameter just now, so get() returns null only
            // when activity was passed as null; then nothing is shown and the listener hears a
            // failure.
            if (new WeakReference<>(activity).get() == null) {
                if (listener != null) {
                    listener.onFailed(null);
                    listener.onVisibilityChanged(false);
                }
                return;
            }
            showAd(activity, ad, showRequest, listener);
        } else if (listener != null) {
            listener.onFailed(null);
            listener.onVisibilityChanged(false);
        }
    }

    /**
     * 요청된 광고를 화면에 노출합니다.
     * 광고가 캐시에 존재하고 적합하다면 즉시 사용하고, 그렇지 않다면 요청에 따라 새로 로드 후 노출하거나 미리 로드만 합니다.
     * @param activity      현재 Activity 컨텍스트
     * @param showRequest   광고 노출 요청 객체
     * @param listener      보상형 전면 광고 리스너
     */
    public void loadAndShowAd(Activity activity, ShowRequest showRequest, @Nullable RewardedInterstitialListener listener) {
        // 광고 허용 여부 확인
        if (!AdsManager.getInstance().isAdsAllowed()) {
            Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            if (listener != null) {
                listener.onFailed(null);
                listener.onVisibilityChanged(false);
            }
            return;
        }

        // 유효한 활동 참조 확인
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        if (activityRef.get() == null || showRequest.getAdUnit() == null) {
            Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            if (listener != null) {
                listener.onFailed(null);
                listener.onVisibilityChanged(false);
            }
            return;
        }

        // Recorded after the allow and validity checks but before the on-screen check, so a
        // request blocked because another ad is showing is still counted.
        recordRequest(AdsManager.getInstance().getContext(), showRequest.getAdUnit(), showRequest.getPlacement());

        // 광고 재생 가능 여부 확인
        if (BaseAdLoader.adShowing) {
            // adShowing is a static flag on BaseAdLoader, so a full-screen ad from any loader
            // sharing it blocks this one.
            Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            if (listener != null) {
                listener.onFailed(null);
                listener.onVisibilityChanged(false);
            }
            return;
        }

        // 캐시된 광고 확인
        RewardedInterstitialAd ad = getLoadedAd(showRequest.getAdUnit());

        // Cleared before either branch runs, so a pending request left from an earlier call does
        // not outlive this one.
        pendingRequest = null;

        // An existing ad object is used only when isShowableAd also accepts the unit; otherwise
        // the load branch runs even though an ad is cached.
        if (ad != null && isShowableAd(showRequest.getAdUnit())) {
            // 캐시된 적합한 광고 사용
            Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            ad.setImmersiveMode(showRequest.isImmersive());
            showAd(activity, ad, showRequest, listener);
        } else {
            // 새 광고 로드 필요
            Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));

            // Without show-on-load the ad is only preloaded for later, and this request still
            // reports failure because nothing is shown now.
            if (!showRequest.isShowOnLoad()) {
                // 백그라운드에서 광고 요청 (미리 로드)
                preload(activityRef.get().getApplicationContext(), showRequest.getAdUnit());
                if (listener != null) {
                    listener.onFailed(null);
                    listener.onVisibilityChanged(false);
                }
            } else {
                loadThenShow(activityRef.get(), showRequest, listener);
            }
        }
    }

    @Override
    public void load(Context context, AdLoadRequest loadRequest,  @Nullable RewardedInterstitialCallbackAdapter callback) {
        if (!AdsManager.getInstance().isAdsAllowed() || context == null) {
            // Unlike the show path, load refusals go to callback.onError(null) and no listener is
            // involved.
            if (callback != null) callback.onError(null);
            return;
        }

        if (AdsManager.getInstance().isTestMode()) {
            String value = BytesConverter.convert(new byte[]{}, new byte[]{});
            // The id is written onto the AdUnit object itself, not only onto this request, so it
            // stays on that object afterwards.
            loadRequest.getAdUnit().setAdUnitId(value);
        }

        WeakReference<Context> contextRef = new WeakReference<>(context.getApplicationContext());

        // The application context is held weakly; an empty ad unit id ends the load with
        // onError(null).
        if (contextRef.get() == null || TextUtils.isEmpty(loadRequest.getAdUnit().getAdUnitId())) {
            if (callback != null)
                callback.onError(null);
            return;
        }

        // With no config the expiry falls back to 3000000 ms, which is 50 minutes; otherwise the
        // config timeout is used as the expiry.
        loadRequest.getAdUnit().setExpiryMillis(getConfig() == null ? 3000000L : getConfig().getTimeout());

        // The lock makes the state checks and the switch to loading one step, so a second load
        // arriving mid-flight sees state 0 and waits instead of starting another SDK request.
        synchronized (lock) {
            // A request already marked loaded skips both shortcuts and forces a fresh load.
            if (!loadRequest.isLoaded()) {
                // 적합한 광고 확인
                if (isEligibleToShow(loadRequest.getAdUnit())) {
                    Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                    // An eligible cached ad goes to the callback at once, with no network request.
                    if (callback != null) callback.onLoaded(new RewardedInterstitialAdWrapper(getLoadedAd(loadRequest.getAdUnit())));
                    return;
                }

                // 이미 로딩 중인지 확인
                if (loadRequest.getAdUnit().getLoadState() == 0) {
                    Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                    // Load state 0 means a load is already in flight, so the callback is parked as
                    // the pending callback instead of a second request being made.
                    if (callback != null) setPendingCallback(callback);
                    return;
                }
            }

            // 로딩 상태로 전환
            loadRequest.getAdUnit().setLoadState(0);
            // From here the unit counts as loading until the SDK answers.
            loadRequest.setLoaded(false);
        }

        loading.put(loadRequest.getAdUnit(), false);
        markLoading(loadRequest.getAdUnit());

        Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));

        // The HTTP timeout comes from the config, or from the global settings value cast to int
        // when no config exists.
        AdRequest request = new AdRequest.Builder()
                .setHttpTimeoutMillis(getConfig() == null ? (int) AdsManager.getInstance().getSettings().getTimeoutMillis() : getConfig().getHttpTimeoutMillis())
                .build()
                ;

        Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
        loadRequest.getAdUnit().setRequestTime(System.currentTimeMillis());
        // Stored under the ad unit before the SDK call, so the SDK callback below can find it by
        // adUnit when the result arrives.
        putCallback(loadRequest.getAdUnit(), createLoadCallback(contextRef.get(), loadRequest, callback));

        RewardedInterstitialAd.load(contextRef.get(), loadRequest.getAdUnit().getAdUnitId(), request, new RewardedInterstitialAdLoadCallback() {

            // Captured at creation, so the lookup key stays fixed for this load.
            public AdUnit adUnit = loadRequest.getAdUnit();

            @Override
            public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
                BytesConverter.convert(new byte[]{}, new byte[]{});

                // The stored callback runs first, is then removed, and deliverSuccess then hands
                // out the wrapped ad; removal keeps a later result for this unit from reaching a
                // stale callback.
                if (getCallback(adUnit) != null)
                    getCallback(adUnit).onAdLoaded(ad);
                removeCallback(adUnit);
                deliverSuccess(new RewardedInterstitialAdWrapper(ad));
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                BytesConverter.convert(new byte[]{}, new byte[]{});

                if (getCallback(adUnit) != null)
                    getCallback(adUnit).onAdFailedToLoad(loadAdError);
                removeCallback(adUnit);
                // Failure follows the same order: stored callback, removal, then deliverFailure
                // with the SDK error.
                deliverFailure(loadAdError);
            }
        });
    }

    /**
     * 캐시나 네트워크에서 로드한 전면 보상 광고를 실제로 노출하고 보상 콜백을 처리합니다.
     */
    public final void showAd(Activity activity, RewardedInterstitialAd ad, ShowRequest showRequest, RewardedInterstitialListener listener) {
        WeakReference<Activity> activityRef = new WeakReference<>(activity);

        if (activityRef.get() == null || showRequest.getAdUnit() == null) {
            Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            if (listener != null) {
                listener.onFailed(null);
                listener.onVisibilityChanged(false);
            }
            return;
        }

        // onLoaded reaches the listener before the ad is actually shown.
        if (listener != null) listener.onLoaded(new RewardedInterstitialAdWrapper(ad));

        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            public AdUnit adUnit;
            public FullScreenContentCallback delegate;
            {
                this.adUnit = showRequest.getAdUnit();

                // The instance initializer builds the delegate once, from the application context,
                // and each event below forwards to it after local bookkeeping.
                this.delegate = createFullScreenCallback(activityRef.get().getApplicationContext(), showRequest, listener);
            }

            @Override
            public void onAdClicked() {
                RewardedInterstitialLoader.this.trackClick(AdsManager.getInstance().getContext(), showRequest.getAdUnit(), showRequest.getPlacement());

                this.delegate.onAdClicked();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (ad != null) {
                    // Detaching the callback and clearing the pending callback before notifying
                    // the delegate leaves no handler tied to this finished ad; the listener is
                    // removed last, after the delegate has run.
                    ad.setFullScreenContentCallback(null);
                }
                setPendingCallback(null);

                this.delegate.onAdDismissedFullScreenContent();

                removeListener(this.adUnit);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                if (ad != null) {
                    ad.setFullScreenContentCallback(null);
                }

                // Mirrors dismissal, so a failed show cleans up the same state as a finished one.
                setPendingCallback(null);

                this.delegate.onAdFailedToShowFullScreenContent(adError);

                removeListener(this.adUnit);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // The listener is registered only once the ad is on screen; the reward listener
                // looks it up by ad unit, so a reward reaches only a listener registered here and
                // not yet removed.
                putListener(showRequest.getAdUnit(), listener);

                trackShow(AdsManager.getInstance().getContext(), showRequest.getAdUnit(), showRequest.getPlacement());

                this.delegate.onAdShowedFullScreenContent();
            }

            @Override
            public void onAdImpression() {
                this.delegate.onAdImpression();
            }
        });

        OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
            public AdUnit adUnit;
            {
                this.adUnit = showRequest.getAdUnit();
            }
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                RewardedInterstitialLoader.this.trackReward(AdsManager.getInstance().getContext(), showRequest.getAdUnit(), showRequest.getPlacement());

                Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
                // A null lookup drops the reward silently, though trackReward above has already
                // run.
                if (getListener(adUnit) != null)
                    getListener(adUnit).onReward(rewardItem);
            }
        };

        // show takes the activity itself, while the delegate was built from its application
        // context.
        ad.show(activityRef.get(), rewardListener);
    }

    public void loadThenShow(Activity activity, ShowRequest showRequest, RewardedInterstitialListener listener) {
        WeakReference<Activity> activityRef = new WeakReference<>(activity);

        // showRequest is null-checked here, unlike in showAd and loadAndShowAd.
        if (showRequest == null || activityRef.get() == null) {
            if (listener != null) {
                listener.onFailed(null);
                listener.onVisibilityChanged(false);
            }
            return;
        }

        AdCallbackAdapter<RewardedInterstitialAd> showCallback = createShowCallback(activityRef.get(), showRequest, listener);

        RewardedInterstitialCallbackAdapter loadCallback = new RewardedInterstitialCallbackAdapter() {

            @Override
            public void onError(LoadError error) {
                BytesConverter.convert(new byte[]{}, new byte[]{});
                showCallback.onError(error);
                // The pending slot is cleared only while it still holds this adapter, so a newer
                // pending callback from another request is kept.
                if (getPendingCallback() == this) setPendingCallback(null);
            }

            @Override
            public void onLoaded(LoadResult<RewardedInterstitialAd> result) {
                BytesConverter.convert(new byte[]{}, new byte[]{});
                showCallback.onLoaded(result);
                if (getPendingCallback() == this) setPendingCallback(null);
            }
        };

        // Load state 0 means a load is in flight, so this adapter waits as the pending callback;
        // otherwise requestAd starts a load with it.
        if (showRequest.getAdUnit().getLoadState() == 0) {
            // 광고가 현재 로딩 중이므로 대기
            setPendingCallback(loadCallback);
        }else {
            requestAd(activityRef.get().getApplicationContext(), showRequest.getAdUnit(), loadCallback);
        }

    }
}
