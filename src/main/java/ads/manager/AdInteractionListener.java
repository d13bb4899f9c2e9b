/*
 * Adds the SDK's click, close, impression and open events to the load callbacks, and onResult
 * receives the house banners as a list of AdItem.
 */
package ads.manager;

import java.util.List;

import app.banner.AdItem;

/**
 * Follows a view ad of type A: its load, the SDK's events, and the house banners handed to the
 * placement while its ad is not there yet.
 */
public interface AdInteractionListener<A> extends TypedAdLoadListener<A> {

    void onAdClicked();

    void onAdClosed();

    void onAdImpression();

    void onAdOpened();

    void onResult(LoadResult<List<AdItem>> result);
}
