/*
 * Builds view intents for an app's store listing and starts them from the given activity. One goes
 * through the market: scheme, optionally pinned to one store app; the other opens the store's web
 * page.
 */
package store;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens the store page of the app an update config names.
 */
public final class StoreNavigator {

    // The store app's page for the package, opened in the given store app when one is named.
    public static void launchPrimaryUpdate(Activity activity, String packageName, String storePackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // TextUtils.isEmpty also covers null, so a missing store package leaves the choice of
        // handler to the system.
        if (!TextUtils.isEmpty(storePackage)) {
            intent.setPackage(storePackage);
        }
        start(activity, intent);
    }

    // The store's web page for the package.
    public static void launchSecondaryUpdate(Activity activity, String packageName, String storePackage) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }

    private static void start(Activity activity, Intent intent) {
        // Any failure to start, such as no app handling the intent, is only printed, and the
        // caller gets no signal.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
