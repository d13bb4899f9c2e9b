/*
 * Drives BannerManager.show against remote config fetched from temporary files through Host, and
 * records each listener callback as a string in calls so each test can compare the exact order of
 * loads, shows and failures. setUp replaces the static BannerManager.instance with a new one, so
 * every test starts with nothing loaded in memory. Preferences written by earlier fetches are not
 * cleared, which is why later steps rely on a copy kept by an earlier step. The config file
 * property is put back after each test and restored after the class.
 */
package app.banner;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ads.manager.LoadError;
import ads.manager.LoadResult;
import analytics.AdsManager;
import app.lifecycle.LifecycleApplication;
import remoteconfig.ConfigManager;
import testing.Host;

/**
 * House banners sit in remote config under "house_banners" as a JSON array whose item keys are
 * hidden strings, so "" here: {'': 'id'} is an item with that id (and the same package, image and
 * link), and an item whose "" is an array of language entries takes its texts from the entry of
 * the device's language ("en").
 */
@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {

    /**
     * Three items: 'a' is valid and the item with an empty id is dropped. The third keeps its
     * language array as its id and takes the "en" entry as its title, which gives the expected
     * "loaded a, [...]:en".
     */
    private static final String BANNERS = "{'house_banners': [{'': 'a'}, {'': ''}, {'': [{'': 'fr'}, {'': 'en'}]}]}";

    /**
     * Path of the empty-config file named before any test. It is put back into the property after
     * each test, so a test that pointed it at a missing or different file does not affect the next
     * test.
     */
    private static String startFile;
    private LifecycleApplication app;
    /**
     * One entry per callback, in call order. It is cleared between steps so each assertion sees
     * only the callbacks of one show.
     */
    private final List<String> calls = new ArrayList<>();

    @BeforeClass
    public static void nameConfigFile() throws Exception {
        // Written as "{}" so the Application's start fetch succeeds with no banners configured.
        startFile = Host.configFile("{}");
    }

    @AfterClass
    public static void restoreConfigFile() {
        Host.restoreConfig();
    }

    @Before
    public void setUp() throws Exception {
        app = Host.app();
        // Drains the pool and the main looper first, so work left over from the previous test runs
        // before the new manager exists.
        Host.settle();
        // A fresh process: nothing loaded yet, only what the preferences keep.
        BannerManager.instance = new BannerManager();
    }

    @After
    public void renameConfigFile() throws Exception {
        // Drains again after the test so nothing it posted runs once the next test has switched
        // config files.
        Host.settle();
        System.setProperty(ConfigManager.FILE_PROPERTY, startFile);
    }

    @Test
    public void showHandsTheItemsOfRemoteConfigToTheViewsListener() throws Exception {
        // Host.fetch writes BANNERS and fetches again, so remote config already holds the items
        // when show is called.
        Host.fetch(BANNERS);
        show(new FrameLayout(app));
        // Nothing cached yet: the valid items once remote config answers.
        assertEquals(List.of("loaded a, [{\"\":\"fr\"},{\"\":\"en\"}]:en", "show"), calls);

        // Loaded once: the next view is handed them at once.
        calls.clear();
        // No settle before the assertion: the expected callbacks are already recorded, so a
        // manager that has loaded hands items over during the call itself.
        BannerManager.getInstance().show(new FrameLayout(app), listener());
        assertEquals(List.of("loaded a, [{\"\":\"fr\"},{\"\":\"en\"}]:en", "show"), calls);
    }

    @Test
    public void nothingValidFailsAndTheCachedCopyServesWhenTheFetchFails() throws Exception {
        // A failed fetch with nothing cached: the view is told on the main thread.
        Host.fetch(null);
        // A null JSON names a missing file, so the fetch fails. Getting "failed" rather than
        // "failed off the main thread" proves onFailed ran on the main looper.
        show(new FrameLayout(app));
        assertEquals(List.of("failed"), calls);

        // The only item has an empty id: the fetch succeeds, but no valid item is left, and that
        // also ends in onFailed.
        Host.fetch("{'house_banners': [{'': ''}]}");
        // Replaced so this show cannot reuse anything the previous manager held in memory.
        BannerManager.instance = new BannerManager();
        calls.clear();
        show(new FrameLayout(app));
        assertEquals(List.of("failed"), calls);

        Host.fetch("{'house_banners': [{'': 'a'}]}");
        BannerManager.instance = new BannerManager();
        calls.clear();
        show(new FrameLayout(app));
        // One valid item gives one load and one show. This successful fetch also leaves the copy
        // in preferences that the next step reads.
        assertEquals(List.of("loaded a", "show"), calls);

        // The next start shows the copy kept in the preferences at once, and again once its fetch fails.
        Host.configFile(null);
        app.fetchRemoteConfig();
        Host.idle();
        BannerManager.instance = new BannerManager();
        calls.clear();
        show(new FrameLayout(app));
        // Two load/show pairs for one view, so a listener must tolerate onLoaded and onShow
        // arriving twice.
        assertEquals(List.of("loaded a", "show", "loaded a", "show"), calls);

        // Ads not allowed: the view is hidden and told at once.
        AdsManager.getInstance().getSettings().setFrameworkListener(() -> false);
        FrameLayout view = new FrameLayout(app);
        calls.clear();
        // No settle here: the failure and the GONE visibility are checked as soon as show returns,
        // so this path is synchronous.
        BannerManager.getInstance().show(view, listener());
        assertEquals(List.of("failed"), calls);
        assertEquals(View.GONE, view.getVisibility());
    }

    /** Shows and waits: the load goes through the background pool and the main looper twice. */
    private void show(FrameLayout view) throws InterruptedException {
        BannerManager.getInstance().show(view, listener());
        for (int i = 0; i < 3; i++) {
            Host.settle();
        }
    }

    private PreloadListener listener() {
        return new PreloadListener() {
            @Override
            public void onLoaded(LoadResult<List<AdItem>> result) {
                List<String> items = new ArrayList<>();
                for (AdItem item : result.getValue()) {
                    // The item 'a' has an empty title and is recorded as "a". The language item is
                    // recorded as its id, then ":" and "en".
                    items.add(item.getId() + (item.getContent().title.isEmpty() ? "" : ":" + item.getContent().title));
                }
                calls.add("loaded " + String.join(", ", items));
            }

            @Override
            public BannerState.BannerCallback onShow(LoadResult<List<AdItem>> result) {
                calls.add("show");
                return null;
            }

            @Override
            public void onFailed(LoadError error) {
                // Records which thread made the call, so a failure delivered off the main thread
                // becomes a different string and fails the equality check.
                calls.add(Looper.getMainLooper().isCurrentThread() ? "failed" : "failed off the main thread");
            }
        };
    }
}
