/*
 * Each show and each hide is a separate call that takes the activity, which leaves pairing them to
 * the caller.
 */
package app.ads.openad;

import android.app.Activity;

/**
 * Shows and hides the dialogs around an app-open ad: one while it loads, one while it shows.
 */
public interface DialogCallback {

    void showLoadingDialog(Activity activity);

    void hideLoadingDialog(Activity activity);

    void showShowingDialog(Activity activity);

    void hideShowingDialog(Activity activity);
}
