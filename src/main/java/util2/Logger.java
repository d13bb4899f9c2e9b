/*
 * Thin static wrappers over android.util.Log debug and error output that return Log's result
 * unchanged.
 */
package util2;

import android.util.Log;

public class Logger
{

    public Logger()
    {
    }

    public static int debug(String tag, String message)
    {
        return Log.d(tag, message);
    }

    public static int error(String tag, String message)
    {
        return Log.e(tag, message);
    }
}
