/*
 * Carries everything one banner placement needs: its unit, report key, target group and view, its
 * size and an optional ad request. reset drops the view references and load flags once the
 * placement ends, and the null group it leaves makes a pending BaseAdManager reload return early.
 */
package app.ads.banner;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import ads.manager.AdViewHolder;

import analytics.AdUnit;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

/**
 * A banner placement. Without an ad request of its own it is loaded with the default one.
 */
public class BannerRequest extends AdViewHolder {

    public AdSize adSize;
    // the view the banner is asked for
    public View view;
    public AdRequest adRequest;
    // kept out of the shared cache: loaded with its group's context and not retried
    public boolean hidden = false;

    /**
     * hidden is not a constructor argument; it stays false until the public field is set.
     */
    public BannerRequest(AdUnit adUnit, String placementKey, ViewGroup group, AdSize adSize, View view, @Nullable AdRequest adRequest) {
        this.adUnit = adUnit;
        this.placementKey = placementKey;
        this.group = group;
        this.adSize = adSize;
        this.view = view;
        this.adRequest = adRequest;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    public boolean isHidden() {
        return hidden;
    }

    // Lets go of the views and flags once the placement is destroyed.
    public void reset() {
        group = null;
        view = null;
        loaded = false;
        shown = false;
    }
}
