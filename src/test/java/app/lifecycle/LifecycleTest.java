/*
 * Checks LifecycleApplication's start and its bookkeeping. The start fetch reads the named remote
 * config file, UpdateManager's listeners get registered, and the resumed activity is tracked. The
 * app-level lifecycle is derived from activity callbacks, holding back pause, stop and destroy for
 * backgroundDelayMillis so a hand-over between activities is not reported as leaving the
 * foreground. Config fetch callbacks are called once per fetch outcome, including for callers
 * added after the fetch ends. Robolectric makes a new Application for each test, and the file
 * property is reset after each test because some tests point it at other files.
 */
package app.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameApplication;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import activity.ActivityWatcher;
import app.config.UpdateManager;
import remoteconfig.ConfigManager;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    private static String startFile;

    // Named before Robolectric makes each test's Application, so its start fetch reads this file.
    @BeforeClass
    public static void nameConfigFile() throws Exception {
        // The value under 'start' is what the first test reads back through ConfigManager.
        startFile = Host.configFile("{'start': 'read from the named file'}");
    }

    @After
    public void renameConfigFile() {
        // Put back so the next test's Application start fetch reads the named file, not one a test
        // left behind.
        System.setProperty(ConfigManager.FILE_PROPERTY, startFile);
    }

    @AfterClass
    public static void restoreConfigFile() {
        Host.restoreConfig();
    }

    @Test
    public void startFetchesRemoteConfigAndRegistersListeners() {
        // Host.app idles the main looper, so the start fetch has ended before the checks.
        LifecycleApplication app = Host.app();
        assertTrue(app instanceof GameApplication);
        // configState equals configSucceeded, so the start fetch succeeded on the named file.
        assertEquals(app.configSucceeded, app.configState);
        assertEquals("read from the named file", ConfigManager.getInstance().getString("start"));

        UpdateManager updates = UpdateManager.getInstance();
        // UpdateManager's activity and app listeners are registered by the Application's start,
        // before any activity exists.
        assertTrue(app.activityLifecycleListeners.contains(updates.activityListener));
        assertTrue(app.appLifecycleListeners.contains(updates.appListener));
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Both ActivityWatcher and CurrentActivityHolder's weak reference point at the resumed
        // activity.
        assertSame(activity, ActivityWatcher.currentActivity());
        assertSame(activity, CurrentActivityHolder.getInstance().activityWeakReference.get());
    }

    @Test
    public void appLifecycleFollowsActivitiesWithTheBackgroundDelay() {
        LifecycleApplication app = Host.app();
        List<String> events = new ArrayList<>();
        // Records each app-level event by name, so the list shows both count and order.
        app.addApplicationLifecycleListener(new ApplicationLifecycleListener() {
            @Override public void onAppCreate() { events.add("create"); }
            @Override public void onAppStart() { events.add("start"); }
            @Override public void onAppResume() { events.add("resume"); }
            @Override public void onAppPause() { events.add("pause"); }
            @Override public void onAppStop() { events.add("stop"); }
            @Override public void onAppDestroy() { events.add("destroy"); }
        });

        ActivityController<AppActivity> first = Robolectric.buildActivity(AppActivity.class).setup();
        // The first activity's setup gives create, start and resume with no delay.
        assertEquals(List.of("create", "start", "resume"), events);
        assertFalse(LifecycleApplication.isAppBackground());

        // Another activity resumed within the delay: the app never left the foreground.
        first.pause();
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class).setup();
        first.stop().destroy();
        ShadowLooper.idleMainLooper(LifecycleApplication.backgroundDelayMillis, TimeUnit.MILLISECONDS);
        // Still only three events after the full delay: the second activity resumed before the
        // timer ran out, so no pause, stop or destroy was reported even though the first activity
        // was destroyed.
        assertEquals(3, events.size());

        // To the background: pause and stop only once the delay has passed.
        second.pause().stop();
        // One millisecond short of the delay nothing is reported, and the next millisecond gives
        // pause and stop, so the report comes exactly at backgroundDelayMillis.
        ShadowLooper.idleMainLooper(LifecycleApplication.backgroundDelayMillis - 1, TimeUnit.MILLISECONDS);
        assertEquals(3, events.size());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(List.of("pause", "stop"), events.subList(3, events.size()));
        assertTrue(LifecycleApplication.isAppBackground());
        // The second activity is stopped but not destroyed, so not all activities are gone.
        assertFalse(app.isAllActivityDestroyed());

        second.restart().resume();
        // Coming back is reported at once as start and resume, without waiting for a delay.
        assertEquals(List.of("start", "resume"), events.subList(5, events.size()));
        assertFalse(LifecycleApplication.isAppBackground());

        second.pause().stop().destroy();
        // Still seven events right after destroying the last activity, because destroy is also
        // held back by the delay.
        assertEquals(7, events.size());
        ShadowLooper.idleMainLooper(LifecycleApplication.backgroundDelayMillis, TimeUnit.MILLISECONDS);
        assertEquals(List.of("pause", "stop", "destroy"), events.subList(7, events.size()));
        // After the delay pause, stop and destroy arrive together, and the app lifecycle ends at
        // APP_LIFECYCLE_DESTROY_APP.
        assertEquals(LifecycleApplication.APP_LIFECYCLE_DESTROY_APP, LifecycleApplication.getAppLifecycle());
        assertTrue(LifecycleApplication.isAppBackground());
        assertTrue(app.isAllActivityDestroyed());
    }

    @Test
    public void configCallbacksAreCalledOnceWhenTheFetchEnds() throws Exception {
        LifecycleApplication app = Host.app();
        // A missing file makes this fetch fail; the recorders are added before idle, so they wait
        // for the outcome.
        Host.configFile(null);
        app.fetchRemoteConfig();
        Recorder waiting = new Recorder(app);
        Recorder removed = new Recorder(app);
        // Removed before the fetch ends, so it is never called.
        app.removeFBRemoteConfigCallBack(removed);
        assertEquals("", waiting.calls);
        Host.idle();
        assertEquals("failed ", waiting.calls);
        assertEquals("", removed.calls);
        // A callback added after the fetch ended is called at once with the last outcome, from
        // inside its constructor.
        assertEquals("failed ", new Recorder(app).calls);

        Host.configFile("{'level': 3}");
        app.fetchRemoteConfig();
        Recorder pending = new Recorder(app);
        assertEquals("", pending.calls);
        Host.idle();
        assertEquals("succeeded ", pending.calls);
        // waiting is not called by the second fetch, because a callback is dropped after its one
        // call.
        assertEquals("failed ", waiting.calls);
        assertEquals("succeeded ", new Recorder(app).calls);
        // The second file's value is active once the fetch succeeded.
        assertEquals(3L, ConfigManager.getInstance().getLong("level"));

        // The fetch has ended but its values are not activated yet: a new caller waits for them.
        Host.configFile("{'level': 4}");
        app.fetchRemoteConfig();
        // Runs exactly one main-looper task and leaves the rest queued.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Recorder early = new Recorder(app);
        assertEquals("", early.calls);
        Host.idle();
        assertEquals("succeeded ", early.calls);
    }

    /** A callback that adds itself to the app and records each call. */
    private static class Recorder implements LifecycleApplication.ConfigFetchCallback {
        /**
         * Each call appends its word and a space, so "failed " means exactly one failure call and
         * nothing else.
         */
        String calls = "";

        Recorder(LifecycleApplication app) {
            // Registers in the constructor, so a fetch that has already ended can call back before
            // the constructor returns.
            app.addFBRemoteConfigCallBack(this);
        }

        @Override
        public void onConfigFetchSucceeded() {
            calls += "succeeded ";
        }

        @Override
        public void onConfigFetchFailed() {
            calls += "failed ";
        }
    }
}
