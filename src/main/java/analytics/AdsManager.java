/*
 * Coordinates ad SDK startup through one shared instance. initWithCallback marks the request, and
 * configure stores the application and config, registers the preload lifecycle listener and starts
 * sampling and remote-timeout work in the background. If the SDK is not yet initialised,
 * startConfigLoad runs loadIfNeeded off the main thread; loadAdsInternal then calls initSdk, whose
 * result reaches onInitComplete on the main thread. requestConsent runs the consent update before
 * loading, and runAdLoop cancels existing ad units, preloads interstitials and schedules a flow
 * whose finish preloads the other formats. getSettings throws until configure has stored a config.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.manager.LoadError;
import ads.manager.LoadResult;

import app.ads.interstitial.InterstitialConfig;
import app.ads.interstitial.InterstitialHandler;
import app.ads.interstitial.InterstitialListener;
import app.ads.nativead.LoaderConfig;
import app.ads.nativead.NativeAdLoader;
import app.ads.nativead.NativeAdOptionsHolder;
import openad.AppOpenConfig;
import app.ads.openad.AppOpenManager;
import ads.rewarded.AdConfigBuilder;
import ads.rewarded.DefaultAdConfig;
import ads.rewarded.RewardedAdManager;
import ads.rewarded.RewardedInterstitialLoader;
import display.BannerHelper;
import app.banner.BannerManager;
import app.lifecycle.LifecycleApplication;

import app.ads.banner.AdLoadRequest;
import app.ads.banner.BannerAdManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import flow.AnalyticsConfig;
import flow.RemoteFlowHelper;

import callbacks.AdsCallback;
import callbacks.FlowCallback;
import callbacks.FlowHandler;

import schedule.ScheduleHelper;

import scheduler.TaskScheduler;

import util2.CountryDetector;
import util2.Logger;
import util2.PreferenceUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reached through the static instance; its flags are atomics so the background and main-thread
 * paths can flip them without extra locking.
 */
public class AdsManager {

    public static final AdsManager instance = new AdsManager();

    public final String tag = AdsManager.class.getSimpleName();

    // ── State flags ──────────────────────────────────────────────────────────
    public final AtomicBoolean sdkInitialized = new AtomicBoolean(false);
    /**
     * Guards the call to PreloadActivity.toPreload so it is posted at most once for this instance.
     */
    public AtomicBoolean preloadStarted = new AtomicBoolean(false);
    public LifecycleApplication application = null;
    public AdsConfig config = null;
    public AdsCallback listener = null;
    /**
     * Starts true, so isSampleEnabled reports true until the background applySampling has stored
     * its result.
     */
    public AtomicBoolean sampleEnabled = new AtomicBoolean(true);
    /**
     * Set by initWithCallback; loadAdsInternal reads it to choose which thread runs initSdk.
     */
    public AtomicBoolean requested = new AtomicBoolean(false);
    /**
     * getAndSet on this flag keeps the PreloadActivityCallbacks registration to a single call.
     */
    public AtomicBoolean lifecycleListenerAdded = new AtomicBoolean(false);

    public static AdsManager getInstance() {
        return instance;
    }

    /**
     * Logs and throws NullPointerException when configure has not run, so every accessor built on
     * getSettings fails fast instead of reading a null config.
     */
    public final void ensureConfigured() {
        if (config == null) {
            Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            throw new NullPointerException();
        }
    }

    public final boolean isRequested() {
        return requested.get();
    }

    public boolean isAdsAllowed() {
        // A missing framework listener counts as allowed; otherwise the listener decides. This
        // goes through getSettings, so it throws before configure.
        return getSettings().getFrameworkListener() == null || getSettings().getFrameworkListener().isAllowed();
    }

    /**
     * Wraps the listener so the load result is delivered on the main thread, directly when already
     * there and posted otherwise.
     */
    private void loadThenNotify(LifecycleApplication application, AdsCallback listener) {
        loadIfNeeded(application, result -> {
            if (TaskScheduler.getInstance().isMainThread()) {
                if (listener != null) listener.onResult(result);
            } else {
                TaskScheduler.getInstance().runOnMainThread(() -> {
                    if (listener != null) listener.onResult(result);
                });
            }
        });
    }

