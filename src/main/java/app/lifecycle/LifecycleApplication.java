/*
 * Turns the platform's per-activity lifecycle callbacks into application-level events and starts a
 * remote config fetch at start-up. One ActivityLifecycleCallbacks registered in onCreate forwards
 * activity events to the ActivityLifecycleListener list and updates the created, started and
 * resumed counters. When a counter reaches one or zero, it calls a dispatchApp method that
 * notifies ApplicationLifecycleListeners and records the state in the static appLifecycle. App
 * pause goes through a delayed main-looper check that also dispatches stop and destroy when
 * allowed, and a resume within the delay cancels it. Config callbacks added before the fetch
 * settles are queued and flushed once; later ones are answered at once.
 */
package app.lifecycle;

import process.SubProcessInitializer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import activity.ActivityWatcher;

import analytics.BytesConverter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.UpdateManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import remoteconfig.ConfigManager;

// 核心 Application 基类，管理全局生命周期与远程配置拉取
public abstract class LifecycleApplication extends Application {
    // 当前 Application 单例，供 LifecycleApplication.get() 获取 Context
    @SuppressLint("StaticFieldLeak")
    public static LifecycleApplication instance;
    public final String decodedText = BytesConverter.convert(new byte[]{}, new byte[]{});

    /**
     * 远程配置拉取尚未完成。
     */
    public final int configPending = 0;
    /**
     * 远程配置拉取成功。
     */
    public final int configSucceeded = 1;
    /**
     * 远程配置拉取失败。
     */
    public final int configFailed = 2;

    /**
     * 应用级生命周期状态，由各 Activity 的计数推算，见 {@link #getAppLifecycle()}。
     * 所有 Activity 暂停后，延迟 {@link #backgroundDelayMillis} 再检查暂停、停止与销毁状态；
     * 期间若有 Activity 恢复，则取消该检查。
     */
    public static final int APP_LIFECYCLE_CREATE_APP = 0;
    public static final int APP_LIFECYCLE_START_APP = 1;
    public static final int APP_LIFECYCLE_RESUME_APP = 2;
    public static final int APP_LIFECYCLE_PAUSE_APP = 3;
    public static final int APP_LIFECYCLE_STOP_APP = 4;
    public static final int APP_LIFECYCLE_DESTROY_APP = 5;

    /**
     * Static, so it is shared process-wide and readable without an instance. It holds
     * APP_LIFECYCLE_CREATE_APP before any activity exists, and each dispatchApp method overwrites
     * it only after notifying its listeners.
     */
    public static int appLifecycle = APP_LIFECYCLE_CREATE_APP;

    public static boolean sDebug_dont_use_firebase_data = false;
    // 为 true 时 onCreate 不拉取远程配置
    public static boolean firebaseConfigDisabled = false;

    /**
     * At most one of the two methods is called for each registration: at once from
     * addFBRemoteConfigCallBack when a result already exists, or from notifyConfigCallbacks when
     * the pending fetch settles.
     */
    public interface ConfigFetchCallback {
        /**
         * 远程配置拉取成功时回调。
         */
        void onConfigFetchSucceeded();

        /**
         * 远程配置拉取失败时回调。
         */
        void onConfigFetchFailed();
    }

    /**
     * Implements neither method, so subclasses must supply both; it is the type accepted by
     * addABTestCallBack and removeABTestCallBack.
     */
    public abstract static class ConfigFetchAdapter implements ConfigFetchCallback {
    }

    /**
     * Returns null until the first onCreate has run, for example when called from
     * attachBaseContext.
     */
    public static LifecycleApplication get() {
        return instance;
    }

    /**
     * Same object as get(), typed as Context, and null under the same conditions.
     */
    public static Context getContext() {
        return get();
    }

    // Activity 计数与数字配置
    public int createdActivityCount = 0;
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped; reaching 0 is the condition
     * for app stop.
     */
    public int startedActivityCount = 0;
    /**
     * Falling to 0 posts delayedStateCheck; rising back to 1 either dispatches app resume or
     * cancels that post.
     */
    public int resumedActivityCount = 0;
    /**
     * Static and read at each post, so a change applies from the next pause. With 700, an activity
     * switch where the new activity resumes within 0.7 s produces no app-level pause.
     */
    public static long backgroundDelayMillis = 700L;
    /**
     * The three flags start true so the first activity's create, start and resume each pass their
     * guards and dispatch app create, start and resume. Destroy is gated on appStopped and stop on
     * appPaused, so from a running state they arrive as pause, stop, destroy.
     */
    public boolean appPaused = true;
    public boolean appStopped = true;
    public boolean appDestroyed = true;

