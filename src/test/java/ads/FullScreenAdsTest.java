/*
 * Robolectric tests that drive the interstitial, rewarded and rewarded-interstitial managers
 * against the launcher activity. Each test compares the ordered callback events a listener records
 * with fixed sequences. BaseAdLoader's shared static state, the showing flag and the time of the
 * last show, is reset around each test so the minimum interval after one test's show cannot refuse
 * another test's ad. The assertions read load state as 0 while a load runs, 1 once loaded and 2
 * after a failure.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.cocos2dx.cpp.AdLoadingDialog;
import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
import ads.rewarded.ShowRequest;
import analytics.AdUnit;
import app.ads.interstitial.InterstitialCallback;
import app.ads.interstitial.InterstitialHandler;
import testing.Host;

/**
 * Interstitial, rewarded and rewarded-interstitial ads on the game's units, shown on the launcher.
 * The SDK stand-in answers loads and plays shown ads on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenAdsTest {

    /**
     * Full sequence of a shown ad; visible true comes last, after the close.
     */
    private static final List<String> SHOWN = List.of("loaded", "showed", "impression", "closed", "visible true");
    /**
     * Same as SHOWN, with the reward reported between the impression and the close.
     */
    private static final List<String> REWARDED = List.of("loaded", "showed", "impression", "reward", "closed", "visible true");
    /**
     * A refused request reports a failure and then that nothing became visible.
     */
    private static final List<String> REFUSED = List.of("failed", "visible false");

    /**
     * Filled by every listener the helper methods build, in call order.
     */
    private final List<String> events = new ArrayList<>();
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.app();
        // No forced failures, so the launcher's own loads succeed.
        MobileAds.failNextLoads(0);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Host.settle();
        // The launcher's start may have shown a cached app-open ad, which starts the shared interval.
        BaseAdLoader.adShowing = false;
        BaseAdLoader.lastShownMillis = 0;
    }

    @After
    public void tearDown() {
        // Clears any leftover forced failures so they cannot carry into the next test.
        MobileAds.failNextLoads(0);
        // lastShownMillis is static, so a show in this test would otherwise start the interval for
        // the next test.
        BaseAdLoader.lastShownMillis = 0;
    }

    @Test
    public void interstitialShowsInOrderReloadsAndRefusesASecondShowInsideTheInterval() {
        InterstitialHandler interstitials = InterstitialHandler.getInstance();
        AdUnit unit = interstitials.getConfig().getPrimaryAd();
        interstitials.preload(activity);
        Host.idle();
        // State 1: the preload answered with a loaded ad.
        assertEquals(1, unit.getLoadState());

        interstitials.showDefault(activity, "level_end", interstitialCallback());
        Host.idle();
        assertEquals(SHOWN, events);
        // adShowing is back to false once the ad has closed.
        assertFalse(BaseAdLoader.adShowing);
        assertTrue("reloaded after dismissal", interstitials.isAvailable());

        events.clear();
        // This show falls inside the interval started by the first, so it is refused and nothing
        // is shown.
        interstitials.showDefault(activity, "level_end", interstitialCallback());
        Host.idle();
        assertEquals(REFUSED, events);
        assertTrue("the loaded ad is kept for later", interstitials.isAvailable());
    }

    @Test
    public void interstitialDialogShowsBeforeTheAdAtPriorityOneAndAfterItAtPriorityTwo() {
        InterstitialHandler interstitials = InterstitialHandler.getInstance();
        interstitials.preload(activity);
        Host.idle();

        // A show one minute earlier is far enough back for the next show to be allowed.
        BaseAdLoader.lastShownMillis = System.currentTimeMillis() - 60 * 1000L; // the last ad, a minute ago
        Dialog before = AdLoadingDialog.createLoading(activity);
        interstitials.showWithDialogDefault(activity, "level_end", before, 1000, 1, false, interstitialCallback());
        // At priority 1 the dialog shows at once and the ad waits for it.
        assertTrue(before.isShowing());
        Host.idle();
        // No event yet, because the 1000 ms dialog time has not passed.
        assertEquals(List.of(), events);
        // Advancing the main looper by the dialog time dismisses the dialog and lets the ad run
        // its full sequence.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Host.idle();
        assertFalse(before.isShowing());
        assertEquals(SHOWN, events);

        events.clear();
        Dialog refused = AdLoadingDialog.createLoading(activity);
        interstitials.showWithDialogDefault(activity, "level_end", refused, 1000, 1, false, interstitialCallback());
        // Inside the interval the request is refused before any dialog shows.
        assertFalse("no dialog inside the interval", refused.isShowing());
        assertEquals(REFUSED, events);

        events.clear();
        // Clearing the last show time opens the interval again.
        BaseAdLoader.lastShownMillis = 0;
        Dialog after = AdLoadingDialog.createLoading(activity);
        interstitials.showWithDialogDefault(activity, "level_end", after, 1000, 2, false, interstitialCallback());
        Host.idle();
        assertTrue(after.isShowing());
        // At priority 2 the ad runs first: everything up to closed is reported, and the dialog
        // shows after it.
        assertEquals(SHOWN.subList(0, 4), events);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(after.isShowing());
        // visible true arrives only once the dialog's 1000 ms are up and the dialog is dismissed.
        assertEquals(SHOWN, events);
    }

    @Test
    public void showOnLoadRequestsLoadShowAndReward() {
        AdUnit rewardedUnit = RewardedAdManager.getInstance().getConfig().getPlacement();
        assertFalse("nothing cached", RewardedAdManager.getInstance().isDefaultShowable());
        // Nothing is cached, so this request has to load the ad and then show it.
        RewardedAdManager.getInstance().startRequest(activity, new ShowRequest(rewardedUnit, "coins", null, false, true, true), rewardedListener());
        Host.idle();
        assertEquals(REWARDED, events);
        // State 1 again: after the close, a new ad has been loaded.
        assertEquals("reloaded after dismissal", 1, rewardedUnit.getLoadState());

        events.clear();
        AdUnit unit = RewardedInterstitialLoader.getInstance().getConfig().getPlacement();
        assertFalse("nothing cached", RewardedInterstitialLoader.getInstance().isDefaultShowable());
        Dialog dialog = AdLoadingDialog.createLoading(activity);
        RewardedInterstitialLoader.getInstance().startRequest(activity, new ShowRequest(unit, "coins", dialog, true, true, true), rewardedInterstitialListener());
        // The dialog is up while the load runs and is gone once the ad has played.
        assertTrue("shown while the ad loads", dialog.isShowing());
        Host.idle();
        assertFalse(dialog.isShowing());
        assertEquals(REWARDED, events);
        assertEquals("reloaded after dismissal", 1, unit.getLoadState());
    }

    @Test
    public void showOnLoadRequestWaitingOnARunningLoadIsShownThoughAPreloadFollows() {
        RewardedAdManager rewarded = RewardedAdManager.getInstance();
        AdUnit unit = rewarded.getConfig().getPlacement();
        rewarded.preload(activity, unit);
        // State 0: the preload's load is still running.
        assertEquals(0, unit.getLoadState());
        rewarded.startRequest(activity, new ShowRequest(unit, "coins", null, false, true, true), rewardedListener());
        // A second preload while the request waits must not take the ad away from it.
        rewarded.preload(activity, unit);
        Host.idle();
        // The waiting request still shows the ad and rewards.
        assertEquals(REWARDED, events);
    }

    @Test
    public void showOnLoadRequestWhoseLoadFailsDismissesItsDialogAndReportsFailure() {
        AdUnit unit = RewardedAdManager.getInstance().getConfig().getPlacement();
        Dialog dialog = AdLoadingDialog.createLoading(activity);
        // Only the next load fails.
        MobileAds.failNextLoads(1);
        RewardedAdManager.getInstance().startRequest(activity, new ShowRequest(unit, "coins", dialog, false, true, true), rewardedListener());
        Host.idle();
        assertFalse(dialog.isShowing());
        assertEquals(REFUSED, events);
        // State 2 records the failed load.
        assertEquals(2, unit.getLoadState());
    }

    @Test
    public void requestsWithoutShowOnLoadPreloadAndReportFailureThenShowTheCachedAd() {
        RewardedAdManager rewarded = RewardedAdManager.getInstance();
        rewarded.requestDefault(activity, "coins", rewardedListener());
        // With nothing cached, the request is refused at once, before the looper runs, and it
        // starts a preload.
        assertEquals(REFUSED, events);
        Host.idle();
        assertTrue(rewarded.isDefaultShowable());
        events.clear();
        // The preload that the refused request started has loaded, so the same request now shows
        // the ad.
        rewarded.requestDefault(activity, "coins", rewardedListener());
        Host.idle();
        assertEquals(REWARDED, events);

        events.clear();
        // The rewarded-interstitial loader follows the same refuse-then-preload pattern.
        RewardedInterstitialLoader loader = RewardedInterstitialLoader.getInstance();
        loader.requestDefault(activity, "coins", rewardedInterstitialListener());
        assertEquals(REFUSED, events);
        Host.idle();
        assertTrue(loader.isDefaultShowable());
        events.clear();
        loader.requestDefault(activity, "coins", rewardedInterstitialListener());
        Host.idle();
        assertEquals(REWARDED, events);
    }

    /**
     * These helpers build listeners that only append their event names to events, so each test can
     * compare whole sequences.
     */
    private InterstitialCallback interstitialCallback() {
        return new InterstitialCallback() {
            @Override public void onLoaded(LoadResult r) { events.add("loaded"); }
            @Override public void onFailed(LoadError e) { events.add("failed"); }
            @Override public void onAdShowed() { events.add("showed"); }
            @Override public void onAdImpression() { events.add("impression"); }
            @Override public void onAdClosed() { events.add("closed"); }
            @Override public void onVisibilityChanged(boolean visible) { events.add("visible " + visible); }
        };
    }

    private RewardedListener rewardedListener() {
        return new RewardedListener() {
            @Override public void onLoaded(LoadResult r) { events.add("loaded"); }
            @Override public void onFailed(LoadError e) { events.add("failed"); }
            @Override public void onAdShowed() { events.add("showed"); }
            @Override public void onAdImpression() { events.add("impression"); }
            @Override public void onReward(RewardItem item) { events.add("reward"); }
            @Override public void onAdClosed() { events.add("closed"); }
            @Override public void onVisibilityChanged(boolean visible) { events.add("visible " + visible); }
        };
    }

    private RewardedInterstitialListener rewardedInterstitialListener() {
        return new RewardedInterstitialListener() {
            @Override public void onLoaded(LoadResult r) { events.add("loaded"); }
            @Override public void onFailed(LoadError e) { events.add("failed"); }
            @Override public void onAdShowed() { events.add("showed"); }
            @Override public void onAdImpression() { events.add("impression"); }
            @Override public void onReward(RewardItem item) { events.add("reward"); }
            @Override public void onAdClosed() { events.add("closed"); }
            @Override public void onVisibilityChanged(boolean visible) { events.add("visible " + visible); }
        };
    }
}
