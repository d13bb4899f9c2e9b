/*
 * Converts a map of event parameters into an Android Bundle and passes the event name and bundle
 * to AnalyticsHelper.logEvent, through one lazily created shared EventLogger. Each value is stored
 * with the first Bundle setter whose type check it passes, and any exception from conversion or
 * forwarding is caught and printed instead of thrown.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import util2.AnalyticsHelper;

public class EventLogger {

    public static EventLogger instance;

    /**
     * Synchronized so that concurrent first calls create only one instance, and later calls return
     * the stored field.
     */
    public static synchronized EventLogger getInstance() {
        if (instance == null) {
            instance = new EventLogger();
        }
        return instance;
    }

    /**
     * Log an event with the given name and parameters
     * 
     * @param context   The context
     * @param eventName The name of the event to log
     * @param params    The parameters to be logged with the event
     */
    public void logEvent(Context context, String eventName, HashMap<String, Object> params) {
        // A null context or a null or empty event name drops the event silently; params is not
        // checked, so a null map throws inside the try and is printed.
        if (context == null || TextUtils.isEmpty(eventName))
            return;
        try {
            Bundle eventParams = new Bundle();

            for (Map.Entry<String, Object> param : params.entrySet()) {
                String key = param.getKey();
                Object value = param.getValue();
                // Order matters: String is tested before CharSequence, and types with no branch of
                // their own, such as Integer, Long or Boolean, fall through to Serializable, so
                // Integer 5 is stored with putSerializable. Any ArrayList goes to
                // putParcelableArrayList whatever its elements are, and a null value or one
                // matching no branch is left out of the bundle.
                if (value instanceof Byte)
                    eventParams.putByte(key, (Byte) value);
                else if (value instanceof String)
                    eventParams.putString(key, (String) value);
                else if (value instanceof Character)
                    eventParams.putChar(key, (Character) value);
                else if (value instanceof Short)
                    eventParams.putShort(key, (Short) value);
                else if (value instanceof Float)
                    eventParams.putFloat(key, (Float) value);
                else if (value instanceof CharSequence)
                    eventParams.putCharSequence(key, (CharSequence) value);
                else if (value instanceof Parcelable)
                    eventParams.putParcelable(key, (Parcelable) value);
                else if (value instanceof Parcelable[])
                    eventParams.putParcelableArray(key, (Parcelable[]) value);
                else if (value instanceof ArrayList)
                    eventParams.putParcelableArrayList(key, (ArrayList<? extends Parcelable>) value);
                else if (value instanceof SparseArray)
                    eventParams.putSparseParcelableArray(key, (SparseArray<? extends Parcelable>) value);
                else if (value instanceof Serializable)
                    eventParams.putSerializable(key, (Serializable) value);
            }

            AnalyticsHelper.logEvent(context, eventName, eventParams);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
