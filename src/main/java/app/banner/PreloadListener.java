/*
 * onShow hands back the BannerState callback for the shown banners, and a failed load reports a
 * LoadError through onFailed instead.
 */
package app.banner;

import java.util.List;

import ads.manager.LoadError;
import ads.manager.LoadResult;

/**
 * Gets the house banners of a view from {@link BannerManager}.
 */
public interface PreloadListener {

    void onLoaded(LoadResult<List<AdItem>> result);

    // Called after onLoaded, to show the banners.
    BannerState.BannerCallback onShow(LoadResult<List<AdItem>> result);

    void onFailed(LoadError error);
}
