package remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the remote config service's client. {@link #fetch} reads a JSON object from the
 * file that the system property {@value #FILE_PROPERTY} names and fails when there is none;
 * {@link #activate} makes the fetched values current; the getters read the current values.
 */
public class ConfigManager {

    public static final String FILE_PROPERTY = "remoteconfig.file";

    private static final ConfigManager instance = new ConfigManager();

    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    public static ConfigManager getInstance() {
        return instance;
    }

    public synchronized Task<Void> fetch(long minimumFetchIntervalSeconds) {
        try {
            String path = System.getProperty(FILE_PROPERTY);
            if (path == null || path.isEmpty()) {
                throw new IllegalStateException("no remote config file: set -D" + FILE_PROPERTY);
            }
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.get(key).toString());
            }
            fetched = values;
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Makes the fetched values current; true when there were fetched values to make current. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public synchronized Map<String, String> getConfigMap() {
        return new HashMap<>(active);
    }
}
