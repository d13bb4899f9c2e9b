// Part of the stand-ins for the Google Mobile Ads SDK (not an SDK class itself): the one place
// that decides how a load is answered (and keeps the test-requested failures), and the order in
// which a shown full-screen ad reports. It lets the project's code run; no real ads are served.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.function.Consumer;

public final class StandInAds {

    private static final String DOMAIN = "com.google.android.gms.ads";
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final int ERROR_CODE_NO_FILL = 3;

    // How many of the next loads fail; set by MobileAds.failNextLoads, read by every loader.
    private static int loadsToFail = 0;

    private StandInAds() {
    }

    static synchronized void setLoadsToFail(int count) {
        loadsToFail = Math.max(0, count);
    }

    private static synchronized boolean takeFailure() {
        if (loadsToFail <= 0) {
            return false;
        }
        loadsToFail--;
        return true;
    }

    /**
     * Decides now how a load of the given unit ends and answers on the main looper:
     * an empty or null unit id fails, a failure asked for by a test fails, anything else loads.
     */
    public static void answerLoad(String adUnitId, Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        LoadAdError error = null;
        // Real loads can also fail on network or internal errors or lack of inventory; here only
        // these two cases fail.
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            error = new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: the ad unit id is empty.", DOMAIN);
        } else if (takeFailure()) {
            error = new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", DOMAIN);
        }
        LoadAdError failure = error;
        postToMain(() -> {
            if (failure == null) {
                onLoaded.run();
            } else {
                onFailed.accept(failure);
            }
        });
    }

    /**
     * Plays a full-screen ad on the main looper: showed, impression, then (when a reward listener
     * is given) the reward, then dismissed.
     */
    public static void showFullScreen(FullScreenContentCallback callback, OnUserEarnedRewardListener rewardListener) {
        postToMain(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            postToMain(() -> {
                // The reward is always granted here, where the real SDK grants it only once the
                // user earns it.
                if (rewardListener != null) {
                    rewardListener.onUserEarnedReward(new RewardItem() {
                    });
                }
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            });
        });
    }

    static void postToMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
