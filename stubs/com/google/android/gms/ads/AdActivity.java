// Stand-in for the Google Mobile Ads SDK class AdActivity: lets the project's code run (no real ads).
// The stand-ins never start it; the project only checks whether an activity is one.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
