/*
 * Mutable per-request state: whether an ad is loaded, whether it was shown, and its load time in
 * milliseconds. These start as false, false and 0.
 */
package ads.manager;

public abstract class LoadStateBase extends AdRecord {

    public boolean loaded = false;
    public boolean shown = false;
    /**
     * Changed only through setLoadedAt; nothing in this class sets it by itself.
     */
    public long loadedAt = 0;

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isShown() {
        return this.shown;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public void setLoadedAt(long loadedAt) {
        this.loadedAt = loadedAt;
    }

}
