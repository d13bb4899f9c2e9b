/*
 * Static helpers: one asks the remote config singleton whether a key is present, and the other
 * forwards an event and its parameters to Firebase Analytics.
 */
package util2;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import remoteconfig.ConfigManager;

public class AnalyticsHelper
{

    public AnalyticsHelper()
    {
    }

    public static boolean hasConfigKey(String key)
    {
        return ConfigManager.getInstance().getConfigMap().containsKey(key);
    }

    public static void logEvent(Context context, String eventName, Bundle bundle)
    {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
    }
}
