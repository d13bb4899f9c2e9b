/*
 * Holds the standard SDK banner size as one shared constant.
 */
package app.ads.banner;

import com.google.android.gms.ads.AdSize;

/**
 * The banner sizes the manager asks for.
 */
public final class AdSizes {

    public static final AdSize BANNER_SIZE = AdSize.BANNER;
}
