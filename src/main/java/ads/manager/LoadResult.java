/*
 * Wraps a loaded ad with a millisecond timestamp, where 0 means no time was set. Both setters
 * return this, so calls can be chained.
 */
package ads.manager;

public class LoadResult<A> {
    public A value;
    public long timestamp = 0;

    public LoadResult(A value) {
        this.value = value;
    }

    public A getValue() {
        return value;
    }

    public LoadResult<A> setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public LoadResult<A> stampNow() {
        this.timestamp = System.currentTimeMillis();
        return this;
    }

}
