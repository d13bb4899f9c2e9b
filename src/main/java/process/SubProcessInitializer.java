/*
 * Entry point for processes other than the main one; it only logs the package name and sets
 * nothing up.
 */
package process;

import android.content.Context;

import util2.Logger;

/**
 * Set-up for the app's processes other than the main one.
 */
public final class SubProcessInitializer {

    public static void initialize(Context context) {
        Logger.debug("SubProcessInitializer", "sub process of " + context.getPackageName());
    }
}
