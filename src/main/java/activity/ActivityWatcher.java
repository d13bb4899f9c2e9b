/*
 * Static entry point over one shared ActivityLifecycleTracker, which register creates and attaches
 * to the application; until then the listener methods do nothing and currentActivity returns null.
 * Listener names must be non-empty, and exceptions from the tracker are printed rather than
 * thrown. listOverlayWindows reads the window manager's root views and layout params through
 * WindowManagerReflector to find other windows tied to an activity.
 */
package activity;

import android.app.Activity;
import android.app.Application;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityWatcher {

    public static void addDrawListener(Activity activity, String listenerName, ViewTreeObserver.OnDrawListener listener) {
        if (listenerName == null || listenerName.isEmpty())
            return;
        if (tracker == null)
            return;

        try {
            tracker.putListener(activity, listenerName, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static HashMap<WindowManager.LayoutParams, View> listOverlayWindows(Activity activity){
        HashMap<WindowManager.LayoutParams, View> overlays = new HashMap<>();
        if (activity.getWindow()==null){
            return overlays;
        }
        View currentWindow = activity.getWindow().getDecorView();
        IBinder windowToken = currentWindow.getWindowToken();

        ArrayList<View> viewRoot = WindowManagerReflector.getViewRoots();
        // The two lists are read as parallel, so the decor view's index here picks its layout
        // params; if the decor view is absent, the index is -1 and the result is empty.
        int index = viewRoot.indexOf(currentWindow);
        ArrayList<WindowManager.LayoutParams> layoutList = WindowManagerReflector.getLayoutParamsList();
        if (index < 0 || index >= layoutList.size()) {
            return overlays;
        }

        WindowManager.LayoutParams topLayoutParam = layoutList.get(index);
        IBinder panelParentWindowToken = topLayoutParam.token;
        for (int i = 0; i < layoutList.size(); i++) {
            WindowManager.LayoutParams layoutParam = layoutList.get(i);

            IBinder windowLayoutToken = layoutParam.token;

            if (i == index) {
                continue; //Skip 'our' window
            }

            // A window counts when its token is the activity's window token, null, or the token in
            // the activity's own layout params, and its window id differs from the activity's.
            if (windowLayoutToken == windowToken || windowLayoutToken == null || windowLayoutToken == panelParentWindowToken) {
                if (currentWindow.getWindowId() != viewRoot.get(i).getWindowId()) {

                    // Both flags must be clear: a window with FLAG_NOT_FOCUSABLE set is skipped,
                    // while a focusable, touch-modal one is returned, keyed by its params.
                    if ((layoutParam.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                        if ((layoutParam.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0) {
                            overlays.put(layoutParam, viewRoot.get(i));
                        }
                    }
                }
            }
        }

        return overlays;
    }

    public static ActivityLifecycleTracker tracker;

    public static void register (Application application) {

        // The tracker is created once, and later calls reuse it.
        if (tracker == null) tracker = new ActivityLifecycleTracker();

        application.registerActivityLifecycleCallbacks(tracker);

    }

    public static Activity currentActivity() {

        if (tracker == null) return null;

        return tracker.getResumedActivity();

    }

    public static void removeDrawListener(Activity activity, String listenerName) {

        if (listenerName == null || listenerName.isEmpty()) return;

        if (tracker == null) return;

        try {
            tracker.removeListener(activity, listenerName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
