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
import java.util.List;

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
        ActivityWatcher.addDrawListener(activity, "", () -> draws.add("unnamed"));
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        observer.dispatchOnDraw();
        assertEquals(List.of("score"), draws);

        ActivityWatcher.removeDrawListener(activity, "score");
        observer.dispatchOnDraw();
        assertEquals(List.of("score"), draws);

        launcher.pause().stop().destroy();
        assertNull(ActivityWatcher.currentActivity());
    }
}
