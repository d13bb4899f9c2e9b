/*
 * Copies an SDK AdError's code, domain and message into the app's LoadError shape.
 */
package ads.manager;

import com.google.android.gms.ads.AdError;

/**
 * An SDK error as a {@link LoadError}.
 */
public class AdErrorWrapper extends LoadError {

    public AdErrorWrapper(AdError error) {
        super(error.getCode(), error.getDomain(), error.getMessage());
    }
}