    /**
     * Reset to pending at each fetch start and set to succeeded or failed on completion; the add
     * and notify methods branch on it.
     */
    public int configState = configPending;

    /**
     * Bound to the main looper, so delayedStateCheck runs on the thread that delivers activity
     * lifecycle callbacks, where the counters are also updated.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one Runnable instance because removeCallbacks matches by identity; a fresh lambda
     * per post could not be cancelled.
     */
    public Runnable delayedStateCheck = () -> runDelayedStateCheck();

    // 远程配置回调与生命周期监听集合
    public ArrayList<ConfigFetchCallback> configCallbacks = new ArrayList<>();

    /**
     * Both lists are walked with for-each on every dispatch, so a listener that adds or removes
     * listeners inside its callback makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    public ArrayList<ApplicationLifecycleListener> appLifecycleListeners = new ArrayList<>();
    public ArrayList<ActivityLifecycleListener> activityLifecycleListeners = new ArrayList<>();

    /**
     * 所有 Activity 暂停并经过延迟后执行。
     */
    private void runDelayedStateCheck() {
        // 依次检查暂停、停止、销毁状态
        dispatchPauseIfNoneResumed();
        // Must run after the pause check, because dispatchStopIfIdle requires appPaused, which the
        // line above may just have set.
        dispatchStopIfIdle();
        // Likewise depends on appStopped from the stop check. While one activity is still created,
        // only pause and stop are dispatched.
        dispatchDestroyIfNoneCreated();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate 中记录单例并初始化基础组件/远程配置
        if (null == instance) {
            // Only the first onCreate sets the singleton; a later instance leaves the earlier one
            // in place.
            instance = this;
        }
        registerLifecycleCallbacks(this);
        // 为主进程之外的 WebView 设置独特数据目录，避免多个进程共用缓存
        setupWebViewDataSuffix();
        // When disabled, configState stays pending, so every callback added later is queued and is
        // not called back unless fetchRemoteConfig runs.
        if (!firebaseConfigDisabled) {
            fetchRemoteConfig();
        }
        UpdateManager.getInstance().registerListeners(this);
        ActivityWatcher.register(this);
    }

    /**
     * Delegates while holding the same monitor. Java monitors are reentrant, so the nested
     * synchronized call does not block.
     */
    public synchronized void addABTestCallBack(ConfigFetchAdapter configAdapter) {
        addFBRemoteConfigCallBack(configAdapter);
    }

    // 已有配置结果时立即回调，否则加入等待列表
    public synchronized void addFBRemoteConfigCallBack(ConfigFetchCallback callback) {
        // The three state fields are final with constant initialisers, which makes them
        // compile-time constants usable as case labels. A settled state calls the callback at once
        // on the caller's thread; a pending state queues it, dropping null.
        switch (configState) {
            case configSucceeded:
                callback.onConfigFetchSucceeded();
                break;
            case configFailed:
                callback.onConfigFetchFailed();
                break;
            default:
                if (callback != null) {
                    // A callback added twice is queued twice and later notified twice.
                    configCallbacks.add(callback);
                }
                break;
        }
    }

    /**
     * 禁用远程配置拉取：置 {@link #firebaseConfigDisabled}，
     * 并关闭 {@link #sDebug_dont_use_firebase_data}。
     * 须在 {@link #onCreate()} 检查 {@link #firebaseConfigDisabled} 之前调用才生效。
     */
    public void disableFirebaseConfig() {
        firebaseConfigDisabled = true;
        sDebug_dont_use_firebase_data = false;
    }

    public synchronized void removeABTestCallBack(ConfigFetchAdapter configAdapter) {
        removeFBRemoteConfigCallBack(configAdapter);
    }

    // 移除等待中的远程配置回调
    public synchronized void removeFBRemoteConfigCallBack(ConfigFetchCallback callback) {
        // ArrayList.remove(Object) drops only the first equal entry. After a flush the list is
        // empty, so removal then has no effect.
        configCallbacks.remove(callback);
    }

    // 获取应用内当前进程名，必要时退回到包名
    public String getCurrentProcessName() {
        // Falls back to the package name when the lookup gives null, so isOnMainProcess reports
        // true whenever this process's entry cannot be found.
        ActivityManager.RunningAppProcessInfo processInfo = getRunningAppProcessInfo();
        if (processInfo == null) {
            return getPackageName();
        }
        return processInfo.processName;
    }

