/*
 * The placement lives in label; getPlacement returns it as set, or null if it was never set.
 */
package ads.manager;

/**
 * A record that names the placement the ad is shown at.
 */
public abstract class AdRecordVariant extends AdRecord {

    public String label;

    public String getPlacement() {
        return label;
    }
}
