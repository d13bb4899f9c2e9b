/*
 * Success carries the ad in a LoadResult, and failure carries a LoadError.
 */
package ads.manager;

/**
 * Answers a load of an ad of type A.
 */
public interface TypedAdLoadListener<A> {

    void onLoaded(LoadResult<A> result);

    void onError(LoadError error);
}
