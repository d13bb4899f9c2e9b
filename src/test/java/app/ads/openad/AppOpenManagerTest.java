/*
 * Drives AppOpenManager on the game's AppOpenConfig by taking the launcher through pause and stop,
 * then restart and resume. Between these steps the looper is idled for
 * LifecycleApplication.backgroundDelayMillis. recorder() turns every ShowCallback call into a word
 * in events, compared with the SHOWN or REFUSED sequence. launch() installs the recorder and
 * zeroes lastShownMillis, so each test decides the show interval itself. The tests cover that
 * interval, excluded activities, the loading and showing dialogs, and a failed reload followed by
 * its retry.
 */
package app.ads.openad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.android.gms.ads.MobileAds;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ads.manager.BaseAdLoader;
import ads.manager.LoadError;
import ads.manager.LoadResult;
import analytics.AdUnit;
import analytics.AdsManager;
import app.lifecycle.LifecycleApplication;
import openad.AppOpenConfig;
import testing.Host;
import warriors.idle.games.thelastofclans.battles.age.adventure.R;

/**
 * The app-open ad on the game's unit around trips of the launcher to the background. Coming back
 * (onAppStart) shows the cached ad; the loading dialog is put up when the app goes to the
 * background (onAppPause), which the manager does only once the app has been left with all its
 * activities destroyed (onAppDestroy).
 */
