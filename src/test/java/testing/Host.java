/*
 * Shared test helpers for the Application Robolectric builds, the remote config file whose path
 * lives in a system property, and draining work. The usual order is configFile to name a file,
 * then app or fetch so ConfigManager reads it, then settle or idle to run what followed. The main
 * looper only runs when idle is called, so every helper that starts work ends by idling.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import app.lifecycle.LifecycleApplication;
import remoteconfig.ConfigManager;
import util2.TaskExecutor;

/**
 * The tests' side of the host: the Application Robolectric made from the manifest, the remote
 * config file it fetches, and waiting for work on the main looper and the background pool.
 */
public final class Host {

    /**
     * Read once at class load, before any test changes the property, so restoreConfig can put back
     * the build's setting or clear it when there was none.
     */
    private static final String DEFAULT_FILE = System.getProperty(ConfigManager.FILE_PROPERTY);

    /** This test's Application, as {@link LifecycleApplication#get()} too, with its start fetch done. */
    public static LifecycleApplication app() {
        // Each test gets a new Application, so the static instance is pointed at it every time.
        LifecycleApplication.instance = (LifecycleApplication) RuntimeEnvironment.getApplication();
        idle();
        return LifecycleApplication.instance;
    }

    /**
     * Names a new remote config file holding the JSON (single quotes stand for double ones), or a
     * missing file when the JSON is null. Returns its path.
     */
    public static String configFile(String json) throws IOException {
        File file = File.createTempFile("remote_config", ".json");
        file.deleteOnExit();
        if (json == null) {
            // The temp file is deleted at once, so the path names a file that does not exist and
            // the fetch fails.
            file.delete();
        } else {
            // Example: {'a': 1} is written as {"a": 1}. An apostrophe inside a value becomes a
            // double quote too.
            Files.writeString(file.toPath(), json.replace('\'', '"'));
        }
        System.setProperty(ConfigManager.FILE_PROPERTY, file.getPath());
        return file.getPath();
    }

    /** Names a new file, then fetches it again as the app does at start. */
    public static void fetch(String json) throws IOException {
        configFile(json);
        // app() idles first, so the earlier fetch has ended before this one starts.
        app().fetchRemoteConfig();
        idle();
    }

    public static void restoreConfig() {
        if (DEFAULT_FILE == null) {
            System.clearProperty(ConfigManager.FILE_PROPERTY);
        } else {
            System.setProperty(ConfigManager.FILE_PROPERTY, DEFAULT_FILE);
        }
    }

    /** Waits (bounded) for the background pool to finish its work, then runs what it posted. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) TaskExecutor.getInstance().executor;
        // Up to 200 sleeps of 10 ms, about two seconds, ending early once the completed count
        // reaches the task count. A null pool skips the wait, and a timeout does not throw; idle
        // still runs.
        for (int i = 0; i < 200 && pool != null && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
            Thread.sleep(10);
        }
        idle();
    }

    public static void idle() {
        // Runs everything on the main looper that is due now; tasks delayed into the future stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
