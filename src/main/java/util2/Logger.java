package util2;

import android.util.Log;

public class Logger
{

    public Logger()
    {
    }

    public static int debug(String s, String s1)
    {
        return Log.d(s, s1);
    }

    public static int error(String s, String s1)
    {
        return Log.e(s, s1);
    }
}
