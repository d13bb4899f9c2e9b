/*
 * Checks that EventLogger.logEvent turns a map of mixed-type parameters into one analytics event,
 * read back from the single line FirebaseAnalytics logs under its tag. The expected strings show
 * how each value comes out: a list and a SparseArray print their contents, an array prints its
 * type, and a null value is left out. Calls without a context or without a name log nothing.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.SparseArray;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.lifecycle.LifecycleApplication;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {

    @Test
    public void logEventPutsEachParameterAndReachesAnalytics() {
        LifecycleApplication app = Host.app();
        Uri uri = Uri.parse("game://level/3");
        SparseArray<Uri> sparse = new SparseArray<>();
        sparse.put(1, uri);
        HashMap<String, Object> params = new HashMap<>();
        // Each entry has a different value type, from byte to a Long passed as Serializable, plus
        // one null.
        params.put("byte", (byte) 1);
        params.put("string", "two");
        params.put("char", 'c');
        params.put("short", (short) 4);
        params.put("float", 5.5f);
        params.put("chars", new StringBuilder("six"));
        params.put("parcelable", uri);
        params.put("parcelables", new Uri[]{uri});
        params.put("list", new ArrayList<>(List.of(uri)));
        params.put("sparse", sparse);
        params.put("serializable", 7L);
        params.put("none", null);

        EventLogger.getInstance().logEvent(app, "level_up", params);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(FirebaseAnalytics.TAG);
        assertEquals(1, logs.size());
        String event = logs.get(0).msg;
        assertTrue(event, event.startsWith("event level_up "));
        for (String param : new String[]{"byte=1", "string=two", "char=c", "short=4", "float=5.5", "chars=six",
                "parcelable=game://level/3", "parcelables=[Landroid.net.Uri", "list=[game://level/3]",
                "sparse={1=game://level/3}", "serializable=7"}) {
            assertTrue(param + " in " + event, event.contains(" " + param));
        }
        assertFalse(event, event.contains("none"));

        // Dropped: no context, no name.
        EventLogger.getInstance().logEvent(null, "level_up", params);
        EventLogger.getInstance().logEvent(app, "", params);
        EventLogger.getInstance().logEvent(app, null, params);
        // The three dropped calls leave the count at the single event logged above.
        assertEquals(1, ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).size());
    }
}
