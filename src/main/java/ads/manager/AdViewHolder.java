/*
 * Adds the placement's group and report key to the load state. BaseAdManager derives the placement
 * tag from the group, and a scheduled reload stops once the group is null.
 */
package ads.manager;

import android.view.ViewGroup;

/**
 * A placement of a view ad: the group the ad is shown in and the key its events are reported
 * under. Its load flag asks for a new ad instead of the cached one; its shown flag marks a request
 * that repeats one already counted (a resume), so its request and impression are not counted again.
 */
public abstract class AdViewHolder extends LoadStateBase {

    public ViewGroup group;
    /**
     * Starts empty, not null.
     */
    public String placementKey = "";

    public ViewGroup getGroup() {
        return group;
    }

    public void setGroup(ViewGroup group) {
        this.group = group;
    }

    public String getPlacementKey() {
        return placementKey;
    }
}
