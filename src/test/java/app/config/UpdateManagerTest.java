/*
 * Checks that resuming the launcher activity shows the update dialog only when the remote config
 * entry under the update manager's tag allows it, and that its buttons, cancelability and back key
 * follow that entry. Each step fetches a config file through Host and pauses and resumes the
 * activity to trigger the check. It then settles the background pool and takes the latest
 * Robolectric dialog, counting it only if it is still showing. UpdateManager is a singleton shared
 * by all tests, so setUp clears its busy flag, attempt count and dialog reference before each
 * test.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.lifecycle.LifecycleApplication;
import remoteconfig.ConfigManager;
import testing.Host;
import warriors.idle.games.thelastofclans.battles.age.adventure.R;

/**
 * The update config sits in remote config under the update manager's tag, which is a hidden
 * string, so "" here. The installed versionCode is 1 and the config has no version rule ("extra"),
 * so the rule is "1 < errorCode".
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * optedOut true turns the rule on, and errorCode 2 is above the installed versionCode 1, so
     * the dialog shows. There is no priority key, so there is no show limit.
     */
    private static final String MATCHING = "{'': {'optedOut': true, 'errorCode': 2}}";

    private static String startFile;
    /**
     * The same singleton in every test instance, hence the resets in setUp.
     */
    private final UpdateManager updates = UpdateManager.getInstance();
    private LifecycleApplication app;
    private ActivityController<AppActivity> launcher;

    @BeforeClass
    public static void nameConfigFile() throws Exception {
        startFile = Host.configFile("{}");
    }

    @AfterClass
    public static void restoreConfigFile() {
        Host.restoreConfig();
    }

    @Before
    public void setUp() {
        app = Host.app();
        // Reset because the singleton keeps this flag between tests. The last test checks that it
        // ends false after a failed fetch.
        updates.busy.set(false);
        // Clears shown counts, so a limited entry from an earlier test does not count against this
        // one.
        updates.resetAttempts();
        updates.dialog = null;
    }

    @After
    public void renameConfigFile() {
        System.setProperty(ConfigManager.FILE_PROPERTY, startFile);
    }

    @Test
    public void resumeShowsTheUpdateDialogWhoseButtonsDismissIt() throws Exception {
        Host.fetch(MATCHING);
        // setup creates, starts and resumes the activity, and that resume starts the update check.
        launcher = Robolectric.buildActivity(AppActivity.class).setup();
        AlertDialog dialog = shownDialog();
        assertNotNull(dialog);
        // The title view comes from appcompat's ids because the dialog is an appcompat
        // AlertDialog.
        assertEquals(app.getString(R.string.update_title), text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals(app.getString(R.string.update_message), text(dialog, android.R.id.message));
        assertEquals(app.getString(R.string.update_positive), text(dialog, android.R.id.button1));
        assertEquals(app.getString(R.string.update_negative), text(dialog, android.R.id.button2));
        // Cancelable because this entry is not forced, unlike the forced entry in the next test.
        assertTrue(shadowOf(dialog).isCancelable());

        // The click helper idles the main looper, so the dismissal and the clearing of
        // updates.dialog have run before they are checked.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(updates.dialog);

        // No show limit (priority -1): the next resume shows it again.
        launcher.pause().resume();
        dialog = shownDialog();
        assertNotNull(dialog);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertNull(updates.dialog);
        // The label is a hidden string that names no channel, so nothing was opened.
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
    }

    @Test
    public void updateRulesDecideWhetherTheDialogShows() throws Exception {
        launcher = Robolectric.buildActivity(AppActivity.class).setup();
        // No fetch yet in this test, so the config is the class-wide "{}" and holds no update
        // entry.
        assertNull("no update config", shownDialog());

        assertNull("config off", resumeWith("{'': {'optedOut': false, 'errorCode': 2}}"));
        // The rule is the strict "1 < errorCode", so an errorCode equal to the installed
        // versionCode 1 shows nothing.
        assertNull("installed version not below", resumeWith("{'': {'optedOut': true, 'errorCode': 1}}"));
        assertNull("bad update config", resumeWith("{'': 'not json'}"));

        // priority 1 allows exactly one show; the next matching resume gets no dialog.
        String limited = "{'': {'optedOut': true, 'errorCode': 2, 'priority': 1}}";
        AlertDialog once = resumeWith(limited);
        assertNotNull(once);
        click(once, DialogInterface.BUTTON_NEGATIVE);
        assertNull("shown as often as the limit", resumeWith(limited));

        // A forced update ignores the limit, offers no "later" and cannot be cancelled.
        AlertDialog forced = resumeWith("{'': {'optedOut': true, 'tracked': true, 'errorCode': 2, 'priority': 1}}");
        assertNotNull(forced);
        // The negative button still exists but is GONE, so the user has no way to postpone.
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.onBackPressed();
        // Idles so that any dismissal posted by the back press would have run before isShowing is
        // checked.
        Host.idle();
        assertTrue(forced.isShowing());
        // Appcompat closes an AlertDialog after any button, and the closed dialog is let go.
        click(forced, DialogInterface.BUTTON_POSITIVE);
        assertFalse(forced.isShowing());
        assertNull(updates.dialog);

        // A missing file, fetched while the activity is paused, means the following resume sees a
        // failed fetch.
        Host.configFile(null);
        launcher.pause();
        app.fetchRemoteConfig();
        launcher.resume();
        assertNull("failed fetch", shownDialog());
        // busy is false again, so a failed fetch ends the check instead of leaving it in progress.
        assertFalse(updates.busy.get());
    }

    private AlertDialog resumeWith(String json) throws Exception {
        Host.fetch(json);
        // Pause and resume together, because the check only runs on resume.
        launcher.pause().resume();
        return shownDialog();
    }

    /** The update dialog showing once the background check is over, or null. */
    private static AlertDialog shownDialog() throws InterruptedException {
        // The check runs on the background pool and posts the dialog to the main looper, and
        // settle covers both.
        Host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog can be one dismissed earlier in the test, so only a showing dialog
        // counts.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs what the click posted, such as the dismissal.
        Host.idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