@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    /**
     * The calls for an ad that is shown, in order, with visible true reported last, after the
     * close.
     */
    private static final List<String> SHOWN = List.of("loaded", "showed", "impression", "closed", "visible true");
    /**
     * The calls for a refused show: the failure, then visible false.
     */
    private static final List<String> REFUSED = List.of("failed", "visible false");

    private final AppOpenManager manager = AppOpenManager.getInstance();
    private final List<String> events = new ArrayList<>();
    private AppOpenConfig settings;
    private AdUnit unit;

    @Before
    public void setUp() throws Exception {
        Host.app();
        BaseAdLoader.adShowing = false;
        MobileAds.failNextLoads(0);
        Host.settle();
        // The singleton's live config; the tests edit its exclusions, layouts and callback in
        // place.
        settings = AdsManager.getInstance().getOpenAdConfig();
        unit = settings.adUnit;
    }

    @After
    public void tearDown() {
        MobileAds.failNextLoads(0);
    }

    @Test
    public void comingBackShowsTheCachedAdButNotInsideTheIntervalNorOnAnExcludedActivity() {
        ActivityController<AppActivity> launcher = launch();
        // Launching has already loaded the unit, so there is a cached ad before the first trip.
        assertEquals(1, unit.getLoadState());

        // Leaving alone shows nothing; the ad comes on coming back.
        leave(launcher);
        assertEquals(List.of(), events);
        comeBack(launcher);
        assertEquals(SHOWN, events);
        // After the ad closes, the unit is at load state 1 again.
        assertEquals("reloaded after dismissal", 1, unit.getLoadState());

        events.clear();
        // A second trip right after a show falls inside the interval and is refused, yet the
        // cached ad is kept.
        leave(launcher);
        comeBack(launcher);
        assertEquals(REFUSED, events);
        assertNotNull("the ad is kept", manager.getLoadedAd(unit));

        events.clear();
        // The show time is cleared so the interval cannot be the cause; only the exclusion of
        // AppActivity refuses this show.
        BaseAdLoader.lastShownMillis = 0;
        settings.excludedActivities.add(AppActivity.class);
        leave(launcher);
        comeBack(launcher);
        assertEquals(REFUSED, events);
        assertNotNull("the ad is kept", manager.getLoadedAd(unit));
    }

    @Test
    public void theLoadingDialogGoesUpOnLeavingAndTheShowingDialogCoversTheAd() {
        // Both dialogs use the same layout, so assertNotSame below is what tells them apart.
        settings.loadingLayoutId = R.layout.layout_loading_ads;
        settings.showingLayoutId = R.layout.layout_loading_ads;
        // The loading dialog needs the activities to have been destroyed first, hence
        // exitAndLaunch.
        ActivityController<AppActivity> launcher = exitAndLaunch(launch());
        // An ad shown a minute ago: outside the interval.
        BaseAdLoader.lastShownMillis = System.currentTimeMillis() - 60_000;
        leave(launcher);
        assertEquals(List.of(), events);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        assertTrue(loading.isShowing());
        assertNotNull(loading.findViewById(R.id.title_ads));

        // Coming back replaces the loading dialog with a new showing dialog. Loaded is reported
        // within the resume; the rest of the sequence arrives after the idle.
        launcher.restart().resume();
        Dialog showing = ShadowDialog.getLatestDialog();
        assertNotSame(loading, showing);
        assertTrue(showing.isShowing());
        assertEquals(List.of("loaded"), events);
        Host.idle();
        assertEquals(SHOWN, events);
        assertFalse(loading.isShowing());
        assertFalse(showing.isShowing());

        // An ad just shown: leaving is refused at once and puts up no dialog.
        events.clear();
        launcher = exitAndLaunch(launcher);
        BaseAdLoader.lastShownMillis = System.currentTimeMillis();
        leave(launcher);
        assertEquals(REFUSED, events);
        // The latest dialog is still the earlier showing dialog, so the refusal put up none.
        assertSame(showing, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedReloadLeavesNothingToShowUntilItsRetryLoads() {
        ActivityController<AppActivity> launcher = launch();
        // The reload after this show fails, leaving the unit at load state 2.
        MobileAds.failNextLoads(1);
        leave(launcher);
        comeBack(launcher);
        assertEquals(SHOWN, events);
        assertEquals(2, unit.getLoadState());

        events.clear();
        BaseAdLoader.lastShownMillis = 0;
        leave(launcher);
        comeBack(launcher);
        // With no ad loaded, the trip produces no callbacks at all, not even a refusal.
        assertEquals(List.of(), events);

        ShadowLooper.idleMainLooper(AdsManager.getInstance().getRetryDelay(), TimeUnit.MILLISECONDS);
        assertEquals(1, unit.getLoadState());
        // events was still empty, so after this trip it equals SHOWN exactly.
        leave(launcher);
        comeBack(launcher);
        assertEquals(SHOWN, events);
    }

    /**
     * Starts the launcher, then records the shows. The launch itself may show the ad when the
     * manager still holds an activity of an earlier test, so the interval starts afresh after it.
     */
    private ActivityController<AppActivity> launch() {
        ActivityController<AppActivity> launcher = Robolectric.buildActivity(AppActivity.class).setup();
        Host.idle();
        BaseAdLoader.lastShownMillis = 0;
        settings.showCallback = recorder();
        events.clear();
        return launcher;
    }

    /** Leaves the app with its activity destroyed, then launches it again. */
    private ActivityController<AppActivity> exitAndLaunch(ActivityController<AppActivity> launcher) {
        // The activity is destroyed, then the looper is idled for the background delay before the
        // new launch.
        launcher.pause().stop().destroy();
        ShadowLooper.idleMainLooper(LifecycleApplication.backgroundDelayMillis, TimeUnit.MILLISECONDS);
        return launch();
    }

    private static void leave(ActivityController<AppActivity> launcher) {
        launcher.pause().stop();
        // Idling for backgroundDelayMillis lets the work that LifecycleApplication posts with that
        // delay run before the test continues.
        ShadowLooper.idleMainLooper(LifecycleApplication.backgroundDelayMillis, TimeUnit.MILLISECONDS);
    }

    private static void comeBack(ActivityController<AppActivity> launcher) {
        launcher.restart().resume();
        // The idle lets the ad's show, impression and close calls arrive before the events are
        // compared.
        Host.idle();
    }

    private ShowCallback recorder() {
        return new ShowCallback() {
            @Override public void onLoaded(LoadResult result) { events.add("loaded"); }
            @Override public void onFailed(LoadError error) { events.add("failed"); }
            @Override public void onAdClicked() { events.add("clicked"); }
            @Override public void onAdClosed() { events.add("closed"); }
            @Override public void onAdImpression() { events.add("impression"); }
            @Override public void onAdShowed() { events.add("showed"); }
            @Override public void onVisibilityChanged(boolean visible) { events.add("visible " + visible); }
        };
    }
}
