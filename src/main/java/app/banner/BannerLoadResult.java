/*
 * Wraps a list of house banners in the shared LoadResult type.
 */
package app.banner;

import java.util.List;

import ads.manager.LoadResult;

public class BannerLoadResult extends LoadResult<List<AdItem>> {

    public BannerLoadResult(List<AdItem> items) {
        super(items);
    }
}
