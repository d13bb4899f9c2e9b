/*
 * Process-wide helper over a main-looper Handler and the TaskExecutor pool. runOnMainThread runs
 * inline on the main thread and posts otherwise, schedule posts with a delay, and cancel drops
 * every pending post of a runnable.
 */
package scheduler;

import android.os.Handler;
import android.os.Looper;

import util2.TaskExecutor;

/**
 * Runs work on the main thread, now or after a delay, or in the background pool of
 * {@link TaskExecutor}.
 */
public class TaskScheduler {

    public static final TaskScheduler instance = new TaskScheduler();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TaskScheduler getInstance() {
        return instance;
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // Runs at once when already on the main thread, else posts to it.
    public void runOnMainThread(Runnable runnable) {
        // On this inline path the work is done before the call returns, unlike the posted path.
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void runInBackground(Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }

    public void schedule(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void cancel(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }
}
