package ads.manager;

public abstract class LoadStateBase extends AdRecord {

    public boolean loaded = false;
    public boolean shown = false;
    public long loadedAt = 0;

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isShown() {
        return this.shown;
    }

    public void setLoaded(boolean bl) {
        this.loaded = bl;
    }

    public void setShown(boolean bl) {
        this.shown = bl;
    }

    public void setLoadedAt(long ts) {
        this.loadedAt = ts;
    }

}
