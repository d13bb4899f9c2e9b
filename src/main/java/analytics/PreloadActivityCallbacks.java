/*
 * Hooks activity creation to start a preload step on activities that implement PreloadActivity,
 * using AdsManager state to choose between preloading at once, requesting consent first, or
 * preloading only once. It also counts live activities and resets launchState to 1 when that count
 * drops to zero.
 */
package analytics;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.lifecycle.ActivityLifecycleListener;

import util2.CountryDetector;

public class PreloadActivityCallbacks implements ActivityLifecycleListener {

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Only activities implementing PreloadActivity get the pre-draw hook, but every
        // created activity is counted below.
        if (activity != null && activity instanceof PreloadActivity) {
            final View decorView = activity.getWindow().getDecorView();
            final View rootView = decorView.getRootView();

            // The listener runs just before the window's next draw pass and removes itself first,
            // so the decision is made only once per activity.
            rootView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Remove the listener to avoid multiple calls
                            rootView.getViewTreeObserver().removeOnPreDrawListener(this);

                            if (!AdsManager.getInstance().isAdsAllowed()) {
                                ((PreloadActivity) activity).toPreload();
                                // Returning false cancels this draw pass, and every branch below
                                // ends the same way.
                                return false;
                            }

                            if (AdsManager.getInstance().isSdkInitialized()) {
                                ((PreloadActivity) activity).toPreload();
                            } else {
                                // If the SDK is not ready, auto-load is on and the country is
                                // listed or debug mode is set, consent is requested instead of
                                // preloading here. Otherwise the getAndSet on preloadStarted lets
                                // only the first activity that sees false call toPreload, and
                                // later activities skip it.
                                if (AdsManager.getInstance().getSettings().isAutoLoad()
                                        && (CountryDetector.isListedCountry(activity)
                                        || AdsManager.getInstance().isDebugMode())) {
                                    AdsManager.getInstance().requestConsentFor(activity);
                                } else {
                                    boolean preloadStarted = AdsManager.getInstance().preloadStarted
                                            .getAndSet(true);
                                    if (!preloadStarted) {
                                        ((PreloadActivity) activity).toPreload();
                                    }
                                }
                            }
                            return false;
                        }
                    });
        }

        // Track activity creation count
        activityCount++;
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Decremented for every destroyed activity to match the increment in onActivityCreated, so
        // it tracks activities still alive; once it reaches zero or below, launchState goes back
        // to 1.
        activityCount--;
        if (activityCount <= 0) {
            launchState = 1;
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    public long lastTimestamp = 0;
    public int activityCount = 0;
    public int launchState = 1;

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        AdsManager.getInstance().isAdsAllowed();
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }
}
