/*
 * Fixes the load listener to AppOpenAd; subclasses implement onLoaded and onError.
 */
package app.ads.openad;

import ads.manager.TypedAdLoadListener;

import com.google.android.gms.ads.appopen.AppOpenAd;

public abstract class LoadCallback
        implements TypedAdLoadListener<AppOpenAd> {
}
