/*
 * Checks banners, through BannerAdManager, and native ads, through NativeAdLoader, placed in
 * FrameLayout groups added to the launcher activity. setUp gives each test a new Application and
 * launcher, then resets the singletons' states. tearDown drains pending work and names the class's
 * config file again; that file lists one house banner. Recorder keeps every listener call, so the
 * tests can assert on the loaded ads, the errors and the house banners for attaching, pausing,
 * caching, preloading, failing, retrying and forbidding ads.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ads.manager.LoadError;
import ads.manager.LoadResult;
import analytics.AdUnit;
import analytics.AdsManager;
import app.ads.banner.AdLoadRequest;
import app.ads.banner.BannerAdManager;
import app.ads.banner.BannerCallback;
import app.ads.nativead.NativeAdConfig;
import app.ads.nativead.NativeAdEventAdapter;
import app.ads.nativead.NativeAdLoader;
import app.ads.nativead.NativeAdOptionsHolder;
import app.banner.AdItem;
import app.banner.BannerManager;
import remoteconfig.ConfigManager;
import testing.Host;

/**
 * Banners and native ads in groups of the launcher activity. The game's AdsConfig lists no view ad
 * units, so each test names its own (a new AdUnit is a new cache entry).
 */
@RunWith(RobolectricTestRunner.class)
public class ViewAdsTest {

    /**
     * The config holds a house_banners list with one item, which the error test expects back with
     * id house.
     */
    private static String startFile;
    /**
     * These are taken once per test instance; because they outlive the Application, setUp resets
     * their state.
     */
    private final BannerAdManager banners = BannerAdManager.getInstance();
    private final NativeAdLoader natives = NativeAdLoader.getInstance();
    private AppActivity activity;

    @BeforeClass
    public static void nameConfigFile() throws Exception {
        startFile = Host.configFile("{'house_banners': [{'': 'house'}]}");
    }

    @AfterClass
    public static void restoreConfigFile() {
        Host.restoreConfig();
    }

    @Before
    public void setUp() throws Exception {
        Host.app();
        // No forced failure is left pending from an earlier test.
        MobileAds.failNextLoads(0);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // An empty FrameLayout is set as the content, so the groups added by group() are the only
        // children beside it.
        activity.setContentView(new FrameLayout(activity));
        Host.settle();
        // The singletons outlive the test's Application: start them as a fresh process would.
        BannerManager.instance = new BannerManager();
        banners.loadState = banners.initialState;
        natives.state = -1;
    }

    @After
    public void tearDown() throws Exception {
        Host.settle();
        MobileAds.failNextLoads(0);
        // The class's file is named again, so the next test reads it whatever this test left.
        System.setProperty(ConfigManager.FILE_PROPERTY, startFile);
    }

    @Test
    public void bannerIsAttachedToItsGroupAndFollowsPauseResumeAndDestroy() {
        FrameLayout group = group();
        Recorder<AdView> callback = new Recorder<>();
        banners.loadAdInGroup(activity, group, new AdUnit("banner"), "home", callback.banner());
        // The load completes only when the queued work runs. The callback then gets exactly the
        // view now found in the group.
        Host.idle();
        AdView adView = banners.findAdView(group);
        assertEquals(List.of(adView), callback.loaded);
        assertSame(group, adView.getParent());
        assertEquals(View.VISIBLE, group.getVisibility());

        // Pausing takes the banner out of its group, while the manager keeps it.
        banners.pauseAd(group);
        assertNull(banners.findAdView(group));
        // Resuming puts the same view back and calls onLoaded again with it, without a new load.
        banners.resumeAd(group);
        Host.idle();
        assertEquals("the cached banner, not a new load", List.of(adView, adView), callback.loaded);
        assertSame(adView, banners.findAdView(group));

        // Once the cache duration is over the placement loads a new banner.
        ShadowLooper.idleMainLooper(AdsManager.getInstance().getSettings().getCacheDuration(), TimeUnit.MILLISECONDS);
        AdView refreshed = banners.findAdView(group);
        assertNotSame(adView, refreshed);
        assertEquals(refreshed, callback.loaded.get(2));

        // After destroy, nothing is cached for the group, so a resume neither attaches a view nor
        // calls the listener.
        banners.destroyAd(group);
        assertNull(banners.findAdView(group));
        banners.resumeAd(group);
        Host.idle();
        assertNull("nothing left to resume", banners.findAdView(group));
        assertEquals(3, callback.loaded.size());

        // A banner that loads while its group is paused waits for the resume.
        FrameLayout paused = group();
        Recorder<AdView> waiting = new Recorder<>();
        banners.loadAdInGroup(activity, paused, new AdUnit("banner-2"), "shop", waiting.banner());
        // The pause comes before the queued load has run. The load still reports its ad, but the
        // ad is not attached until the resume.
        banners.pauseAd(paused);
        Host.idle();
        assertEquals(1, waiting.loaded.size());
        assertNull(banners.findAdView(paused));
        banners.resumeAd(paused);
        Host.idle();
        assertSame(waiting.loaded.get(0), banners.findAdView(paused));
    }

