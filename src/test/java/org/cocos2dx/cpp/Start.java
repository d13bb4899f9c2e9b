/*
 * Starts the app in Robolectric the way it starts on a device and prints a report instead of
 * asserting. It waits about a second for the update dialog, then settles background work and
 * advances the main looper four seconds so that timed work runs. It prints logcat, remote config
 * state, listener counts, the lifecycle, ad settings and each ad unit's load state. A missing
 * update dialog is printed as "none", not treated as a failure.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import analytics.AdUnit;
import analytics.AdsManager;
import testing.Host;

import app.config.UpdateManager;
import app.lifecycle.LifecycleApplication;

/**
 * Starts the program in its host, Robolectric, the way the game engine does: the Application from
 * the manifest, then the launcher activity driven to resumed. Prints logcat and what it did.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        LifecycleApplication app = (LifecycleApplication) RuntimeEnvironment.getApplication();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Up to 50 rounds of a 20 ms real sleep plus a main-looper idle, about one second in
        // total. The loop stops early once the update manager holds a dialog.
        for (int i = 0; i < 50 && UpdateManager.getInstance().dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The splash loop and the loads it starts.
        Host.settle();
        // Advances the main looper's clock four seconds so that delayed tasks posted during start
        // also run.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Host.settle();
        ShadowLog.getLogs().forEach(log -> System.out.println("logcat " + log.tag + ": " + log.msg));
        System.out.println("application: " + app.getClass().getName());
        System.out.println("remote config file: " + System.getProperty("remoteconfig.file"));
        // configState indexes the array: 0 pending, 1 fetched, 2 failed. Any other value throws
        // ArrayIndexOutOfBoundsException.
        System.out.println("remote config: " + new String[]{"pending", "fetched", "failed"}[app.configState]);
        System.out.println("listeners: " + app.appLifecycleListeners.size() + " app, " + app.activityLifecycleListeners.size() + " activity");
        System.out.println("launcher: " + activity.getClass().getName() + " resumed, app lifecycle " + LifecycleApplication.getAppLifecycle());
        AdsManager ads = AdsManager.getInstance();
        System.out.println("ads: SDK initialised " + ads.isSdkInitialized() + ", sampled " + ads.isSampleEnabled()
                + ", request timeout " + ads.getSettings().getTimeoutMillis() + " ms");
        // The legend gives the meaning of the ints that getLoadState returns.
        System.out.println("ad units (-1 idle, 0 loading, 1 loaded, 2 failed): interstitial " + state(ads.getInterstitialConfig().getPrimaryAd())
                + ", app open " + state(ads.getOpenAdConfig().getAdUnit()) + ", rewarded " + state(ads.getRewardedConfig().getPlacement())
                + ", rewarded interstitial " + state(ads.getRewardedInterstitialConfig().getPlacement()));
        Dialog dialog = UpdateManager.getInstance().dialog;
        // The field can hold a dialog that was already dismissed, so only a showing dialog's
        // message is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("update dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        } else {
            System.out.println("update dialog: none");
        }
    }

    private static int state(AdUnit unit) {
        return unit.getLoadState();
    }
}
