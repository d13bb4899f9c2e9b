/*
 * Reads and writes float, long and string values in one private SharedPreferences file per app.
 * getPrefsName names the file from the package name plus a fixed suffix. Each getter returns the
 * caller's default when the key is absent, and each putter writes one key and commits it
 * synchronously.
 */
package util2;

import android.content.Context;
import android.content.SharedPreferences;

import analytics.BytesConverter;

public class PreferenceUtils
{

    public PreferenceUtils()
    {
    }

    public static float getFloatPref(Context context, String key, float defaultValue)
    {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
        // The contains check returns the default explicitly. A key stored with another type would
        // make getFloat throw ClassCastException.
        if (prefs.contains(key))
        {
            return prefs.getFloat(key, defaultValue);
        } else
        {
            return defaultValue;
        }
    }

    public static long getLongPref(Context context, String key, long defaultValue)
    {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
        if (prefs.contains(key))
        {
            return prefs.getLong(key, defaultValue);
        } else
        {
            return defaultValue;
        }
    }

    /**
     * Returns a fresh editor on each call; its changes take effect only after commit or apply.
     */
    public static SharedPreferences.Editor getEditor(Context context)
    {
        return context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE).edit();
    }

    public static String getStringPref(Context context, String key, String defaultValue)
    {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
        if (prefs.contains(key))
        {
            return prefs.getString(key, defaultValue);
        } else
        {
            return defaultValue;
        }
    }

    public static void putFloatPref(Context context, String key, float value)
    {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putFloat(key, value);
        // commit writes to disk on the calling thread, and its success result is ignored.
        editor.commit();
    }

    public static void putLongPref(Context context, String key, long value)
    {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putStringPref(Context context, String key, String value)
    {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Every read and write goes through this name, so changing it moves all values to a different
     * file.
     */
    public static String getPrefsName(Context context)
    {
        return (new StringBuilder()).append(context.getPackageName()).append(BytesConverter.convert(new byte[] {}, new byte[] {})).toString();
    }
}
