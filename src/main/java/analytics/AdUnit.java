/*
 * Carries an ad unit id plus its mutable load state, error code, source, shown flag and timings;
 * setters return this so calls chain. isExpired measures from requestTime against expiryMillis,
 * while BaseAdManager.isIntervalElapsed measures from loadedTime, so each check needs its own time
 * set.
 */
package analytics;

/**
 * One ad unit and the state of its ad: -1 idle, 0 loading, 1 loaded, 2 failed.
 */
public class AdUnit {

    public String adUnitId;
    public int loadState = -1;
    public int errorCode = 0;
    public String source = "";
    public boolean shown = false;
    // How long a loaded ad stays usable after its request; 0 means it does not expire.
    public long expiryMillis = 0;
    public long requestTime = 0;
    public long loadedTime = 0;

    public AdUnit(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdUnit setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public int getLoadState() {
        return loadState;
    }

    public AdUnit setLoadState(int loadState) {
        this.loadState = loadState;
        return this;
    }

    public AdUnit setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public String getSource() {
        return source;
    }

    public AdUnit setSource(String source) {
        this.source = source;
        return this;
    }

    public boolean isShown() {
        return shown;
    }

    public AdUnit setExpiryMillis(long expiryMillis) {
        this.expiryMillis = expiryMillis;
        return this;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public AdUnit setRequestTime(long requestTime) {
        this.requestTime = requestTime;
        return this;
    }

    public long getLoadedTime() {
        return loadedTime;
    }

    public AdUnit setLoadedTime(long loadedTime) {
        this.loadedTime = loadedTime;
        return this;
    }

    public boolean isExpired() {
        // Example: expiryMillis 3600000 and requestTime 1000 expire once the clock passes 3601000;
        // a zero in either keeps the ad unexpired.
        return expiryMillis > 0 && requestTime > 0 && System.currentTimeMillis() - requestTime > expiryMillis;
    }

    // Drops a load that is still running, so that the next request starts a new one.
    public void cancel() {
        // Only a running load is reset to idle; a loaded or failed state is kept.
        if (loadState == 0) {
            loadState = -1;
        }
    }
}
