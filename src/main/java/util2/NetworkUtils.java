/*
 * Reports whether the device currently has an active, available network, using
 * ConnectivityManager.
 */
package util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import analytics.BytesConverter;

public class NetworkUtils
{

    public NetworkUtils()
    {
    }

    public static boolean isNetworkAvailable(Context context)
    {
        // The flag starts false and becomes true only when the context, the system service and the
        // active NetworkInfo are all non-null and that network reports itself available; any
        // missing piece yields false.
        boolean available = false;
        if (context != null)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(BytesConverter.convert(new byte[] {}, new byte[] {}));
            if (connectivityManager != null)
            {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable())
                {
                    available = true;
                }
            }
        }
        return available;
    }
}
