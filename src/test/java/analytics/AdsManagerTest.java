/*
 * Checks the ads layer's start-up and its control of every ad format through the AdsManager
 * singleton, under Robolectric. Each test gets a fresh Application from Host, and start() drains
 * the background and main work that start-up queues. The assertions then read the singleton's
 * flags, settings and ad units. AdsManager, BaseAdLoader, MobileAds and RemoteFlowHelper keep
 * static state from test to test, so clearShared runs once before the class and again after every
 * test, and it also points ConfigManager back at the file named for the class.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.ump.UserMessagingPlatform;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ads.manager.BaseAdLoader;
import ads.manager.LoadError;
import ads.manager.LoadResult;
import ads.rewarded.RewardedAdManager;
import ads.rewarded.RewardedInterstitialListener;
import ads.rewarded.RewardedInterstitialLoader;
import ads.rewarded.RewardedListener;
import app.ads.interstitial.InterstitialCallback;
import app.ads.interstitial.InterstitialHandler;
import app.ads.openad.AppOpenManager;
import app.ads.openad.ShowCallback;
import app.lifecycle.LifecycleApplication;
import callbacks.FlowCallback;
import flow.RemoteFlowHelper;
import remoteconfig.ConfigManager;
import testing.Host;
import util2.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    /**
     * Path returned by Host.configFile for the class, kept so that clearShared can set it back
     * into the system property and every test reads the same config.
     */
    private static String startFile;

    // The hidden keys are all "": this one entry is both the remote sample rate and the timeout.
    // Named, and the shared state cleared, before Robolectric makes each test's Application, so
    // that each test's start is a first one.
    @BeforeClass
    public static void nameConfigFile() throws Exception {
        startFile = Host.configFile("{'': '5000'}");
        // Also called here, and not only after each test, because the first test's Application is
        // made before any @After has run, and the statics may still hold values left by another
        // test class in the same process.
        clearShared();
    }

    @After
    public void clearForTheNextStart() {
        clearShared();
    }

    private static void clearShared() {
        // No show in progress and no recent show time, so no show interval carries over into the
        // next test's checks.
        BaseAdLoader.adShowing = false;
        BaseAdLoader.lastShownMillis = 0;
        // Zero pending forced failures, so a count left by one test cannot fail the next test's
        // first loads.
        MobileAds.failNextLoads(0);
        RemoteFlowHelper.getInstance().enabled = false;
        AdsManager ads = AdsManager.getInstance();
        // Each flag is set back to the state a new process starts with: the SDK is not yet
        // initialised, no preload has run, no request has been made and no lifecycle listener has
        // been added to the new Application. Without this, start() would skip work that the
        // assertions expect.
        ads.sdkInitialized.set(false);
        ads.preloadStarted.set(false);
        ads.requested.set(false);
        ads.lifecycleListenerAdded.set(false);
        ads.sampleEnabled.set(true);
        if (startFile != null) {
            System.setProperty(ConfigManager.FILE_PROPERTY, startFile);
        }
    }

    @AfterClass
    public static void restoreConfigFile() {
        Host.restoreConfig();
    }

    @Test
    public void startInitialisesTheSdkAndAFrameworkListenerStopsEveryAd() throws Exception {
        LifecycleApplication app = start();
        AdsManager ads = AdsManager.getInstance();
        assertSame(app, ads.getApplication());
        assertTrue(ads.isSdkInitialized());
        // Once the SDK answered, the app-open manager follows the app and loaded its ad.
        assertTrue(app.appLifecycleListeners.stream().anyMatch(l -> l.getClass().getEnclosingClass() == AppOpenManager.class));
        assertEquals(1, ads.getOpenAdConfig().getAdUnit().getLoadState());

        // A framework listener that answers false forbids ads. runAdLoop then reports start and
        // finish in the same call, with no ticking in between.
        ads.getSettings().setFrameworkListener(() -> false);
        Flow flow = new Flow(4000);
        ads.runAdLoop(flow);
        assertEquals(List.of("start", "finish"), flow.events);
        // The launcher's first draw runs the splash loop too.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        List<String> shows = new ArrayList<>();
        // Each format is asked for on the launcher with the listener still refusing. Every one is
        // expected to report only visible false, and no reward callback is expected.
        InterstitialHandler.getInstance().showDefault(activity, "level", new InterstitialCallback() {
            @Override public void onVisibilityChanged(boolean visible) { shows.add("interstitial " + visible); }
        });
        RewardedAdManager.getInstance().requestDefault(activity, "coins", new RewardedListener() {
            @Override public void onReward(@NonNull RewardItem item) { shows.add("reward"); }
            @Override public void onVisibilityChanged(boolean visible) { shows.add("rewarded " + visible); }
        });
        RewardedInterstitialLoader.getInstance().requestDefault(activity, "coins", new RewardedInterstitialListener() {
            @Override public void onReward(@NonNull RewardItem item) { shows.add("reward"); }
            @Override public void onVisibilityChanged(boolean visible) { shows.add("rewarded interstitial " + visible); }
        });
        AppOpenManager.getInstance().showAd(activity, "resume", new ShowCallback() {
            @Override public void onLoaded(LoadResult<AppOpenAd> result) { shows.add("app open loaded"); }
            @Override public void onFailed(LoadError error) { }
            @Override public void onAdClicked() { }
            @Override public void onAdClosed() { }
            @Override public void onAdImpression() { }
            @Override public void onAdShowed() { shows.add("app open showed"); }
            @Override public void onVisibilityChanged(boolean visible) { shows.add("app open " + visible); }
        });
        // After a settle, the looper is idled for 10 s so that any delayed callback has had its
        // time before the list is compared.
        Host.settle();
        ShadowLooper.idleMainLooper(10_000, TimeUnit.MILLISECONDS);
        assertEquals(List.of("interstitial false", "rewarded false", "rewarded interstitial false", "app open false"), shows);
        assertFalse(BaseAdLoader.adShowing);
        // The three units stay at load state -1, the same value the rewarded units hold before the
        // splash loop preloads them in the splash test.
        assertEquals(-1, ads.getInterstitialConfig().getPrimaryAd().getLoadState());
        assertEquals(-1, ads.getRewardedConfig().getPlacement().getLoadState());
        assertEquals(-1, ads.getRewardedInterstitialConfig().getPlacement().getLoadState());
    }

    @Test
    public void firstDrawAsksForConsentInDebugModeElsePreloadsOnce() throws Exception {
        LifecycleApplication app = start();
        AdsManager ads = AdsManager.getInstance();
        // Launchers drawn before the SDK answered, outside the listed countries (with the hidden
        // strings the country check answers no): the first preloads at once, the next does not,
        // and no consent starts the SDK.
        ads.sdkInitialized.set(false);
        // setup() takes the activity through create, start, resume and its first draw. The preload
        // is seen at once, without any settle.
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(1, flowsStarted());
        assertEquals(1, ads.getInterstitialConfig().getPrimaryAd().getLoadState());
        Robolectric.buildActivity(AppActivity.class).setup();
        Host.settle();
        // A second launcher, even after settling, starts no new flow because preloadStarted is
        // already set.
        assertEquals(1, flowsStarted());
        assertFalse(ads.isSdkInitialized());

        // In debug mode the first draw asks for consent; once given, the SDK starts, then the splash.
        ads.preloadStarted.set(false);
        ads.getSettings().debugMode = true;
        Robolectric.buildActivity(AppActivity.class).setup();
        // Settled twice because consent, the SDK start and the splash each follow the previous
        // step through queued work.
        Host.settle();
        Host.settle();
        assertTrue(UserMessagingPlatform.getConsentInformation(app).canRequestAds());
        assertTrue(ads.isSdkInitialized());
        assertTrue(ads.preloadStarted.get());
        // The count covers the whole test, so 2 means exactly one new flow since the first
        // launcher.
        assertEquals(2, flowsStarted());
    }

    @Test
    public void splashLoopWaitsForTheInterstitialsAndPreloadsRewardedAdsWhenItFinishes() throws Exception {
        start();
        AdsManager ads = AdsManager.getInstance();
        AdUnit interstitial = ads.getInterstitialConfig().getPrimaryAd();
        AdUnit rewarded = ads.getRewardedConfig().getPlacement();
        AdUnit rewardedInterstitial = ads.getRewardedInterstitialConfig().getPlacement();

        // Ready after the first tick, yet it runs until the retry delay (3 s) of its 4 s.
        Flow flow = new Flow(4000);
        ads.runAdLoop(flow);
        // runAdLoop reports start in the same call, and the interstitial has load state 0 right
        // after the request.
        assertEquals(List.of("start"), flow.events);
        assertEquals(0, interstitial.getLoadState());
        // 2900 ms of main looper time gives 29 progress calls, so the loop ticks every 100 ms. The
        // ad is ready, but the loop keeps running because it waits for the 3 s retry delay.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(1, interstitial.getLoadState());
        assertEquals(List.of("start"), flow.events);
        assertEquals(29, flow.progress.size());
        // The rewarded units stay untouched until the loop finishes.
        assertEquals(-1, rewarded.getLoadState());
        // The next 100 ms brings the loop to 3000 ms. It stops, then finishes, and its 30th
        // progress value is 3000 / 4000 = 0.75.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(List.of("start", "stop", "finish"), flow.events);
        assertEquals(0.75f, flow.progress.get(29), 0.001f);
        // Host.idle runs the rewarded preloads that the finish queued.
        Host.idle();
        assertEquals(1, rewarded.getLoadState());
        assertEquals(1, rewardedInterstitial.getLoadState());

        // A loop shorter than the retry delay ends when its duration is up.
        Flow shorter = new Flow(1000);
        ads.runAdLoop(shorter);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(List.of("start", "stop", "finish"), shorter.events);
        // 1000 ms at one tick per 100 ms gives 10 progress values, the last being 1000 / 1000 = 1.
        assertEquals(10, shorter.progress.size());
        assertEquals(1f, shorter.progress.get(9), 0f);
    }

    @Test
    public void remoteConfigUpdatesTheSampleRateAndTimeoutAndKeepsThem() throws Exception {
        LifecycleApplication app = start();
        AdsConfig.Builder settings = AdsManager.getInstance().getSettings();
        // The one config entry fills both settings, so the sample rate and the timeout both read
        // 5000.
        assertEquals(5000f, settings.getSampleRate(), 0f);
        assertEquals(5000L, settings.getTimeoutMillis());
        assertTrue(AdsManager.getInstance().isSampleEnabled());
        // The timeout is also kept in preferences under its own key, so a later start can read it
        // back.
        assertEquals(5000L, PreferenceUtils.getLongPref(app, settings.getTimeoutKey(), -1L));
        // With the hidden keys "", the rate and its random draw share one preference, which keeps
        // the draw made once the rate (above 1) was stored.
        float draw = PreferenceUtils.getFloatPref(app, settings.getSampleKey() + AdsManager.getAppVersion(app), -1f);
        assertTrue(draw >= 0f && draw < 1f);
    }

    /** This test's Application, with the ads layer's start work (background and main) done. */
    private static LifecycleApplication start() throws InterruptedException {
        // Three settles are made because start-up work passes between the background pool and the
        // main looper more than once.
        LifecycleApplication app = Host.app();
        for (int i = 0; i < 3; i++) {
            Host.settle();
        }
        return app;
    }

    private static long flowsStarted() {
        // ShadowLog keeps the whole test's logs, so the count is cumulative within one test and
        // starts from zero in the next.
        return ShadowLog.getLogsForTag("ScheduleHelper").stream().filter(log -> log.msg.equals("flow started")).count();
    }

    /**
     * Records the loop's callbacks in order and every progress value. getDuration is the length
     * that runAdLoop uses for the loop, as the 4000 ms and 1000 ms runs show.
     */
    private static class Flow implements FlowCallback {
        final List<String> events = new ArrayList<>();
        final List<Float> progress = new ArrayList<>();
        final long duration;

        Flow(long duration) {
            this.duration = duration;
        }

        @Override public void onStart() { events.add("start"); }
        @Override public void onStop() { events.add("stop"); }
        @Override public void onFinish() { events.add("finish"); }
        @Override public void onProgress(float value) { progress.add(value); }
        @Override public long getDuration() { return duration; }
    }
}