    public ActivityManager.RunningAppProcessInfo getRunningAppProcessInfo() {
        ActivityManager am = (ActivityManager) getSystemService(BytesConverter.convert(new byte[]{}, new byte[]{}));
        // A null manager, a null or empty process list, no entry with this pid, or any exception
        // all end in null.
        try {
            if (am == null) {
                return null;
            }
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos == null || processInfos.isEmpty()) {
                return null;
            }
            // Matches by pid because the list may hold several of the app's processes.
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == pid) {
                    return info;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 当前进程名与包名一致即为主进程
    public boolean isOnMainProcess() {
        // A process whose name is the package name followed by any suffix compares unequal and
        // counts as non-main.
        return getCurrentProcessName().equals(getPackageName());
    }

    // 已无存活 Activity 时派发应用销毁
    public final void dispatchDestroyIfNoneCreated() {
        // Needs appStopped as well as a zero count. If the last activity is destroyed while the
        // pause check is still pending, appStopped is false here, and that check dispatches
        // destroy after pause and stop.
        if (createdActivityCount == 0 && appStopped) {
            // Cancels any queued check so it cannot dispatch pause, stop and destroy again
            // afterwards.
            mainHandler.removeCallbacks(delayedStateCheck);
            appDestroyed = true;
            dispatchAppDestroy();
        }
    }

    public final void dispatchPauseIfNoneResumed() {
        // Rechecks the count because it is read when the check runs, not when the check was
        // posted.
        if (resumedActivityCount == 0) {
            appPaused = true;
            dispatchAppPause();
        }
    }

    public final void dispatchStopIfIdle() {
        // Called from the delayed check and directly from onActivityStopped. Example: the last
        // activity pauses, then stops 200 ms later; appPaused is still false, so stop waits and is
        // sent at the 700 ms check right after pause.
        if (startedActivityCount == 0 && appPaused) {
            appStopped = true;
            dispatchAppStop();
        }
    }

    // 非主进程：执行子进程初始化，并为 WebView 设置独立数据目录
    public final void setupWebViewDataSuffix() {
        // In the main process it returns here; the rest runs only in other processes.
        if (isOnMainProcess()) {
            return;
        }
        SubProcessInitializer.initialize(this);
        // Application.getProcessName exists from API 28, hence the gate; below that no suffix is
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                String processName = Application.getProcessName();
                int suffixStart = processName.indexOf(BytesConverter.convert(new byte[]{}, new byte[]{}));
                // indexOf gives -1 when the separator is absent, and then no suffix is set. If it
                // starts at index 10, characters 10 to the end, separator included, become the
                // suffix. WebView requires this before its first use in the process, which is why
                // it runs from onCreate.
                if (suffixStart > -1) {
                    // 以进程名后缀创建子进程隔离的 WebView 数据目录
                    WebView.setDataDirectorySuffix(processName.substring(suffixStart));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void fetchRemoteConfig() {
        BytesConverter.convert(new byte[]{}, new byte[]{});
        // Reset first so callbacks added while the fetch is in flight are queued rather than
        // answered with an earlier result.
        configState = configPending;
        // 拉取远程配置：成功后再激活，并按结果通知等待中的回调
        ConfigManager.getInstance().fetch(0L).addOnCompleteListener(new OnCompleteListener<Void>() {
            // Records success only when activation succeeded and returned true. The state is
            // written before notifyConfigCallbacks so each queued callback takes its branch from
            // it.
            private void onActivated(Task<Void> task, Boolean activated) {
                if (activated) {
                    configState = configSucceeded;
                } else {
                    configState = configFailed;
                }
                notifyConfigCallbacks(task);
            }

            @Override
            public void onComplete(@NonNull Task<Void> task) {
                BytesConverter.convert(new byte[]{}, new byte[]{});
                BytesConverter.convert(new byte[]{}, new byte[]{});
                // Activation is tried only after a successful fetch; a failed fetch records
                // failure without activating.
                if (task.isSuccessful()) {
                    ConfigManager.getInstance().activate().addOnCompleteListener(activation -> {
                        // The && short-circuits so getResult is read only from a successful task,
                        // since getResult on a failed Tasks task throws.
                        onActivated(task, activation.isSuccessful() && activation.getResult());
                    });
                } else {
                    configState = configFailed;
                    notifyConfigCallbacks(task);
                }
            }
        });
    }

    // 通知所有等待远程配置的回调，成功/失败分支独立执行
    public final void notifyConfigCallbacks(@NonNull Task<Void> task) {
        // Locks the same monitor as the synchronized add and remove methods, so another thread
        // cannot queue or remove a callback mid-flush.
        synchronized (this) {
            new StringBuilder().append(BytesConverter.convert(new byte[]{}, new byte[]{})).append(configCallbacks.size());
            // Walks a copy so a callback that calls removeFBRemoteConfigCallBack, reentrant on
            // this monitor, changes configCallbacks rather than the list being iterated.
            ArrayList<ConfigFetchCallback> snapshot = new ArrayList<>(configCallbacks);
            for (int i = 0; i < snapshot.size(); i++) {
                new StringBuilder().append(BytesConverter.convert(new byte[]{}, new byte[]{})).append(i);
                if (configState == configSucceeded) {
                    snapshot.get(i).onConfigFetchSucceeded();
                } else {
                    snapshot.get(i).onConfigFetchFailed();
                }
            }
            snapshot.clear();
            // Clearing makes each queued callback fire once. Callbacks registered later see the
            // settled state in addFBRemoteConfigCallBack and are answered immediately.
            configCallbacks.clear();
        }
    }

    // 将 Activity 生命周期转发给各监听器，并根据计数派发应用级生命周期
    public final void registerLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Recorded before the listeners run, so they can read the new activity from
                // CurrentActivityHolder.
                CurrentActivityHolder.getInstance().setActivity(activity);
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    listener.onActivityCreated(activity, savedInstanceState);
                }
                // Counted after the listeners, so they still see the previous count.
                createdActivityCount++;
                // If the last activity is destroyed and a new one is created within the delay, the
                // count goes 1, 0, 1, but appDestroyed is still false, so no second app create is
                // sent.
                if (createdActivityCount == 1 && appDestroyed) {
                    appDestroyed = false;
                    dispatchAppCreate();
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    listener.onActivityStarted(activity);
                }
                startedActivityCount++;
                // Same pattern: starting a second activity, or restarting before app stop was
                // dispatched, sends nothing.
                if (startedActivityCount == 1 && appStopped) {
                    appStopped = false;
                    dispatchAppStart();
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                CurrentActivityHolder.getInstance().setActivity(activity);
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    listener.onActivityResumed(activity);
                }
                resumedActivityCount++;
                // On reaching 1: if pause was already dispatched, resume is dispatched; otherwise
                // the pending check is cancelled and the app never left the resumed state.
                if (resumedActivityCount == 1) {
                    if (appPaused) {
                        appPaused = false;
                        dispatchAppResume();
                    } else {
                        mainHandler.removeCallbacks(delayedStateCheck);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    listener.onActivityPaused(activity);
                }
                resumedActivityCount--;
                if (resumedActivityCount == 0) {
                    // Posted only on the fall to zero, and onActivityResumed removes it if an
                    // activity resumes first.
                    mainHandler.postDelayed(delayedStateCheck, backgroundDelayMillis);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    listener.onActivityStopped(activity);
                }
                startedActivityCount--;
                // Stop can be dispatched here directly, but only once app pause has been
                // dispatched.
                dispatchStopIfIdle();
            }

            // This callback and the pre/post ones below only forward to listeners; they touch no
            // counters or app-level state.
            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    listener.onActivitySaveInstanceState(activity, outState);
                }
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    listener.onActivityDestroyed(activity);
                }
                createdActivityCount--;
                dispatchDestroyIfNoneCreated();

            }

            @Override
            public void onActivityPreCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    // The pre/post hooks were added to ActivityLifecycleCallbacks in API 29;
                    // listeners receive them through the inherited default methods only when this
                    // check passes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        listener.onActivityPreCreated(activity, savedInstanceState);
                    }
                }
            }

            @Override
            public void onActivityPostCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        listener.onActivityPostCreated(activity, savedInstanceState);
                    }
                }
            }

            @Override
            public void onActivityPreStarted(@NonNull Activity activity) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        listener.onActivityPreStarted(activity);
                    }
                }
            }

            @Override
            public void onActivityPostStarted(@NonNull Activity activity) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        listener.onActivityPostStarted(activity);
                    }
                }
            }

            @Override
            public void onActivityPreResumed(@NonNull Activity activity) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        listener.onActivityPreResumed(activity);
                    }
                }
            }

            @Override
            public void onActivityPostResumed(@NonNull Activity activity) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        listener.onActivityPostResumed(activity);
                    }
                }
            }

            @Override
            public void onActivityPrePaused(@NonNull Activity activity) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        listener.onActivityPrePaused(activity);
                    }
                }
            }

            @Override
            public void onActivityPostPaused(@NonNull Activity activity) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        listener.onActivityPostPaused(activity);
                    }
                }
            }

            @Override
            public void onActivityPreStopped(@NonNull Activity activity) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        listener.onActivityPreStopped(activity);
                    }
                }
            }

            @Override
            public void onActivityPostStopped(@NonNull Activity activity) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        listener.onActivityPostStopped(activity);
                    }
                }
            }

            @Override
            public void onActivityPreSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        listener.onActivityPreSaveInstanceState(activity, outState);
                    }
                }
            }

            @Override
            public void onActivityPostSaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        listener.onActivityPostSaveInstanceState(activity, outState);
                    }
                }
            }

            @Override
            public void onActivityPreDestroyed(@NonNull Activity activity) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        listener.onActivityPreDestroyed(activity);
                    }
                }
            }

            @Override
            public void onActivityPostDestroyed(@NonNull Activity activity) {
                for (ActivityLifecycleListener listener : activityLifecycleListeners) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        listener.onActivityPostDestroyed(activity);
                    }
                }
            }
        });
    }

    /**
     * Listeners run before appLifecycle is updated, so getAppLifecycle inside onAppCreate still
     * returns the previous state; null entries are skipped. The other dispatchApp methods follow
     * the same order.
     */
    public final void dispatchAppCreate() {
        BytesConverter.convert(new byte[]{}, new byte[]{});
        for (ApplicationLifecycleListener listener : appLifecycleListeners) {
            if (listener != null) {
                listener.onAppCreate();
            }
        }
        appLifecycle = APP_LIFECYCLE_CREATE_APP;
    }

    public final void dispatchAppStart() {
        BytesConverter.convert(new byte[]{}, new byte[]{});
        for (ApplicationLifecycleListener listener : appLifecycleListeners) {
            if (listener != null) {
                listener.onAppStart();
            }
        }
        appLifecycle = APP_LIFECYCLE_START_APP;
    }

    public final void dispatchAppResume() {
        BytesConverter.convert(new byte[]{}, new byte[]{});
        for (ApplicationLifecycleListener listener : appLifecycleListeners) {
            if (listener != null) {
                listener.onAppResume();
            }
        }
        appLifecycle = APP_LIFECYCLE_RESUME_APP;
    }

    public final void dispatchAppPause() {
        BytesConverter.convert(new byte[]{}, new byte[]{});
        for (ApplicationLifecycleListener listener : appLifecycleListeners) {
            if (listener != null) {
                listener.onAppPause();
            }
        }
        appLifecycle = APP_LIFECYCLE_PAUSE_APP;
    }

    public final void dispatchAppStop() {
        BytesConverter.convert(new byte[]{}, new byte[]{});
        for (ApplicationLifecycleListener listener : appLifecycleListeners) {
            if (listener != null) {
                listener.onAppStop();
            }
        }
        appLifecycle = APP_LIFECYCLE_STOP_APP;
    }

    public final void dispatchAppDestroy() {
        BytesConverter.convert(new byte[]{}, new byte[]{});
        for (ApplicationLifecycleListener listener : appLifecycleListeners) {
            if (listener != null) {
                listener.onAppDestroy();
            }
        }
        appLifecycle = APP_LIFECYCLE_DESTROY_APP;
    }

    public static int getAppLifecycle() {
        return appLifecycle;
    }

    // 应用级生命周期为停止或销毁时视为处于后台
    public static boolean isAppBackground() {
        // A paused but not yet stopped app is not background, and neither is the initial CREATE
        // value seen before any activity exists.
        return getAppLifecycle() == APP_LIFECYCLE_STOP_APP ||
                getAppLifecycle() == APP_LIFECYCLE_DESTROY_APP;
    }

    // 以 ActivityLifecycleListener 方式挂钩页面级生命周期
    public void addActivityLifecycleListener(ActivityLifecycleListener listener) {
        activityLifecycleListeners.add(listener);
    }

    public void removeActivityLifecycleListener(ActivityLifecycleListener listener) {
        activityLifecycleListeners.remove(listener);
    }

    // 以 ApplicationLifecycleListener 方式挂钩全局事件
    public void addApplicationLifecycleListener(ApplicationLifecycleListener listener) {
        appLifecycleListeners.add(listener);
    }

    public void removeApplicationLifecycleListener(ApplicationLifecycleListener listener) {
        appLifecycleListeners.remove(listener);
    }

    public boolean isAllActivityDestroyed() {
        // Uses <= so a count below zero still reads as all destroyed; also true before the first
        // activity is created.
        return createdActivityCount <= 0;
    }
}
