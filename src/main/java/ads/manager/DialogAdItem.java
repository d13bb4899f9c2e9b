/*
 * Fills every field of a dialog show request in one constructor: the inherited unit, label and
 * autoReload flag, plus the dialog, its timeout in milliseconds, its priority and its closeable
 * flag. The getters only read these values back; the fields stay public, so callers may also
 * change them after construction.
 */
package ads.manager;

import android.app.Dialog;

import analytics.AdUnit;

/**
 * Show options with a dialog shown around the ad: priority 0 shows at once, 1 shows the dialog for
 * the timeout before the ad, 2 shows it for the timeout after the ad.
 */
public class DialogAdItem extends ShowOptions {

    public Dialog dialog;
    public long timeoutMillis;
    public int priority;
    public boolean closeable;

    public DialogAdItem(AdUnit adUnit, String label, Dialog dialog, long timeoutMillis, int priority, boolean closeable, boolean autoReload) {
        this.adUnit = adUnit;
        this.label = label;
        this.dialog = dialog;
        this.timeoutMillis = timeoutMillis;
        this.priority = priority;
        this.closeable = closeable;
        this.autoReload = autoReload;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isCloseable() {
        return closeable;
    }
}
