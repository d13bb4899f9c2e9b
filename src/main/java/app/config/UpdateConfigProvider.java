/*
 * Turns a JSON string from ConfigManager into a RemoteConfig once remote config has been fetched,
 * and supplies update dialog texts that fall back to string resources. fetchConfig registers a
 * callback with LifecycleApplication; on success it parses the string stored under the tag and
 * passes the result to onSettingsLoaded. A fetch failure and an empty or unparsable value both end
 * in onError.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import app.lifecycle.LifecycleApplication;
import remoteconfig.ConfigManager;
import util2.Logger;
import warriors.idle.games.thelastofclans.battles.age.adventure.R;

/**
 * Reads the update config that remote config keeps as JSON under a tag, and gives the update
 * dialog its texts.
 */
public class UpdateConfigProvider {

    public static final String TAG = "UpdateConfigProvider";
    /**
     * Created eagerly when the class loads, and getInstance always returns this one object.
     */
    public static final UpdateConfigProvider sInstance = new UpdateConfigProvider();

    public static UpdateConfigProvider getInstance() {
        return sInstance;
    }

    // Waits for remote config, then hands on the config stored under the tag, or reports an error.
    public void fetchConfig(Context context, String tag, SettingsListener listener) {
        LifecycleApplication.get().addFBRemoteConfigCallBack(new LifecycleApplication.ConfigFetchCallback() {
            @Override
            public void onConfigFetchSucceeded() {
                // The string is read only when the fetch callback fires, so it reflects the
                // fetched values.
                RemoteConfig config = parse(ConfigManager.getInstance().getString(tag));
                if (config == null) {
                    listener.onError();
                } else {
                    listener.onSettingsLoaded(config);
                }
            }

            @Override
            public void onConfigFetchFailed() {
                listener.onError();
            }
        });
    }

    public RemoteConfig parse(String text) {
        // Null or empty text yields null, which fetchConfig reports as an error.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            RemoteConfig config = new RemoteConfig();
            // Missing boolean and int keys keep RemoteConfig's own defaults, because the current
            // field is passed as the fallback.
            config.setOptedOut(json.optBoolean("optedOut", config.optedOut));
            config.setTracked(json.optBoolean("tracked", config.tracked));
            config.setEnabled(json.optBoolean("enabled", config.enabled));
            config.setPriority(json.optInt("priority", config.priority));
            // errorCode falls back to 0 rather than to the object's own value.
            config.setErrorCode(json.optInt("errorCode", 0));
            // optString without a fallback gives an empty string for a missing key.
            config.setRequestId(json.optString("requestId"));
            config.setExtra(json.optString("extra"));
            config.setName(json.optString("name"));
            config.setLabel(json.optString("label"));
            config.setMessage(json.optString("message"));
            config.setSource(json.optString("source"));
            return config;
        } catch (Exception e) {
            Logger.error(TAG, "bad update config: " + e);
            return null;
        }
    }

    // Each text is the given one, or the string resource when none is given.
    public String getTitle(Context context, String text) {
        // Example: null or "" gives the update_title resource, while "New version" is returned as
        // it is.
        return TextUtils.isEmpty(text) ? context.getString(R.string.update_title) : text;
    }

    public String getMessage(Context context, String text) {
        return TextUtils.isEmpty(text) ? context.getString(R.string.update_message) : text;
    }

    public String getPositiveText(Context context, String text) {
        return TextUtils.isEmpty(text) ? context.getString(R.string.update_positive) : text;
    }

    public String getNegativeText(Context context, String text) {
        return TextUtils.isEmpty(text) ? context.getString(R.string.update_negative) : text;
    }
}