    // ── SDK initialisation ───────────────────────────────────────────────────
    public final void initSdk(LifecycleApplication application, Activity activity, @Nullable AdsCallback listener) {
        // When ads are disallowed, it reports a failed InitResult and skips both SDK
        // initialisation and the preload step.
        if (!isAdsAllowed()) {
            if (listener != null) listener.onResult(new InitResult(false, application.isOnMainProcess(), null));
            return;
        }

        Logger.debug(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));

        // getAndSet lets only the first call start initialisation; later calls send no InitResult
        // from here and only take part in the preload step below.
        if (!sdkInitialized.getAndSet(true)) {
            // Only the main process initialises the SDK; any other process gets InitResult(false,
            // false, null) at once.
            if (application.isOnMainProcess()) {
                // The child-directed request configuration is set before initialize is called, so
                // the SDK has it from the start.
                if (isUnderAgeTagged()) applyRequestConfiguration();
                MobileAds.initialize(application.getApplicationContext(), status -> onSdkInitialized(listener, status));
            } else {
                if (listener != null) listener.onResult(new InitResult(false, false, null));
            }
        }

        // A PreloadActivity gets toPreload posted to the main thread once, whether or not this
        // call started the SDK.
        if (activity != null && activity instanceof PreloadActivity) {
            if (!preloadStarted.getAndSet(true)) {
                TaskScheduler.getInstance().runOnMainThread(
                        () -> ((PreloadActivity) activity).toPreload());
            }
        }
    }

    /**
     * Reached from the SDK's initialisation callback and reports success together with the adapter
     * status.
     */
    private void onSdkInitialized(@Nullable AdsCallback listener, InitializationStatus status) {
        if (listener != null) listener.onResult(new InitResult(true, true, status));
    }

    /**
     * Replaces the global request configuration with child-directed treatment on and a maximum
     * content rating taken from a converted string.
     */
    public final void applyRequestConfiguration() {
        RequestConfiguration config = new RequestConfiguration.Builder()
                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).setMaxAdContentRating(BytesConverter.convert(new byte[]{}, new byte[]{})).build();
        MobileAds.setRequestConfiguration(config);
    }

    public final void startSampling(LifecycleApplication application) {
        // The work runs in the background because it reads and writes preferences.
        TaskScheduler.getInstance().runInBackground(() -> applySampling(application));
    }

    private void applySampling(LifecycleApplication application) {
        // The app version is part of the key, so each version keeps its own stored rate and draw,
        // and a new version starts with a fresh draw.
        String rateKey = getSettings().getSampleKey() + BytesConverter.convert(new byte[]{}, new byte[]{}) + getAppVersion(application);
        String flagKey = rateKey + BytesConverter.convert(new byte[]{}, new byte[]{});

        // A stored random draw per app version decides whether this install is inside the sample
        if (getSettings().getSampleRate() < 1.0) {
            // Falls back to the configured rate when no remote rate has been stored yet.
            float storedRate = PreferenceUtils.getFloatPref(application, rateKey, getSettings().getSampleRate());
            float storedFlag = PreferenceUtils.getFloatPref(application, flagKey, -1F);
            // -1 and out-of-range values mean no valid draw. nextInt(100)/100 gives 0.00 to 0.99
            // in steps of 0.01, and the draw is stored so the install keeps it.
            if (storedFlag < 0 || storedFlag > 1) {
                Random rand = new Random();
                storedFlag = (float) rand.nextInt(100) * 1f / 100f;
                PreferenceUtils.putFloatPref(application, flagKey, storedFlag);
            }
            // The comparison is strict: with a rate of 0.3, a draw of 0.25 enables sampling and a
            // draw of 0.30 disables it.
            sampleEnabled.set(storedRate > storedFlag);
        } else {
            // A rate of 1.0 or more enables sampling without storing a draw.
            sampleEnabled.set(true);
        }

        // The same keys are passed on so the remote rate is stored where the next start reads it.
        application.addFBRemoteConfigCallBack(new SampleRateCallback(this, application, rateKey, flagKey));
    }

    public final void scheduleRemoteConfig(LifecycleApplication application) {
        if (!isAdsAllowed()) return;
        TaskScheduler.getInstance().runInBackground(() -> applyRemoteTimeout(application));
    }

    private void applyRemoteTimeout(LifecycleApplication application) {
        // The value stored by an earlier remote fetch, or the configured default, is written into
        // the builder so it applies before the new remote fetch ends.
        long stored = PreferenceUtils.getLongPref(application, getSettings().getTimeoutKey(), getSettings().getTimeoutMillis());
        getSettings().setTimeoutMillis(stored);
        application.addFBRemoteConfigCallBack(new TimestampCallback(this, application));
    }

    // ── Consent flow ─────────────────────────────────────────────────────────
    public void requestConsentFor(Activity activity) {
        // Uses the application stored by configure and the listener last stored by loadIfNeeded.
        requestConsent(getApplication(), activity, getListener());
    }

    public final void requestConsent(LifecycleApplication application, Activity activity, @Nullable AdsCallback listener) {
        // The context comes from the application field stored by configure.
        ConsentInformation consentInfo = UserMessagingPlatform.getConsentInformation(this.application.getApplicationContext());
        // Consent info is only updated for a PreloadActivity; other callers go straight to the
        // canRequestAds check below.
        if (activity != null && activity instanceof PreloadActivity) {
            ConsentRequestParameters params = null;
            // Debug mode registers the test device and forces EEA geography; if building those
            // settings throws, params stays null.
            if (isDebugMode()) {
                List<String> testDevices = Arrays.asList(getSettings().getTestDeviceId());
                MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDevices).build());
                try {
                    ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this.application.getApplicationContext()).setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA).addTestDeviceHashedId(getSettings().getTestDeviceId()).build();
                    params = new ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings).setTagForUnderAgeOfConsent(isUnderAgeTagged()).build();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(isUnderAgeTagged()).build();
            }

            try {
                BytesConverter.convert(new byte[]{}, new byte[]{});
                // On success the form is shown if required, and on failure ads load anyway; both
                // paths end in loadAdsInternal.
                consentInfo.requestConsentInfoUpdate(activity, params, () -> showConsentForm(activity, listener), formError -> onConsentInfoFailed(activity, listener, formError));
            } catch (Exception e) {
                // If starting the update throws, loading begins at once and the canRequestAds
                // check is skipped.
                loadAdsInternal(this.application, activity, listener);
                e.printStackTrace();
                return;
            }
        }
        // Uses consent already stored on the device, so loading can start here as well as from the
        // consent callbacks; the getAndSet flags in initSdk keep SDK start and preload to one
        // each.
        if (consentInfo.canRequestAds()) {
            loadAdsInternal(this.application, activity, listener);
        }
    }

    private void showConsentForm(Activity activity, @Nullable AdsCallback listener) {
        // The form error is ignored, so loading continues whether the form was dismissed or
        // failed.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> onConsentFormDismissed(activity, listener, formError));
    }

    private void onConsentInfoFailed(Activity activity, @Nullable AdsCallback listener, FormError formError) {
        loadAdsInternal(application, activity, listener);
    }

    private void onConsentFormDismissed(Activity activity, @Nullable AdsCallback listener, FormError formError) {
        loadAdsInternal(application, activity, listener);
    }

    public boolean isUnderAgeTagged() {
        return getSettings().isUnderAgeTagged();
    }

    public boolean isTestMode() {
        return getSettings().isTestMode();
    }

    // ── Config accessors ─────────────────────────────────────────────────────
    public AdsConfig.Builder getSettings() {
        ensureConfigured();
        return config.getSettings();
    }

    public boolean isSdkInitialized() {
        return sdkInitialized.get();
    }

    // ── Listener registration ────────────────────────────────────────────────
    public final void registerCallbacks() {
        // On either outcome of the interstitial preload, the banner and native queues are
        // processed and banners are refreshed.
        InterstitialHandler.getInstance().preloadWithListener(application, new InterstitialListener() {
            @Override
            public void onError(LoadError error) {
                BannerAdManager.getInstance().processQueue(() -> {});
                NativeAdLoader.getInstance().processQueue(() -> {});
                BannerManager.getInstance().refresh();
            }

            @Override
            public void onLoaded(LoadResult<InterstitialAd> result) {
                BannerAdManager.getInstance().processQueue(() -> {});
                NativeAdLoader.getInstance().processQueue(() -> {});
                BannerManager.getInstance().refresh();
            }
        });

        // ── Rewarded ─────────────────────────────────────────────────────────
        if (getRewardedConfig().isCacheEnabled())
            RewardedAdManager.getInstance().preload(application, getRewardedConfig().getPlacement());

        // Rewarded and rewarded-interstitial placements are preloaded only when their caching is
        // enabled.
        if (getRewardedInterstitialConfig().isCacheEnabled())
            RewardedInterstitialLoader.getInstance().preload(application, getRewardedInterstitialConfig().getPlacement());
    }

    // ── Ad loading ───────────────────────────────────────────────────────────
    public final void loadAdsInternal(LifecycleApplication application, @Nullable Activity activity, @Nullable AdsCallback listener) {
        // Every result is posted to the main thread, even when it is produced there.
        AdsCallback mainThreadListener = result -> TaskScheduler.getInstance().runOnMainThread(() -> {
            if (listener != null) listener.onResult(result);
        });
        // After initWithCallback, initSdk runs off the main thread, moved to the background if
        // called on main; without that request it is posted to the main thread.
        if (isRequested()) {
            if (TaskScheduler.getInstance().isMainThread())
                TaskScheduler.getInstance().runInBackground(() -> initSdk(application, activity, mainThreadListener));
            else
                initSdk(application, activity, mainThreadListener);
        } else {
            TaskScheduler.getInstance().runOnMainThread(() -> initSdk(application, activity, mainThreadListener));
        }
    }

    public final void loadIfNeeded(LifecycleApplication application, @Nullable AdsCallback listener) {
        // Replaces any earlier listener. The early returns below never call it, so an init
        // callback gets no result in debug mode or when auto-load stops on a listed country.
        this.listener = listener;
        if (config.getSettings() == null) return;
        if (isDebugMode()) return;
        if (config.getSettings().isAutoLoad()) {
            if (CountryDetector.isListedCountry(application))
                return;
        }
        loadAdsInternal(application, null, listener);
    }

    public AdsManager init(@NonNull LifecycleApplication application, @NonNull AdsConfig config) {
        return initWithCallback(application, config, null);
    }

    /**
     * requested is set before configure so the later loadAdsInternal takes the background path.
     */
    public AdsManager initWithCallback(@NonNull LifecycleApplication application, @NonNull AdsConfig config, @Nullable AdsCallback listener) {
        requested.set(true);
        // false means the listener has already been answered, either because ads are disallowed or
        // because the SDK was already running.
        if (!configure(application, config, listener))
            return this;
        startConfigLoad(application, result -> onInitComplete(listener, application, result));
        return this;
    }

    /**
     * Order matters: application and config are stored first because isAdsAllowed and every later
     * step read them through getSettings.
     */
    public final boolean configure(LifecycleApplication application, @NonNull AdsConfig config, @Nullable AdsCallback listener) {
        this.application = application;
        this.config = config;
        if (!lifecycleListenerAdded.getAndSet(true))
            application.addActivityLifecycleListener(new PreloadActivityCallbacks());
        if (!isAdsAllowed()) {
            // The listener receives null rather than an InitResult in this case.
            if (listener != null) listener.onResult(null);
            return false;
        }
        if (!lifecycleListenerAdded.getAndSet(true))
            application.addActivityLifecycleListener(new PreloadActivityCallbacks());
        startSampling(application);
        scheduleRemoteConfig(application);
        // With the SDK already running, the app-open manager is set up and success is reported at
        // once; false stops a second load.
        if (sdkInitialized.get()) {
            AppOpenManager.getInstance().init(application, getOpenAdConfig().getAdUnit());
            if (listener != null)
                listener.onResult(new InitResult(true, application.isOnMainProcess(), null));
            return false;
        }
        return true;
    }

    public final void startConfigLoad(LifecycleApplication application, @Nullable AdsCallback listener) {
        TaskScheduler.getInstance().runInBackground(() -> loadThenNotify(application, listener));
    }

    /**
     * The listener gets the result whether or not ads are allowed, but the app-open manager is
     * only set up when they are.
     */
    private void onInitComplete(@Nullable AdsCallback listener, LifecycleApplication application, InitResult result) {
        if (!isAdsAllowed()) {
            if (listener != null) listener.onResult(result);
            return;
        }
        AppOpenManager.getInstance().init(application, getOpenAdConfig().getAdUnit());
        if (listener != null) listener.onResult(result);
    }

    /**
     * Returns the version name, or an empty string when the package lookup fails.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    // ── Ad lifecycle ─────────────────────────────────────────────────────────
    public AdsManager runAdLoop(FlowCallback callback) {
        // When ads are disallowed, the callback still sees onStart then onFinish at once, so a
        // waiting screen can move on.
        if (!isAdsAllowed()) {
            if (callback != null) {
                callback.onStart();
                callback.onFinish();
            }
            return this;
        }
        // Without an application or config, it logs and returns without calling the callback.
        if (application == null || config == null) {
            Logger.error(tag, BytesConverter.convert(new byte[]{}, new byte[]{}));
            return this;
        }

        Logger.debug(tag, BytesConverter.convert(new byte[]{},
                new byte[]{}));
        // Any ad units still loading are cancelled before new preloads start.
        destroyAds();

        // With the remote flow on, only the primary interstitial is preloaded, and only if one is
        // configured; otherwise the default preload runs.
        if (RemoteFlowHelper.getInstance().isEnabled()) {
            RemoteFlowHelper.getInstance().start(application, null);
            if (getInterstitialConfig().getPrimaryAd() != null)
                InterstitialHandler.getInstance().preload(application, getInterstitialConfig().getPrimaryAd());
        } else {
            InterstitialHandler.getInstance().preload(application);
        }

        // The delay is the builder's retry delay, which build() keeps at zero or above.
        ScheduleHelper.schedule(getRetryDelay(), new FlowHandler() {
            @Override
            public boolean canStart() {
                // In the remote flow it is ready once the helper is ready and, when a primary
                // interstitial is set, an interstitial is available.
                if (RemoteFlowHelper.getInstance().isEnabled())
                    return RemoteFlowHelper.getInstance().isReady() && (getInterstitialConfig().getPrimaryAd() == null || InterstitialHandler.getInstance().isAvailable());
                return InterstitialHandler.getInstance().allReady();
            }

            @Override
            public void onStart() {
                if (callback != null) callback.onStart();
            }

            @Override
            public void onStop() {
                if (callback != null) callback.onStop();
            }

            @Override
            public void onFinish() {
                // The other formats are preloaded only after the opening flow finishes, and then
                // the caller is told.
                AdsManager.this.registerCallbacks();
                if (callback != null) callback.onFinish();
            }

            @Override
            public void onProgress(float progress) {
                if (callback != null) callback.onProgress(progress);
            }

            @Override
            public long getDuration() {
                // Uses the caller's duration when given, otherwise the FlowHandler default.
                return callback != null ? callback.getDuration() : super.getDuration();
            }
        });
        return this;
    }

    /**
     * Relies on build() having filled every config, since each getter's result is dereferenced
     * without a null check.
     */
    public final void destroyAds() {
        if (RemoteFlowHelper.getInstance().isEnabled())
            RemoteFlowHelper.getInstance().getScheduler().getTask().cancel();
        if (getInterstitialConfig().getPrimaryAd() != null) getInterstitialConfig().getPrimaryAd().cancel();
        if (getInterstitialConfig().getFallbackAd() != null) getInterstitialConfig().getFallbackAd().cancel();
        if (getOpenAdConfig().getAdUnit() != null) getOpenAdConfig().getAdUnit().cancel();
        if (getRewardedConfig().getPlacement() != null) getRewardedConfig().getPlacement().cancel();
        if (getRewardedInterstitialConfig().getPlacement() != null) getRewardedInterstitialConfig().getPlacement().cancel();
        for (AdLoadRequest request : getBannerConfig().getRequests())
            request.getAdUnit().cancel();
        for (NativeAdOptionsHolder holder : getNativeConfig().getRequests())
            holder.getAdUnit().cancel();
    }

    public LifecycleApplication getApplication() {
        return application;
    }
    public Context getContext() {
        return application.getApplicationContext();
    }

    public boolean isDebugMode() {
        return getSettings().isDebugMode();
    }

    public AppOpenConfig getOpenAdConfig() {
        return getSettings().getOpenAdConfig();
    }

    public boolean isSampleEnabled() {
        return sampleEnabled.get();
    }

    public AdConfigBuilder getRewardedConfig() {
        return getSettings().getRewardedConfig();
    }

    public DefaultAdConfig getRewardedInterstitialConfig() {
        return getSettings().getRewardedInterstitialConfig();
    }

    public AdsCallback getListener() {
        return listener;
    }

    public banner.AdsConfig getBannerConfig() {
        return getSettings().getBannerConfig();
    }

    public AnalyticsConfig getAnalyticsConfig() {
        return getSettings().getAnalyticsConfig();
    }

    public InterstitialConfig getInterstitialConfig() {
        return getSettings().getInterstitialConfig();
    }

    public LoaderConfig getNativeConfig() {
        return getSettings().getNativeConfig();
    }

    public BannerHelper getBannerHelper() {
        return getSettings().getBannerHelper();
    }

    public int getRetryDelay() {
        return getSettings().getRetryDelay();
    }
}