    @Test
    public void nativeAdIsReportedToItsPlacementServedFromTheCacheAndPreloaded() {
        AdUnit unit = new AdUnit("native");
        Recorder<NativeAd> first = new Recorder<>();
        // The first request loads the ad through queued work, reporting one ad and no error.
        natives.requestAd(activity, nativeConfig(unit), first.nativeAd());
        Host.idle();
        assertEquals(1, first.loaded.size());
        assertEquals(List.of(), first.errors);

        // Another placement of the unit gets the cached ad at once.
        Recorder<NativeAd> second = new Recorder<>();
        // No idle is needed here: the cached ad is handed over within the call.
        natives.requestAd(activity, nativeConfig(unit), second.nativeAd());
        assertEquals(first.loaded, second.loaded);

        // A preload: a second one while it runs is refused, a placement asking meanwhile is handed
        // the preloaded ad, and later placements are served it from the cache.
        NativeAdOptionsHolder preload = new NativeAdOptionsHolder();
        preload.adUnit = new AdUnit("native-preload");
        Recorder<NativeAd> preloaded = new Recorder<>();
        natives.loadAd(preload, preloaded.nativeAd());
        Recorder<NativeAd> refused = new Recorder<>();
        // The second preload of the same unit is refused with one error inside the call, while the
        // first one is still pending.
        natives.loadAd(preload, refused.nativeAd());
        assertEquals(1, refused.errors.size());
        Recorder<NativeAd> meanwhile = new Recorder<>();
        // This request arrives while the preload is pending and, after the idle, receives the same
        // ad the preload reported.
        natives.requestAd(activity, nativeConfig(preload.adUnit), meanwhile.nativeAd());
        Host.idle();
        assertEquals(1, preloaded.loaded.size());
        assertEquals(preloaded.loaded, meanwhile.loaded);
        Recorder<NativeAd> later = new Recorder<>();
        // Again no idle: the preloaded ad is now in the cache.
        natives.requestAd(activity, nativeConfig(preload.adUnit), later.nativeAd());
        assertEquals(preloaded.loaded, later.loaded);
    }

