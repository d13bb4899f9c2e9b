/*
 * Unlike the load listener, failure comes through onFailed, and each visibility change comes
 * through onVisibilityChanged with the new state.
 */
package ads.manager;

/**
 * Follows the show of a full-screen ad of type A.
 */
public interface TypedAdListener<A> {

    void onLoaded(LoadResult<A> result);

    void onFailed(LoadError error);

    void onAdClicked();

    void onAdClosed();

    void onAdImpression();

    void onAdShowed();

    void onVisibilityChanged(boolean visible);
}
