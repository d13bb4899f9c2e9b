/*
 * Settings bundle for the app-open ad: public fields with getters, plus two methods. isReady needs
 * both the inherited enabled switch and a unit. preloadNext hands the unit to AppOpenManager
 * together with the AdsManager context.
 */
package openad;

import android.app.Activity;

import java.util.ArrayList;

import ads.manager.AdFeatureConfig;

import analytics.AdUnit;
import analytics.AdsManager;

import app.ads.openad.AppOpenManager;
import app.ads.openad.DialogCallback;
import app.ads.openad.ShowCallback;
import app.lifecycle.ApplicationLifecycleListener;

/**
 * Settings of the app-open ad: its unit, where it must not show, and the dialogs around it (layout
 * ids of -1 show none).
 */
public class AppOpenConfig extends AdFeatureConfig {

    public AdUnit adUnit = null;
    public String placement = "app_open";
    public long adExpiryMillis = 14040000L;
    // How long the loading dialog shows before the ad.
    public long minIntervalMillis = 1000L;
    public boolean immersiveMode = false;
    public int loadingLayoutId = -1;
    public int showingLayoutId = -1;
    public int dialogThemeId = -1;
    /**
     * Final but mutable: the getter returns this very list, so callers fill in excluded activities
     * through it.
     */
    public final ArrayList<Class<? extends Activity>> excludedActivities = new ArrayList<>();
    /**
     * The only callback with a setter; the other callbacks are assigned to their public fields
     * directly.
     */
    public DialogCallback dialogCallback = null;
    public ShowCallback showCallback = null;
    public ApplicationLifecycleListener lifecycleListener = null;

    @Override
    public long getTimeout() {
        // Answers the base timeout with adExpiryMillis, so changing that field changes getTimeout.
        return adExpiryMillis;
    }

    public AdUnit getAdUnit() {
        return adUnit;
    }

    public String getPlacement() {
        return placement;
    }

    public long getMinIntervalMillis() {
        return minIntervalMillis;
    }

    public boolean isImmersiveMode() {
        return immersiveMode;
    }

    public int getLoadingLayoutId() {
        return loadingLayoutId;
    }

    public int getShowingLayoutId() {
        return showingLayoutId;
    }

    public int getDialogThemeId() {
        return dialogThemeId;
    }

    public ArrayList<Class<? extends Activity>> getExcludedActivities() {
        return excludedActivities;
    }

    public DialogCallback getDialogCallback() {
        return dialogCallback;
    }

    public void setDialogCallback(DialogCallback dialogCallback) {
        this.dialogCallback = dialogCallback;
    }

    public ShowCallback getShowCallback() {
        return showCallback;
    }

    public ApplicationLifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    // An app-open ad shows only while the feature is on and has a unit.
    public boolean isReady() {
        // Both conditions are needed: an enabled feature with a null unit still answers false.
        return isEnabled() && adUnit != null;
    }

    // Starts loading the unit's next ad unless one is loaded or loading.
    public void preloadNext() {
        AppOpenManager.getInstance().preload(AdsManager.getInstance().getContext(), adUnit);
    }
}
