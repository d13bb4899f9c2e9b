package util2;

import android.content.Context;
import android.content.SharedPreferences;

import analytics.BytesConverter;

public class PreferenceUtils
{

    public PreferenceUtils()
    {
    }

    public static float getFloatPref(Context context, String s, float f)
    {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context), 0);
        if (prefs.contains(s))
        {
            return prefs.getFloat(s, f);
        } else
        {
            return f;
        }
    }

    public static long getLongPref(Context context, String s, long l)
    {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context), 0);
        if (prefs.contains(s))
        {
            return prefs.getLong(s, l);
        } else
        {
            return l;
        }
    }

    public static SharedPreferences.Editor getEditor(Context context)
    {
        return context.getSharedPreferences(getPrefsName(context), 0).edit();
    }

    public static String getStringPref(Context context, String s, String s1)
    {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context), 0);
        if (prefs.contains(s))
        {
            return prefs.getString(s, s1);
        } else
        {
            return s1;
        }
    }

    public static void putFloatPref(Context context, String s, float f)
    {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putFloat(s, f);
        editor.commit();
    }

    public static void putLongPref(Context context, String s, long l)
    {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(s, l);
        editor.commit();
    }

    public static void putStringPref(Context context, String s, String s1)
    {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(s, s1);
        editor.commit();
    }

    public static String getPrefsName(Context context)
    {
        return (new StringBuilder()).append(context.getPackageName()).append(BytesConverter.convert(new byte[] {}, new byte[] {})).toString();
    }
}
