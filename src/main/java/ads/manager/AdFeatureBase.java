/*
 * Feature configuration base that adds a public on/off flag, which starts out enabled.
 */
package ads.manager;

public abstract class AdFeatureBase extends AdConfigBase {

    public boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }
}