    @Test
    public void viewAdsReportWhatKeepsThemFromShowing() throws Exception {
        // An empty unit id: an error at once, and the house banners of remote config instead.
        FrameLayout group = group();
        Recorder<AdView> noUnit = new Recorder<>();
        // The error comes within the call. The house banners follow only after the work settles.
        banners.loadAdInGroup(activity, group, new AdUnit(""), "home", noUnit.banner());
        assertEquals(1, noUnit.errors.size());
        settleAll();
        assertNull(banners.findAdView(group));
        assertEquals(1, noUnit.houseBanners.size());
        assertEquals("house", noUnit.houseBanners.get(0).get(0).getId());
        Recorder<NativeAd> noNativeUnit = new Recorder<>();
        natives.requestAd(activity, nativeConfig(new AdUnit("")), noNativeUnit.nativeAd());
        assertEquals(1, noNativeUnit.errors.size());
        // In test mode too, a banner without a unit is an error.
        AdsManager.getInstance().getSettings().testMode = true;
        Recorder<AdView> testNoUnit = new Recorder<>();
        banners.loadAdInGroup(activity, group(), null, "home", testNoUnit.banner());
        // Both the group form and the AdLoadRequest form with a null unit fail, giving two errors
        // on one recorder.
        banners.loadAd(new AdLoadRequest(null, AdSize.BANNER, null), testNoUnit.banner());
        assertEquals(2, testNoUnit.errors.size());
        AdsManager.getInstance().getSettings().testMode = false;

        // A failed load is reported with the SDK's error, then retried after the retry delay.
        FrameLayout retried = group();
        Recorder<AdView> failing = new Recorder<>();
        // One forced failure: the first load reports error code 3, and nothing is attached to the
        // group.
        MobileAds.failNextLoads(1);
        banners.loadAdInGroup(activity, retried, new AdUnit("banner-fails"), "home", failing.banner());
        Host.idle();
        assertEquals(3, failing.errors.get(0).code);
        assertNull(banners.findAdView(retried));
        // Idling for the retry delay runs the retry. It loads, and its view is the one in the
        // group.
        ShadowLooper.idleMainLooper(AdsManager.getInstance().getRetryDelay(), TimeUnit.MILLISECONDS);
        assertEquals(1, failing.loaded.size());
        assertSame(failing.loaded.get(0), banners.findAdView(retried));

        // Ads no longer allowed: the shown banner's group hides on the next draw, and nothing loads.
        AdsManager.getInstance().getSettings().setFrameworkListener(() -> false);
        // A draw is dispatched on the decor view because the shown banner's group is hidden on the
        // next draw, as the assertion on its visibility checks.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        Host.idle();
        assertEquals(View.GONE, retried.getVisibility());
        Recorder<AdView> notAllowed = new Recorder<>();
        FrameLayout other = group();
        banners.loadAdInGroup(activity, other, new AdUnit("banner-3"), "home", notAllowed.banner());
        Recorder<NativeAd> nativeNotAllowed = new Recorder<>();
        NativeAdConfig hidden = nativeConfig(new AdUnit("native-3"));
        natives.requestAd(activity, hidden, nativeNotAllowed.nativeAd());
        Host.idle();
        assertEquals(1, notAllowed.errors.size());
        assertEquals(List.of(), notAllowed.loaded);
        assertNull(banners.findAdView(other));
        assertEquals(1, nativeNotAllowed.errors.size());
        // The refused native request hides its own group too.
        assertEquals(View.GONE, hidden.group.getVisibility());
    }

    private FrameLayout group() {
        FrameLayout group = new FrameLayout(activity);
        // Each call adds a new group of 320×50, the size of AdSize.BANNER, so no two placements
        // share a group.
        activity.addContentView(group, new FrameLayout.LayoutParams(320, 50));
        return group;
    }

    private NativeAdConfig nativeConfig(AdUnit unit) {
        NativeAdConfig config = new NativeAdConfig();
        config.adUnit = unit;
        // Each config gets its own new group, so the hidden group checked in the error test
        // belongs to that request alone.
        config.group = group();
        config.placementKey = "menu";
        config.adOptions = new NativeAdOptions();
        return config;
    }

    /** The house banners go through the background pool and the main looper twice. */
    private static void settleAll() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            Host.settle();
        }
    }

    /** What a view ad's listener was told: the loaded ads, the errors and the house banners. */
    @SuppressWarnings("unchecked")
    private static class Recorder<A> {
        final List<A> loaded = new ArrayList<>();
        final List<LoadError> errors = new ArrayList<>();
        final List<List<AdItem>> houseBanners = new ArrayList<>();

        BannerCallback banner() {
            return new BannerCallback() {
                @Override public void onLoaded(LoadResult<AdView> result) { loaded.add((A) result.getValue()); }
                @Override public void onError(LoadError error) { errors.add(error); }
                @Override public void onResult(LoadResult<List<AdItem>> result) { houseBanners.add(result.getValue()); }
            };
        }

        NativeAdEventAdapter nativeAd() {
            return new NativeAdEventAdapter() {
                @Override public void onLoaded(LoadResult<NativeAd> result) { loaded.add((A) result.getValue()); }
                @Override public void onError(LoadError error) { errors.add(error); }
                @Override public void onResult(LoadResult<List<AdItem>> result) { houseBanners.add(result.getValue()); }
            };
        }
    }
}
