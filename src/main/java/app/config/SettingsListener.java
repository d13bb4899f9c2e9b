/*
 * Callback pair for a settings load: the success method receives the RemoteConfig, and the failure
 * method carries no details.
 */
package app.config;

public abstract class SettingsListener {

    public abstract void onSettingsLoaded(RemoteConfig config);

    public abstract void onError();

}
