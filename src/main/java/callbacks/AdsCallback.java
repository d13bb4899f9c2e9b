/*
 * Single-method callback that receives the InitResult once ads start-up ends.
 */
package callbacks;

import analytics.InitResult;

/**
 * Told how the start of the ads layer ended.
 */
public interface AdsCallback {
    void onResult(InitResult result);
}
