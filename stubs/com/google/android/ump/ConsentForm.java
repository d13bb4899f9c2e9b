// Stand-in for the consent SDK interface ConsentForm: lets the project's code run (no real ads).
// Only its dismissed-listener type is used; no form is ever shown.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {

        void onConsentFormDismissed(FormError error);
    }
}
