/*
 * Shows an app-update prompt when a fetched remote config says the installed version needs one,
 * and acts on the user's choice. registerListeners hooks activity and application lifecycle
 * listeners. Each activity resume stores the activity and calls requestUpdateInfo, which fetches a
 * RemoteConfig through UpdateConfigProvider. The config is evaluated on a background task against
 * the installed versionCode, and the dialog is shown on the main thread. The shared busy flag
 * blocks overlapping fetches and dialogs: it is set only when the dialog shows, and cleared on
 * dismiss, error, failed show and app destroy. The positive button calls performAction, which
 * opens a store channel or a view URL chosen by the config label.
 */
package app.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.lifecycle.ActivityLifecycleDispatch;
import app.lifecycle.ActivityLifecycleListener;
import app.lifecycle.ApplicationLifecycleListener;
import app.lifecycle.LifecycleApplication;
import analytics.BytesConverter;
import store.StoreNavigator;
import scheduler.TaskScheduler;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateManager {

    public static final String TAG = "UpdateManager";
    /**
     * Created eagerly. getInstance returns it, and every listener and callback reads and writes
     * the fields of this one object.
     */
    public static UpdateManager sInstance = new UpdateManager();
    /**
     * While true, resume callbacks start no fetch and loaded configs are dropped. Only
     * onDialogShow sets it to true.
     */
    public AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Counts dialogs shown from requestUpdateInfo, and isWithinRange compares it with the config
     * priority. Only resetAttempts clears it, and that runs on app destroy.
     */
    public int attempts = 0;
    public ActivityLifecycleListener activityListener = null;
    public ApplicationLifecycleListener appListener = null;
    /**
     * Replaced by each handled config. While it is null, hasConfig, hasSkipOption and
     * isUpdateRequired are false and isUpdateAvailable returns false.
     */
    public RemoteConfig config = null;
    /**
     * Held weakly so this static singleton does not keep a finished activity alive. It is
     * reassigned on every resume.
     */
    public WeakReference<Activity> activityRef = null;

    /**
     * Holds at most one dialog. showDialog dismisses a visible one before assigning a new one.
     */
    public Dialog dialog = null;

    /**
     * Always returns null and changes nothing; every caller discards the result.
     */
    public UpdateHandler clearDialogState() {
        return null;
    }

    public static UpdateManager getInstance() {
        return sInstance;
    }

    public static String getTag() {
        return TAG;
    }

    public UpdateDelegate getUpdateDelegate() {
        return null;
    }

    public UpdateTracker getTracker() {
        return null;
    }

    /**
     * Passes the stored config to performAction, which launches the update target and may close
     * the dialog.
     */
    private void onUpdateClick(Activity activity, DialogInterface dialog, int which) {
        BytesConverter.convert(new byte[]{}, new byte[]{});
        this.clearDialogState();
        performAction(activity, this.config);
    }

    /**
     * The negative button is only added for optional updates, so this check is a second guard that
     * keeps a required prompt open.
     */
    private void onLaterClick(Activity activity, DialogInterface dialog, int which) {
        BytesConverter.convert(new byte[]{}, new byte[]{});
        this.clearDialogState();
        if (!this.isUpdateRequired()) {
            this.dismissDialog(activity);
        }
    }

    /**
     * busy is cleared on every dismiss. The identity check stops a late dismiss of a replaced
     * dialog from nulling the newer dialog that showDialog has already assigned.
     */
    private void onDialogDismiss(DialogInterface dialogInterface) {
        this.busy.set(false);
        if (this.dialog == dialogInterface) this.dialog = null;
        BytesConverter.convert(new byte[]{}, new byte[]{});
        this.clearDialogState();
    }

    private void onDialogShow(DialogInterface dialogInterface) {
        this.busy.set(true);
        BytesConverter.convert(new byte[]{}, new byte[]{});
        // Reads the field rather than the passed interface; showDialog assigns the field before
        // calling show(), so it is set here.
        Window window = this.dialog.getWindow();
        if (window != null) {
            // Immersive fullscreen flags hide the status and navigation bars while the prompt is
            // visible.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        this.clearDialogState();
    }

    public boolean isUpdateRequired() {
        // A required update needs a loaded config with isOptedOut and isTracked both true.
        // Required prompts get no negative button and cannot be cancelled.
        return this.hasConfig() && this.config.isTracked();
    }

    // True once the shown count has reached the configured limit, or when no config is loaded.
    public boolean isWithinRange() {
        RemoteConfig current = this.config;
        if (current == null) {
            return true;
        }
        // Example: with priority 3, two attempts gives false and three gives true. Any negative
        // priority gives false.
        return !(current.getPriority() < 0 || this.config.getPriority() > this.attempts);
    }

    // Matches the installed version code against the version rule of the config.
    public final boolean isUpdateAvailable(Context context) {
        // Without an opted-in config or a context, returns false without reading package info.
        if (this.config != null && this.config.isOptedOut() && context != null) {
            try {
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                if (pkgInfo != null) {
                    int installedVersion = pkgInfo.versionCode;
                    StringBuilder logMessage = new StringBuilder();
                    logMessage.append(BytesConverter.convert(new byte[]{}, new byte[]{})).append(installedVersion);
                    String cfgVersionStr = this.config.getExtra();
                    // When getExtra holds a rule, that rule alone decides the result. An empty
                    // extra falls through to the getErrorCode threshold below.
                    if (!TextUtils.isEmpty(cfgVersionStr)) {
                        String[] parts;
                        int parsedVersion;
                        // In the first rule form, the string is split on a converted separator,
                        // and any parsed piece equal to the installed code returns true.
                        if (cfgVersionStr.contains(BytesConverter.convert(new byte[]{}, new byte[]{}))) {
                            BytesConverter.convert(new byte[]{}, new byte[]{});
                            parts = cfgVersionStr.trim().split(BytesConverter.convert(new byte[]{}, new byte[]{}));

                            for (String part : parts) {
                                parsedVersion = this.parseVersionCode(part);
                                if (parsedVersion != -1 && installedVersion == parsedVersion) {
                                    return true;
                                }
                            }
                        } else if (!cfgVersionStr.contains(BytesConverter.convert(new byte[]{}, new byte[]{})) && !cfgVersionStr.contains(BytesConverter.convert(new byte[]{}, new byte[]{}))) {
                            BytesConverter.convert(new byte[]{}, new byte[]{});
                            parts = cfgVersionStr.split(" ");

                            for (String part : parts) {
                                parsedVersion = this.parseVersionCode(part);
                                if (parsedVersion != -1 && installedVersion == parsedVersion) {
                                    return true;
                                }
                            }
                        } else {
                            BytesConverter.convert(new byte[]{}, new byte[]{});
                            // The marker chooses between an inclusive and a strict comparison.
                            // Example: with a parsed piece of 50 and installed 50, the inclusive
                            // form returns true and the strict form returns false.
                            boolean useLtOrEq = cfgVersionStr.contains(BytesConverter.convert(new byte[]{}, new byte[]{}));
                            parts = cfgVersionStr.trim().split(useLtOrEq ? BytesConverter.convert(new byte[]{}, new byte[]{}) : BytesConverter.convert(new byte[]{}, new byte[]{}));

                            for (String part : parts) {
                                parsedVersion = this.parseVersionCode(part);
                                if (parsedVersion != -1) {
                                    boolean shouldForce = useLtOrEq ? installedVersion <= parsedVersion : installedVersion < parsedVersion;
                                    if (shouldForce) {
                                        BytesConverter.convert(new byte[]{}, new byte[]{});
                                        return true;
                                    }
                                }
                            }
                        }

                        // A rule was present but no piece matched.
                        return false;
                    }

                    BytesConverter.convert(new byte[]{}, new byte[]{});
                    // With no rule, installed codes below getErrorCode count as outdated. Example:
                    // installed 40 with a threshold of 45 returns true.
                    if (installedVersion < this.config.getErrorCode()) {
                        return true;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    // Returns the first number found by the configured pattern, or -1.
    public final int parseVersionCode(String values) {
        if (TextUtils.isEmpty(values)) {
            return -1;
        } else {
            // The pattern is compiled on each call, and find() takes only the first match. A match
            // that Integer.parseInt rejects, such as one too large for an int, gives -1.
            Pattern pattern = Pattern.compile(BytesConverter.convert(new byte[]{}, new byte[]{}));
            Matcher matcher = pattern.matcher(values);
            if (!matcher.find()) {
                return -1;
            } else {
                try {
                    return Integer.parseInt(matcher.group());
                } catch (Exception e) {
                    return -1;
                }
            }
        }
    }

    public final void showDialog(Activity activity) {
        BytesConverter.convert(new byte[]{}, new byte[]{});

        // The dialog is only built on a live activity. Otherwise busy is cleared so a later resume
        // can retry.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && !activity.isRestricted()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // Cancelability is set on the builder and again on the dialog below. Required prompts
            // ignore back presses and outside touches.
            builder.setCancelable(!this.isUpdateRequired());
            builder.setTitle(UpdateConfigProvider.getInstance().getTitle(activity, null));
            builder.setMessage(UpdateConfigProvider.getInstance().getMessage(activity, null));
            builder.setPositiveButton(UpdateConfigProvider.getInstance().getPositiveText(activity, null), (dialog, which) -> this.onUpdateClick(activity, dialog, which));

            if (!this.isUpdateRequired()) {
                builder.setNegativeButton(UpdateConfigProvider.getInstance().getNegativeText(activity, null), (dialog, which) -> this.onLaterClick(activity, dialog, which));
            }

            // The old dialog's dismiss listener still clears busy. Its identity check keeps it
            // from nulling the new dialog if it runs after the assignment below.
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
                this.dialog = null;
            }

            this.dialog = builder.create();
            this.dialog.setOnDismissListener((dialog) -> this.onDialogDismiss(dialog));
            this.dialog.setOnShowListener(dialog -> this.onDialogShow(dialog));

            this.dialog.setCancelable(!this.isUpdateRequired());

            this.dialog.setCanceledOnTouchOutside(!this.isUpdateRequired());

            this.dialog.show();

            // The button views are read after show(), since the alert dialog creates them when it
            // is shown.
            AlertDialog alertDialog = (AlertDialog) this.dialog;
            TextView tvYes = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (tvYes != null) {
                tvYes.setAllCaps(false);
            }

            TextView tvNo = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (tvNo != null) {
                tvNo.setAllCaps(false);
            }

        } else {
            this.clearDialogState();
            this.busy.set(false);
        }
    }

    public void dismissDialog(Activity activity) {
        try {
            // The dialog is only dismissed through a live activity. busy is cleared on every path,
            // including a caught exception.
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing() && !activity.isRestricted()) {
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                    this.dialog = null;
                }
            } else {
                this.busy.set(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.busy.set(false);
    }

    public boolean hasConfig() {
        // Gates all three prompt paths in handleConfig, as well as isUpdateAvailable.
        return this.config != null && this.config.isOptedOut();
    }

    public void resetAttempts() {
        this.attempts = 0;
    }

    public UpdateManager registerListeners(LifecycleApplication lifecycle) {
        // Any earlier listener is removed first, so calling this again does not register
        // duplicates. On the first call the removed listener is null.
        lifecycle.removeActivityLifecycleListener(this.activityListener);
        this.activityListener = null;
        lifecycle.addActivityLifecycleListener(this.activityListener = new ActivityLifecycleListener() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                ActivityLifecycleDispatch.dispatchCreated(this, activity, bundle);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ActivityLifecycleDispatch.dispatchStarted(this, activity);
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // The activity is stored before the busy check, so a later config result shows the
                // dialog on the activity currently in the foreground.
                UpdateManager.this.activityRef = new WeakReference<>(activity);
                // Each resume starts a fetch unless a dialog is up. shouldSkipResume always
                // returns false here.
                if (!(UpdateManager.this.busy.get() || UpdateManager.this.shouldSkipResume(activity))) {
                    UpdateManager.this.requestUpdateInfo();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ActivityLifecycleDispatch.dispatchPaused(this, activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivityLifecycleDispatch.dispatchStopped(this, activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                ActivityLifecycleDispatch.dispatchSaveInstanceState(this, activity, bundle);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityLifecycleDispatch.dispatchDestroyed(this, activity);
            }
        });
        lifecycle.removeApplicationLifecycleListener(this.appListener);

        this.appListener = null;

        lifecycle.addApplicationLifecycleListener(this.appListener = new ApplicationLifecycleListener() {
            @Override
            public void onAppDestroy() {
                // Resets shared state on app destroy. The listener fields are nulled, but the
                // listeners are not removed from the lifecycle here.
                UpdateManager.this.busy.set(false);
                UpdateManager.this.appListener = null;
                UpdateManager.this.activityListener = null;
                UpdateManager.this.resetAttempts();
            }
        });

        return this;
    }

    public boolean shouldSkipResume(Activity activity) {
        this.getTracker();
        return false;
    }

    public final boolean hasLiveActivity() {
        return this.activityRef != null && this.activityRef.get() != null;
    }

    public final void requestUpdateInfo() {
        // A loaded config is evaluated on a background task, because that work reads package info,
        // and the result then returns to the main thread for the UI. Errors reset state on the
        // main thread. Both callbacks ignore results while busy.
        UpdateConfigProvider.getInstance().fetchConfig(LifecycleApplication.get(), this.getApiTag(), new SettingsListener() {
            private void resetState() {
                UpdateManager.this.clearDialogState();
                UpdateManager.this.busy.set(false);
            }

            private void handleConfig(RemoteConfig settings) {
                UpdateManager.this.config = settings;

                boolean updateRequired = false;
                // The three paths are checked in order. For a required update, the prompt shows
                // when the version rule matches. With the skip option, it shows while attempts are
                // below the priority. Otherwise it shows only when the activity intent has a
                // specific action and category.
                if (UpdateManager.this.hasConfig()) {
                    if (UpdateManager.this.isUpdateRequired()) {
                        updateRequired = UpdateManager.this.isUpdateAvailable(LifecycleApplication.getContext());
                    } else if (UpdateManager.this.hasSkipOption()) {
                        if (UpdateManager.this.isUpdateAvailable(LifecycleApplication.getContext()) && !UpdateManager.this.isWithinRange()) {
                            updateRequired = true;
                        }
                    } else if (UpdateManager.this.hasLiveActivity()) {
                        Intent intent = UpdateManager.this.activityRef.get().getIntent();
                        if (intent != null && UpdateManager.this.isUpdateAvailable(LifecycleApplication.getContext()) && BytesConverter.convert(new byte[]{}, new byte[]{}).equals(intent.getAction()) && intent.hasCategory(BytesConverter.convert(new byte[]{}, new byte[]{}))) {
                            updateRequired = true;
                        }
                    }
                }

                final boolean finalShouldShow = updateRequired;
                TaskScheduler.getInstance().runOnMainThread(() -> {
                    // Liveness and busy are rechecked on the main thread, since the activity or
                    // dialog may have changed during background evaluation. attempts increases
                    // even if showDialog then declines an activity that is finishing.
                    if (UpdateManager.this.hasLiveActivity() && finalShouldShow) {
                        UpdateManager.getTag();
                        StringBuilder builder = new StringBuilder();
                        builder.append(BytesConverter.convert(new byte[]{}, new byte[]{}));
                        builder.append(UpdateManager.this.busy.get());
                        if (!UpdateManager.this.busy.get()) {
                            UpdateManager.this.getUpdateDelegate();
                            UpdateManager.this.showDialog(UpdateManager.this.activityRef.get());
                            UpdateManager.this.attempts++;
                        }
                    } else {
                        UpdateManager.getTag();
                        BytesConverter.convert(new byte[]{}, new byte[]{});
                        UpdateManager.this.clearDialogState();
                        UpdateManager.this.busy.set(false);
                    }
                });
            }

            @Override
            public void onSettingsLoaded(RemoteConfig settings) {
                // A config arriving while a dialog is up is dropped, so the config field keeps its
                // previous value.
                if (!UpdateManager.this.busy.get()) {
                    TaskScheduler.getInstance().runInBackground(() -> {
                        this.handleConfig(settings);
                    });
                }
            }

            @Override
            public void onError() {
                if (!UpdateManager.this.busy.get()) {
                    TaskScheduler.getInstance().runOnMainThread(() -> {
                        this.resetState();
                    });
                }
            }
        });
    }

    public String getApiTag() {
        // The converted tag is passed to fetchConfig to select the config.
        return BytesConverter.convert(new byte[]{}, new byte[]{});
    }

    public boolean hasSkipOption() {
        // Used only when the update is not required, and it lets the prompt repeat up to the
        // priority count.
        return this.config != null && this.config.isEnabled();
    }

    public UpdateManager performAction(Activity activity, RemoteConfig config) {
        if (config != null) {
            this.getTracker();

            // Picks the update channel from the config label.
            String label = config.getLabel();
            int hashCode = label.hashCode();
            int action;
            // The hash comparison screens the label before equals is called. A label that matches
            // no branch gives -1 and launches nothing, but the dismissal check below still runs.
            if (hashCode != -1965006719) {
                if (hashCode != -1754979095) {
                    if (hashCode == 86836 && label.equals(BytesConverter.convert(new byte[]{}, new byte[]{}))) {
                        action = 2;
                    } else {
                        action = -1;
                    }
                } else if (label.equals(BytesConverter.convert(new byte[]{}, new byte[]{}))) {
                    action = 0;
                } else {
                    action = -1;
                }
            } else if (label.equals(BytesConverter.convert(new byte[]{}, new byte[]{}))) {
                action = 1;
            } else {
                action = -1;
            }

            switch (action) {
                case 0:
                    StoreNavigator.launchPrimaryUpdate(activity, config.getName(), config.getMessage());
                    break;
                case 1:
                    StoreNavigator.launchSecondaryUpdate(activity, config.getName(), config.getMessage());
                    break;
                case 2:
                    Uri url;
                    try {
                        // When isFromCache is true, the source is URL-decoded before parsing. If
                        // decoding throws, the raw source is parsed instead.
                        if (config.isFromCache()) {
                            url = Uri.parse(URLDecoder.decode(config.getSource()));
                        } else {
                            url = Uri.parse(config.getSource());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        url = Uri.parse(config.getSource());
                    }

                    try {
                        // A failed launch, such as one where no activity handles the intent, is
                        // caught and printed, and the dialog state is left for the check below.
                        activity.startActivity(new Intent(BytesConverter.convert(new byte[]{}, new byte[]{}), url));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

            // The dialog stays open only when the config is both opted in and tracked, so a
            // required prompt remains after the user returns from the store.
            if (!config.isOptedOut() || !config.isTracked()) {
                this.dismissDialog(activity);
            }
        }

        return this;
    }

}
