// Stand-in for the consent SDK class UserMessagingPlatform: lets the project's code run (no real ads).
// No consent form is ever required.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {

    private static final ConsentInformation consentInformation = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // Answers at once; the real SDK may first show a form.
        listener.onConsentFormDismissed(null);
    }
}
