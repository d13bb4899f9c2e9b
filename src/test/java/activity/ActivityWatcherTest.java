/*
 * Robolectric test of ActivityWatcher across launcher lifecycles. It checks that the resumed
 * activity is tracked and that draw listeners run by name on the decor view's draw dispatch. It
 * also checks that listeners can be removed, even from inside their own run, and that they survive
 * another launcher's stop until every launcher is gone.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.ViewTreeObserver;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class ActivityWatcherTest {

    @Test
    public void watcherKnowsTheResumedActivityAndRunsNamedDrawListeners() {
        Host.app();
        ActivityController<AppActivity> launcher = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = launcher.get();
        assertSame(activity, ActivityWatcher.currentActivity());

        List<String> draws = new ArrayList<>();
        ActivityWatcher.addDrawListener(activity, "score", () -> draws.add("score"));
        // This listener never runs: after a dispatch, draws holds only score.
        ActivityWatcher.addDrawListener(activity, "", () -> draws.add("unnamed"));
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        observer.dispatchOnDraw();
        assertEquals(List.of("score"), draws);

        ActivityWatcher.removeDrawListener(activity, "score");
        observer.dispatchOnDraw();
        // A removed listener stays silent, so draws is unchanged.
        assertEquals(List.of("score"), draws);

        // Listeners that remove themselves while a draw is dispatched.
        for (String name : List.of("once-a", "once-b")) {
            ActivityWatcher.addDrawListener(activity, name, () -> {
                draws.add(name);
                ActivityWatcher.removeDrawListener(activity, name);
            });
        }
        observer.dispatchOnDraw();
        observer.dispatchOnDraw();
        // After two dispatches each self-removing listener ran once. Score from before plus once-a
        // and once-b give three entries, and the set ignores their order.
        assertEquals(Set.of("score", "once-a", "once-b"), new HashSet<>(draws));
        assertEquals(3, draws.size());

        // A second launcher in front of the first: the first one's stop leaves it the listeners.
        launcher.pause();
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class).setup();
        ActivityWatcher.addDrawListener(second.get(), "level", () -> draws.add("level"));
        launcher.stop().destroy();
        second.get().getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        // Index 3 follows the three earlier entries, so level is the first thing the second
        // launcher's draw adds.
        assertEquals("level", draws.get(3));

        second.pause().stop().destroy();
        // With both launchers destroyed, no activity is current.
        assertNull(ActivityWatcher.currentActivity());
    }
}
