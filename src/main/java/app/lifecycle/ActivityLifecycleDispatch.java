/*
 * Holds one static method per core ActivityLifecycleListener callback, each taking the listener,
 * the activity and that callback's extra argument. Every body is empty, so a call has no effect.
 * The methods share no state and need no call order.
 */
package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * {@link ActivityLifecycleListener} 各回调对应的空实现静态方法。
 */
public final class ActivityLifecycleDispatch {

    public static void dispatchCreated(ActivityLifecycleListener listener, @NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    public static void dispatchStarted(ActivityLifecycleListener listener, @NonNull Activity activity) {
    }

    public static void dispatchResumed(ActivityLifecycleListener listener, @NonNull Activity activity) {
    }

    public static void dispatchPaused(ActivityLifecycleListener listener, @NonNull Activity activity) {
    }

    public static void dispatchStopped(ActivityLifecycleListener listener, @NonNull Activity activity) {
    }

    public static void dispatchSaveInstanceState(ActivityLifecycleListener listener, @NonNull Activity activity, @NonNull Bundle outState) {
    }

    public static void dispatchDestroyed(ActivityLifecycleListener listener, @NonNull Activity activity) {
    }
}
