/*
 * Extends the platform's Application.ActivityLifecycleCallbacks and redeclares its seven core
 * callbacks with nullness annotations, so implementers must supply all seven while the API 29 pre
 * and post hooks stay inherited defaults. LifecycleApplication calls each registered listener from
 * its own callbacks.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ActivityLifecycleListener extends Application.ActivityLifecycleCallbacks {
    @Override
    void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState);

    @Override
    void onActivityDestroyed(@NonNull Activity activity);

    @Override
    void onActivityPaused(@NonNull Activity activity);

    @Override
    void onActivityResumed(@NonNull Activity activity);

    @Override
    void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState);

    @Override
    void onActivityStarted(@NonNull Activity activity);

    @Override
    void onActivityStopped(@NonNull Activity activity);
}
