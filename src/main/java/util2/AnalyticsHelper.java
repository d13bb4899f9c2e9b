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

    public static boolean hasEvent(String s)
    {
        return ConfigManager.getInstance().getConfigMap().containsKey(s);
    }

    public static void logEvent(Context context, String s, Bundle bundle)
    {
        FirebaseAnalytics.getInstance(context).logEvent(s, bundle);
    }
}
