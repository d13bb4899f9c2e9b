/*
 * Takes the remote timeout in after a successful remote-config fetch: on a background thread it
 * writes the value into the builder and under the same preference key that
 * AdsManager.applyRemoteTimeout reads on the next start. A failed fetch is only logged.
 */
package analytics;

import app.lifecycle.LifecycleApplication;

import scheduler.TaskScheduler;

import remoteconfig.ConfigManager;

import util2.AnalyticsHelper;
import util2.Logger;
import util2.PreferenceUtils;

public class TimestampCallback implements LifecycleApplication.ConfigFetchCallback {
    private final AdsManager manager;
    private final LifecycleApplication app;

    public TimestampCallback(AdsManager manager, LifecycleApplication application) {
        this.manager = manager;
        this.app = application;
    }

    @Override
    public void onConfigFetchFailed() {
        Logger.debug(manager.tag, BytesConverter.convert(new byte[]{},
                new byte[]{}));
    }

    @Override
    public void onConfigFetchSucceeded() {
        TaskScheduler.getInstance().runInBackground(() -> fetchTimeout(app));
    }

    // Takes the remote timeout over and keeps it for the next start
    private void fetchTimeout(LifecycleApplication application) {
        final String key = manager.getSettings().getTimeoutKey();
        // When the key is absent, the stored or default timeout stays in force.
        if (!AnalyticsHelper.hasConfigKey(key)) return;
        long remoteTimeout = ConfigManager.getInstance().getLong(key);
        manager.getSettings().setTimeoutMillis(remoteTimeout);
        PreferenceUtils.putLongPref(application, manager.getSettings().getTimeoutKey(), remoteTimeout);
    }
}
