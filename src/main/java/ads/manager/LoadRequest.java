/*
 * Request object that pairs an ad unit with a flag stored in the inherited loaded field.
 */
package ads.manager;

import analytics.AdUnit;

public class LoadRequest extends LoadStateBase {

    public LoadRequest(AdUnit adRequest, boolean loaded) {
        this.adUnit = adRequest;
        this.loaded = loaded;
    }

}
