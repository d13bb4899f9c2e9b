// Stand-in for the Google Mobile Ads SDK class AdView: lets the project's code run (no real ads).
// A loaded banner is a solid coloured placeholder of its AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private static final int PLACEHOLDER_COLOR = Color.rgb(0x9E, 0x9E, 0x9E);

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed = false;
    // Counts loads, so only the answer to the latest one is reported.
    private int loadCount = 0;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        int thisLoad = ++loadCount;
        // A missing size becomes an invalid-request failure for the listener, while the real
        // AdView throws IllegalStateException when size or unit id is unset.
        String unitId = adSize == null ? null : adUnitId;
        StandInAds.answerLoad(unitId, () -> {
            if (destroyed || thisLoad != loadCount) {
                return;
            }
            // Grey fill only, where the real view renders the served ad.
            setBackgroundColor(PLACEHOLDER_COLOR);
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }, error -> {
            if (destroyed || thisLoad != loadCount) {
                return;
            }
            if (adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    // There is no refresh cycle in the stand-in, so pausing and resuming change nothing.
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        setBackground(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int width = Math.round(adSize.width * density);
        int height = Math.round(adSize.height * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
