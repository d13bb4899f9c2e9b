/*
 * Lazily creates one shared holder that keeps the most recently passed activity behind a weak
 * reference, so holding it does not keep that activity alive.
 */
package app.lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 以弱引用保存最近一次创建或恢复的 Activity。
 */
public class CurrentActivityHolder {
    public volatile static CurrentActivityHolder instance;
    public WeakReference<Activity> activityWeakReference = null;

    public static CurrentActivityHolder getInstance() {
        if (instance == null) {
            synchronized (CurrentActivityHolder.class) {
                // Second check under the lock so two racing first callers create only one holder.
                if (instance == null) {
                    instance = new CurrentActivityHolder();
                }
            }
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
    }
}
