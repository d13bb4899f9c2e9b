/*
 * Builds loaders for three ad formats from an AdSpec, each given the query info stored under the
 * spec's app id in a shared SignalCallback. The constructor hands that same SignalCallback to a
 * SignalProvider assigned to the inherited field a. Each load method creates its loader on the
 * calling thread and passes a Runnable that starts the load to l_2.a. For the two formats with an
 * AdLoadedListener, a successful load puts the loader into the inherited b under the app id. The
 * banner-view path passes no listener and stores nothing.
 */
package app.ads.banner2;

import android.content.Context;
import android.widget.RelativeLayout;

import app.ads.model.AdLoadedListener;
import app.ads.model.AdSpec;
import app.obvinia.SignalProvider;

import app.ads.query.SignalCallback;

import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;
import com.unity3d.scar.adapter.common.m_2;

import app.ads.loaders.BannerLoader;
import app.ads.loaders.BannerViewLoader;
import app.ads.loaders.InterstitialLoader;

public class BannerAdapter extends k_2 {
    public SignalCallback<QueryInfo> queryInfos;

    public BannerAdapter(d_2<m_2> errorConfig) {
        super(errorConfig);
        queryInfos = new SignalCallback<>();
        // The provider and the loaders below work on the same queryInfos instance, so the loaders
        // read from the object the provider was given.
        a = new SignalProvider(queryInfos);
    }

    @Override
    public void d(final Context context,
                     final AdSpec adSpec,
                     final h_2 interstitialAdLoadCallback) {
        // The query info is fetched when this method is called, not when the Runnable runs, so a
        // value stored for the app id after this call is not seen by this loader.
        final BannerLoader loader = new BannerLoader(context, queryInfos.get(adSpec.getAppId()), adSpec, d, interstitialAdLoadCallback);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                loader.load(new AdLoadedListener() {
                    @Override
                    public void onAdLoaded() {
                        // The loader is put into b only from this success callback; nothing here
                        // stores it when the load does not report success.
                        b.put(adSpec.getAppId(), loader);
                    }
                });
            }
        });
    }

    @Override
    public void e(final Context context,
                     final RelativeLayout adLayout,
                     final AdSpec adSpec,
                     final int bannerWidth,
                     final int bannerHeight,
                     final com.unity3d.scar.adapter.common.g_2 bannerAdLoadCallback) {
        // As in d, the query info is read now, before the Runnable is handed to l_2.a.
        final BannerViewLoader bannerLoader = new BannerViewLoader(context, queryInfos.get(adSpec.getAppId()), adLayout,  adSpec, bannerWidth, bannerHeight, d, bannerAdLoadCallback);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                // A null listener means this banner view loader is never put into b, unlike the
                // other two formats.
                bannerLoader.load(null);
            }
        });
    }

    @Override
    public void f(final Context context,
                     final AdSpec adSpec,
                     final i_2 interstitialAdLoadCallback) {
        final InterstitialLoader loader = new InterstitialLoader(context, queryInfos.get(adSpec.getAppId()), adSpec, d, interstitialAdLoadCallback);
        l_2.a(new Runnable() {
            @Override
            public void run() {
                loader.load(new AdLoadedListener() {
                    @Override
                    public void onAdLoaded() {
                        // Same keying as in d, so loaders from both methods share b under the app
                        // id.
                        b.put(adSpec.getAppId(), loader);
                    }
                });
            }
        });
    }
}
