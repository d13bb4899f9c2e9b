/*
 * Follows every activity of an application through its lifecycle callbacks, keeping a strong list
 * of created activities and a weak reference to the one last resumed. When an activity starts, it
 * installs one draw listener per activity class on the decor view, and that listener fans each
 * draw out to a map of named listeners managed by putListener and removeListener. When an activity
 * stops, detach unregisters that class's decor listeners and discards its named listeners, unless
 * another instance of the same class is in front. The named-listener maps, and the reads of them
 * during a draw, are guarded by the tracker's own lock.
 */
package activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Entries are keyed by activity class, not by instance, so two live instances of one class
     * share them; detach unregisters and drops the entry.
     */
    public final HashMap<Class<? extends Activity>, ViewTreeObserver.OnGlobalLayoutListener> globalLayoutListeners = new HashMap<>();

    public final HashMap<Class<? extends Activity>, ViewTreeObserver.OnDrawListener> drawListeners = new HashMap<>();

    /**
     * Maps each activity class to its listener names and their draw listeners; the dispatcher
     * built in installDrawListener reads this on every draw.
     */
    public final HashMap<Class<? extends Activity>, HashMap<String, ViewTreeObserver.OnDrawListener>> listenersByActivity = new HashMap<>();

    /**
     * Holds strong references from creation until onActivityDestroyed removes them.
     */
    public ArrayList<Activity> activities = new ArrayList<>();

    public WeakReference<Activity> resumedActivity = null;


    public void putListener (Activity activity, String name, ViewTreeObserver.OnDrawListener listener) {

        synchronized (this) {

            Reference<Activity> reference = new WeakReference<>(activity);

            // The per-class map is created on the first registration for a class; putting an
            // existing name again replaces its listener.
            if (reference.get() == null
                    || listenersByActivity.get(reference.get().getClass()) == null)
                listenersByActivity.put(reference.get().getClass(), new HashMap<String, ViewTreeObserver.OnDrawListener>());

            HashMap<String, ViewTreeObserver.OnDrawListener> activityListeners =
                    listenersByActivity.get(reference.get().getClass());

            if (activityListeners == null) activityListeners = new HashMap<>();

            activityListeners.put(name, listener);

            listenersByActivity.put(reference.get().getClass(), activityListeners);

        }
    }

    public final void detach (Activity activity) {

        // a newer instance of the same class is in front: the entries are its own
        Activity resumed = getResumedActivity();
        if (resumed != null && resumed != activity && resumed.getClass() == activity.getClass()) return;

        ViewTreeObserver vto = activity.getWindow().getDecorView().getViewTreeObserver();

        vto.removeOnGlobalLayoutListener (globalLayoutListeners.get(activity.getClass()));
        globalLayoutListeners.remove(activity.getClass());

        vto.removeOnDrawListener (drawListeners.get(activity.getClass()));
        drawListeners.remove(activity.getClass());

        // Named listeners are dropped too, so after a stop and a later start callers must add them
        // again; until then the new dispatcher finds no map and does nothing.
        listenersByActivity.remove(activity.getClass());
    }

    public Activity getResumedActivity() {

        // Null before the first resume and after the resumed activity is destroyed; get() also
        // yields null once the activity has been collected.
        if (resumedActivity == null) return null;

        return resumedActivity.get();

    }

    public void removeListener (Activity activity, String name) {

        synchronized (this) {

            Reference<Activity> reference = new WeakReference<>(activity);

            // An unknown class or name makes this a no-op.
            if (reference.get() == null
                    || listenersByActivity.get(reference.get().getClass()) == null)
                return;

            HashMap<String, ViewTreeObserver.OnDrawListener> activityListeners =
                    listenersByActivity.get(reference.get().getClass());

            if (activityListeners == null) return;

            activityListeners.remove(name);

            listenersByActivity.put(reference.get().getClass(), activityListeners);

        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

        activities.add(activity);

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

        installDrawListener(activity);

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Only the latest resume is kept; pausing does not clear it.
        resumedActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) { }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        detach(activity);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

        if (resumedActivity != null && resumedActivity.get() == activity) {
            resumedActivity = null;
        }

        activities.remove(activity);

    }

    public final void installDrawListener (final Activity activity) {

        // Posting defers the work to the decor view's message queue instead of running it inside
        // onActivityStarted.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {

                ViewTreeObserver vto = activity.getWindow().getDecorView().getViewTreeObserver();

                ViewTreeObserver.OnDrawListener listener;

                // Dispatches each draw to every listener registered for this activity class.
                listener = new ViewTreeObserver.OnDrawListener() {
                    @Override
                    public void onDraw() {
                        HashMap<String, ViewTreeObserver.OnDrawListener> data;
                        synchronized (ActivityLifecycleTracker.this) {
                            // Copies the map under the lock, so listeners run outside it and may
                            // add or remove names during dispatch without disturbing this loop.
                            data = listenersByActivity.get(activity.getClass());
                            if (data != null) data = new HashMap<>(data);
                        }
                        if (data != null && !data.isEmpty()) {
                            for (ViewTreeObserver.OnDrawListener value : data.values()) {
                                if (value != null) value.onDraw();
                            }
                        }
                    }
                };

                // Replaces any earlier dispatcher stored for the class; detach looks it up here to
                // unregister it.
                drawListeners.put(activity.getClass(), listener);

                vto.addOnDrawListener(drawListeners.get(activity.getClass()));
            }
        });
    }

}
