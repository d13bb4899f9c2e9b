/*
 * Builds AdMob ad requests from one AdSettings object, so every request carries the same request
 * agent and AdMob network extras bundle.
 */
package ads;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import adconfig.AdSettings;

public class AdRequestFactory
{
    public AdSettings settings;

    public AdRequestFactory(AdSettings adsettings)
    {
        settings = adsettings;
    }

    public AdRequest.Builder createBuilder()
    {
        return (new AdRequest.Builder()).setRequestAgent(settings.getRequestAgent()).addNetworkExtrasBundle(AdMobAdapter.class, settings.getNetworkExtras());
    }

    public AdRequest buildRequest()
    {
        return createBuilder().build();
    }

    public AdRequest buildRequestWithText(String s)
    {
        // This is the same base as buildRequest, with the given ad string set before build.
        return createBuilder().setAdString(s).build();
    }
}
