/*
 * Brings the remote sample rate in after a successful remote-config fetch, the callback registered
 * by AdsManager.applySampling. On success it moves to a background thread, stores the remote rate
 * in the builder and in preferences, then checks the stored per-install draw against it to set the
 * manager's sampleEnabled flag. A failed fetch is only logged, so the rate and draw from start-up
 * stay in force.
 */
package analytics;

import app.lifecycle.LifecycleApplication;

import scheduler.TaskScheduler;

import java.util.Random;

import remoteconfig.ConfigManager;

import util2.AnalyticsHelper;
import util2.Logger;
import util2.PreferenceUtils;

public class SampleRateCallback implements LifecycleApplication.ConfigFetchCallback {
    private final AdsManager manager;
    private final LifecycleApplication app;
    private final String sampleRateKey;
    private final String randomKey;

    public SampleRateCallback(AdsManager manager, LifecycleApplication application, String sampleRateKey, String randomKey) {
        this.manager = manager;
        this.app = application;
        this.sampleRateKey = sampleRateKey;
        this.randomKey = randomKey;
    }

    @Override
    public void onConfigFetchFailed() {
        Logger.debug(manager.tag, BytesConverter.convert(new byte[]{},
                new byte[]{}));
    }

    @Override
    public void onConfigFetchSucceeded() {
        TaskScheduler.getInstance().runInBackground(() -> fetchSampleRate(app, sampleRateKey, randomKey));
    }

    // Applies the remote sample rate and re-evaluates the stored random draw against it
    private void fetchSampleRate(LifecycleApplication application, String sampleRateKey, String randomKey) {
        final String key = manager.getSettings().getSampleKey();
        // Nothing changes when the remote config lacks the key.
        if(!AnalyticsHelper.hasConfigKey(key)) return;

        final float remoteSampleRate = (float) ConfigManager.getInstance().getDouble(key);

        manager.getSettings().setSampleRate(remoteSampleRate);
        PreferenceUtils.putFloatPref(application, sampleRateKey, remoteSampleRate);

        float storedRandom = PreferenceUtils.getFloatPref(application, randomKey, -1f);
        // Makes the same draw as applySampling, 0.00 to 0.99, when none is stored.
        if(storedRandom < 0 || storedRandom > 1) {
            final Random rand = new Random();
            storedRandom = (float) rand.nextInt(100) * 1f / 100f;
            PreferenceUtils.putFloatPref(application, randomKey, storedRandom);
        }

        // Strict comparison: a rate of 0.5 against a draw of 0.5 turns sampling off.
        manager.sampleEnabled.set(remoteSampleRate > storedRandom);
    }
}
