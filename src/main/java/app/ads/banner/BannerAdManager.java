/*
 * Loads banner ads through the Google Mobile Ads AdView, caches each view by ad unit and placement
 * tag through the inherited helpers, and moves views in and out of container ViewGroups. requestAd
 * is the main path: it registers the request and callback under a tag, starts a BannerManager
 * preload, then reuses a cached AdView, waits on a load already in flight, or builds a new view
 * via createAndLoadAd, which ends in sendAdRequest. The SDK listeners look up the tag, request and
 * callback registered for the unit when each event fires, so results reach whichever placement
 * holds the unit at that moment. pauseAd, resumeAd and destroyAd find their placement through the
 * container's tag, which must match the tag used at request time, and resumeAd can call requestAd
 * again. Shared maps are changed under lock, while loadState is a plain field that the callbacks
 * write.
 */
package app.ads.banner;

import static analytics.BytesConverter.convert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import ads.manager.AdErrorWrapper;
import ads.manager.AdInteractionListener;
import ads.manager.BaseAdManager;
import ads.manager.LoadError;
import ads.manager.LoadResult;

import analytics.AdUnit;
import analytics.AdsManager;

import app.banner.AdItem;
import app.banner.BannerManager;
import banner.AdsConfig;
import app.banner.BannerState;
import app.banner.PreloadListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import util2.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Binds the base manager to AdView as the cached ad, AdLoadRequest for loadAd, and BannerRequest
 * with BannerCallback for requestAd.
 */
public class BannerAdManager extends BaseAdManager<AdView, AdLoadRequest, BannerRequest, BannerCallback, AdsConfig> {

  public final int initialState = -1;
  /**
   * Set to 3 when a banner is served or loaded, to 7 when a BannerManager preload result is passed
   * on, and back to -1 by pauseAd and destroyAd; the preload listener in requestAd only forwards
   * while it is not 3, so a preload never overrides a real banner.
   */
  public int loadState = initialState;

  /**
   * Eager singleton; the lint suppression is needed because cached AdViews hold a Context.
   */
  @SuppressLint("StaticFieldLeak") public static final BannerAdManager instance = new BannerAdManager();

  public static BannerAdManager getInstance() {
    return instance;
  }

  /**
   * Loads or serves a banner keyed only by the ad unit with an empty tag. Each early exit calls
   * onError on the listener and returns: ads not allowed, config disabled, null request, invalid
   * request, or no unit ID. The callbacks also forward to any listener that requestAd parked for
   * the same unit.
   */
  @Override public void loadAd(AdLoadRequest loadRequest, @Nullable AdInteractionListener<AdView> listener) {
    if (!AdsManager.getInstance().isAdsAllowed() || !getConfig().isEnabled()) {
      if (listener != null) listener.onError(null);
      return;
    }

    // Validate the incoming load request before any cache or network operations.
    if (loadRequest == null) {
      if (listener != null) listener.onError(null);
      return;
    }
    if (loadRequest.isInvalid()) {
      // Unlike the other early exits, an invalid request reports a LoadError with code 404 rather
      // than null.
      if (listener != null) listener.onError(new LoadError(404, "", convert(new byte[]{}, new byte[]{})));
      return;
    }

    if (AdsManager.getInstance().isTestMode() && loadRequest.getAdUnit() != null) {
      String testAdId = loadRequest.isInvalid() ? convert(new byte[]{}, new byte[]{}) : convert(new byte[]{}, new byte[]{});
      // The test ID is written before the empty-ID check below, so in test mode that check sees
      // the replaced ID.
      loadRequest.getAdUnit().setAdUnitId(testAdId);
    }
    if (loadRequest.getAdUnit() == null || TextUtils.isEmpty(loadRequest.getAdUnit().getAdUnitId())) {
      // A missing ID is recorded as count 2, the same value onAdFailedToLoad writes, but only when
      // the unit object exists to key it.
      if (loadRequest.getAdUnit() != null) putCount(loadRequest.getAdUnit(), "", 2);
      if (listener != null) listener.onError(null);
      return;
    }
    AdView adView = getAd(loadRequest.getAdUnit(), "");

    // Serve the cached banner directly while it is loaded and its interval has not elapsed.
    if (adView != null && getCount(loadRequest.getAdUnit(), "") == 1 && !isIntervalElapsed(loadRequest.getAdUnit())) {
      // Uses the same value as onAdLoaded, so a later preload result from requestAd is not
      // forwarded over this cached banner.
      loadState = 3;
      if (listener != null) {
        listener.onLoaded(new AdViewResult(adView));
      }
      return;
    }

    synchronized (lock) {
      // Count 0 is written just before a load is sent, so a request not flagged as loaded that
      // finds 0 is refused instead of starting a second load; the check runs under lock so it
      // cannot interleave with another caller's putCount.
      if (!loadRequest.isLoaded() && getCount(loadRequest.getAdUnit(), "") == 0) {
        Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
        if (listener != null) {
          listener.onError(null);
        }
        return;
      }

      // Cleared here and set to 1, with an expiry of 3000000 ms (50 minutes), only when onAdLoaded
      // runs.
      loadRequest.getAdUnit().setLoadState(-1);
      // Each callback first notifies the caller's listener, then any listener parked by requestAd
      // for this unit, so a requestAd that found this load in flight still hears its outcome.
      AdListener adMobListener = new AdListener() {

        @Override public void onAdClicked() {
          Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
          if (listener != null) listener.onAdClicked();
          if (getListener(loadRequest.getAdUnit()) != null) {
            getListener(loadRequest.getAdUnit()).onAdClicked();
          }
        }

        @Override public void onAdClosed() {
          Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
          if (listener != null) listener.onAdClosed();
          if (getListener(loadRequest.getAdUnit()) != null) {
            getListener(loadRequest.getAdUnit()).onAdClosed();
          }
        }

        @Override public void onAdFailedToLoad(LoadAdError loadAdError) {
          Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
          // Count 2 marks the failure, and removing the parked listener stops it from getting a
          // second, unrelated result later.
          putCount(loadRequest.getAdUnit(), "", 2);
          if (listener != null) listener.onError(loadAdError == null ? null : new AdErrorWrapper(loadAdError));
          if (getListener(loadRequest.getAdUnit()) != null) {
            getListener(loadRequest.getAdUnit()).onAdFailedToLoad(loadAdError);
          }
          removeListener(loadRequest.getAdUnit());
        }

        @Override public void onAdImpression() {
          Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
          if (listener != null) listener.onAdImpression();
          if (getListener(loadRequest.getAdUnit()) != null) {
            getListener(loadRequest.getAdUnit()).onAdImpression();
          }
        }

        @Override public void onAdLoaded() {
          Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
          putCount(loadRequest.getAdUnit(), "", 1);
          // The local adView cannot be read here because it is reassigned below, so the view is
          // read back from the cache, which putAd fills before loadAd is called.
          AdView loadedAdView = getAd(loadRequest.getAdUnit(), "");
          loadRequest.getAdUnit().setLoadState(1).setExpiryMillis(3000000L);
          loadState = 3;
          if (listener != null) listener.onLoaded(new AdViewResult(loadedAdView).stampNow());
          if (getListener(loadRequest.getAdUnit()) != null) {
            getListener(loadRequest.getAdUnit()).onAdLoaded();
          }
          // The load has been handled, so the per-unit listener is dropped.
          removeListener(loadRequest.getAdUnit());
        }

        @Override public void onAdOpened() {
          Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
          if (listener != null) listener.onAdOpened();
          if (getListener(loadRequest.getAdUnit()) != null) {
            getListener(loadRequest.getAdUnit()).onAdOpened();
          }
        }
      };

      // A cached view that is not fresh enough to serve gets this new listener, so events from its
      // next load reach this caller instead of an earlier one.
      if (adView != null) {
        Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
        adView.setAdListener(adMobListener);
      } else {
        Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
      }

      Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));

      // Reuse existing instance when cache exists. Otherwise, create and initialize a fresh AdView.
      if (adView == null) {
        adView = new AdView(AdsManager.getInstance().getContext());
        adView.setAdSize(loadRequest.getAdSize());
        adView.setAdUnitId(loadRequest.getAdUnit().getAdUnitId());
        adView.setAdListener(adMobListener);
      }

      // Caching the view and setting count 0 before loadAd means a concurrent loadAd or requestAd
      // sees the load as in flight; cancelling the scheduled load stops a timed reload from firing
      // on top of this one.
      putAd(loadRequest.getAdUnit(), "", adView);
      putCount(loadRequest.getAdUnit(), "", 0);
      cancelScheduledLoad(loadRequest.getAdUnit());
      AdRequest adRequest = loadRequest.getAdRequest();
      // A caller-supplied AdRequest is used as is; otherwise a default one is built with the
      // configured HTTP timeout.
      adRequest = adRequest == null ? (new AdRequest.Builder().setHttpTimeoutMillis(getConfig().getHttpTimeout()).build()) : adRequest;
      adView.loadAd(adRequest);

    }


  }

  /**
   * Registers a banner placement and gets it a banner. State is keyed by the tag from ensureTag:
   * the request is stored as holder, the first callback as target, and the unit is mapped back to
   * the tag. After the preload starts, a listener is built and the method either reuses a valid
   * cached view, parks the listener while a load is in flight, or creates and loads a new view.
   * resumeAd calls back into this with the stored request and target.
   */
  @Override public void requestAd(Context context, BannerRequest adUnitRequest, @Nullable BannerCallback callback) {

    if (!AdsManager.getInstance().isAdsAllowed()) {
      if (callback != null) callback.onError(null);
      return;
    }

    if (adUnitRequest == null || adUnitRequest.getGroup() == null) {
      Logger.error(logTag, convert(new byte[]{}, new byte[]{}));
      if (callback != null) callback.onError(null);
      return;
    }

    // Computed before ensureTag so it records whether the caller's group already carried a tag;
    // only untagged groups get state 1 here.
    boolean hasTag = (adUnitRequest.getGroup().getTag() != null && !adUnitRequest.getGroup().getTag().toString().isEmpty());

    // Resolve the tag that scopes this placement's state.
    final String adRequestTag = ensureTag(adUnitRequest);
    new StringBuilder().append(convert(new byte[]{}, new byte[]{})).append(adRequestTag);
    synchronized (lock) {

      // When isActive reports the tag, the call returns without touching the callback.
      if (isActive(adRequestTag)) {
        return;
      }

      if (!hasTag) {
        putState(adRequestTag, 1);
      }

      if (getConfig().isEnabled() && !adUnitRequest.isHidden()) {
        {
          // The first callback stored for a tag is kept, so later calls for the same tag reuse it,
          // and that target becomes the container that receives preload results.
          if (getTarget(adRequestTag) == null) {
            putTarget(adRequestTag, callback);
          }
          setContainer(getTarget(adRequestTag));
        }
      }

      // Register or update the incoming banner request for this placement.
      putHolder(adRequestTag, adUnitRequest);
      // The SDK listeners resolve the unit back to this tag, so a unit follows the tag registered
      // most recently.
      putPlacementTag(adUnitRequest.getAdUnit(), adRequestTag);

      // Only requests not yet shown are prepared; resumeAd marks the request shown before calling
      // back in, so a resume skips this step.
      if (!adUnitRequest.isShown()) {
        prepareLoad(context, adUnitRequest.getAdUnit(), adUnitRequest.getPlacementKey());
      }

      registerDrawListener(adUnitRequest.getGroup());
    }
    // Held weakly so the listener below does not keep the Context alive; the check after the
    // preload and the retry path both read it back.
    WeakReference<Context> contextRef = new WeakReference<>(context);

    if (AdsManager.getInstance().isTestMode() && adUnitRequest.getAdUnit() != null) {
      String testAdId = adUnitRequest.isHidden() ? convert(new byte[]{}, new byte[]{}) : convert(new byte[]{}, new byte[]{});
      adUnitRequest.getAdUnit().setAdUnitId(testAdId);

    }
    // The preload starts before the unit ID is checked, so it can show even when the banner
    // request then fails.
    BannerManager.getInstance().display(adUnitRequest.getGroup(), new PreloadListener() {
      @Override public BannerState.BannerCallback onShow(LoadResult<List<AdItem>> loadResult) {
        return null;
      }

      @Override public void onLoaded(LoadResult<List<AdItem>> loadResult) {
        // Skipped once a real banner has set loadState to 3, so a late preload cannot replace it.
        if (getContainer() != null && loadState != 3) {
          loadState = 7;
          getContainer().onResult(loadResult);
        }
      }

      @Override public void onFailed(LoadError loadError) {

      }
    });

    if (contextRef.get() == null || adUnitRequest.getAdUnit() == null || TextUtils.isEmpty(adUnitRequest.getAdUnit().getAdUnitId())) {
      convert(new byte[]{}, new byte[]{});
      // The failure is recorded as count 2 under this placement's tag, unlike loadAd, which
      // records it under the empty tag.
      putCount(adUnitRequest.getAdUnit(), adRequestTag, 2);
      if (callback != null) callback.onError(null);
      return;
    }
    // The unit is captured when the listener is built; each callback then resolves its tag, target
    // and holder at event time and falls back to the original request when no holder is
    // registered.
    AdListener adMobListener = new AdListener() {

      public AdUnit adUnit;

      {
        adUnit = adUnitRequest.getAdUnit();
      }

      @Override public void onAdClosed() {
        Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
        // Open and close check the original request's hidden flag, while the other callbacks check
        // the holder registered now.
        if (getConfig().isEnabled() && !adUnitRequest.isHidden()) {
          String adKey = getPlacementTag(adUnit);
          BannerCallback targetCallback = getTarget(adKey);
          if (targetCallback != null) targetCallback.onAdClosed();
        } else {
          if (callback != null) callback.onAdClosed();
        }
      }

      @Override public void onAdFailedToLoad(LoadAdError loadAdError) {
        Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
        String adKey = getPlacementTag(adUnit);
        BannerCallback failCallback = getTarget(adKey);
        // Prefer the request currently registered under this tag.
        BannerRequest adUnitRequestRT = getHolder(adKey);
        adUnitRequestRT = adUnitRequestRT == null ? adUnitRequest : adUnitRequestRT;
        // Count 2 marks the failure, and the pending impression flag is dropped so an impression
        // is not tracked for a load that failed.
        putCount(adUnit, adKey, 2);
        impressionFlags.remove(adUnit);

        if (!adUnitRequestRT.isHidden()
            // Validate ad unit ID
            && !TextUtils.isEmpty(adUnit.getAdUnitId())
            // Context must still exist.
            && contextRef.get() != null
            // Respect global retry configuration.
            && getConfig().isRetryEnabled()

        ) {

          // Proceed with retry cycle if conditions are satisfied.
          cancelScheduledLoad(adUnit);
          // The application context is passed so the scheduled retry does not hold a possibly
          // Activity-scoped Context; the retry uses the current holder and target.
          retryLoad(contextRef.get().getApplicationContext(), adUnitRequestRT, adKey, new AdErrorWrapper(loadAdError), failCallback);
        }

        // The error is still reported after a retry is scheduled; enabled visible placements
        // report to the stored target, all others to this call's callback.
        if (getConfig().isEnabled() && !adUnitRequestRT.isHidden()) {
          if (failCallback != null) failCallback.onError(loadAdError != null ? new AdErrorWrapper(loadAdError) : null);
        } else {
          if (callback != null) callback.onError(loadAdError != null ? new AdErrorWrapper(loadAdError) : null);
        }
      }

      @Override public void onAdClicked() {
        Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
        String adKey = getPlacementTag(adUnit);
        BannerCallback targetCallback = getTarget(adKey);
        BannerRequest adUnitRequestRT = getHolder(adKey);
        adUnitRequestRT = adUnitRequestRT == null ? adUnitRequest : adUnitRequestRT;
        // The click is tracked against the current holder's unit and placement key, which may
        // differ from the original request's after a resume.
        trackClick(context, adUnitRequestRT.getAdUnit(), adUnitRequestRT.getPlacementKey());
        if (getConfig().isEnabled() && !adUnitRequestRT.isHidden()) {
          if (targetCallback != null) targetCallback.onAdClicked();
        } else {
          if (callback != null) callback.onAdClicked();
        }
      }

      @Override public void onAdImpression() {
        Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
        String adKey = getPlacementTag(adUnit);
        BannerCallback targetCallback = getTarget(adKey);
        BannerRequest adUnitRequestRT = getHolder(adKey);
        adUnitRequestRT = adUnitRequestRT == null ? adUnitRequest : adUnitRequestRT;
        // A false flag means the impression for this load has not been tracked yet; removing it
        // first makes sure each load is tracked only once.
        if (impressionFlags.get(adUnit) != null && Boolean.FALSE.equals(impressionFlags.get(adUnit))) {
          impressionFlags.remove(adUnit);
          trackImpression(context, adUnit, adUnitRequestRT.getPlacementKey());
        }
        if (getConfig().isEnabled() && !adUnitRequestRT.isHidden()) {
          if (targetCallback != null) targetCallback.onAdImpression();
        } else {
          if (callback != null) callback.onAdImpression();
        }
      }

      @Override public void onAdLoaded() {
        Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
        String adKey = getPlacementTag(adUnit);
        BannerCallback targetCallback = getTarget(adKey);
        BannerRequest adUnitRequestRT = getHolder(adKey);
        adUnitRequestRT = adUnitRequestRT == null ? adUnitRequest : adUnitRequestRT;

        // The unit and the request get the same load timestamp.
        adUnitRequestRT.getAdUnit().setLoadedTime(System.currentTimeMillis());
        adUnitRequestRT.setLoadedAt(adUnitRequestRT.getAdUnit().getLoadedTime());
        // Count 1 is what the reuse checks in requestAd and resumeAd look for.
        putCount(adUnitRequestRT.getAdUnit(), adKey, 1);

        AdView adView = getAd(adUnitRequestRT.getAdUnit(), adKey);

        // Enabled visible placements hand the result to the stored target, evict the tag's cache
        // and schedule the next load, so they keep reloading; hidden or disabled ones only notify
        // this call's callback.
        if (getConfig().isEnabled() && !adUnitRequestRT.isHidden()) {
          loadState = 3;
          if (targetCallback != null) targetCallback.onLoaded(new AdViewResult(adView).stampNow());
          evictCache(adKey);
          scheduleLoad(context, adUnitRequestRT, targetCallback);

        } else {
          loadState = 3;
          if (callback != null) callback.onLoaded(new AdViewResult(adView).stampNow());
        }
        // The view goes into the holder's current group, which resumeAd may have replaced with the
        // container being resumed.
        if (adUnitRequestRT.getGroup() != null) {

          attachAdView(adUnitRequestRT.getGroup(), adView);
        }

      }

      @Override public void onAdOpened() {
        Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
        if (getConfig().isEnabled() && !adUnitRequest.isHidden()) {
          String adKey = getPlacementTag(adUnit);
          BannerCallback targetCallback = getTarget(adKey);
          if (targetCallback != null) targetCallback.onAdOpened();
        } else {
          if (callback != null) callback.onAdOpened();
        }
      }
    };

    AdView adView = getAd(adUnitRequest.getAdUnit(), adRequestTag);

    // If a valid AdView exists, replace its listener with the current lifecycle listener.
    if (adView != null) {
      Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
      // Replacing the listener means a load already running on this view now reports to this
      // call's callback and tag.
      adView.setAdListener(adMobListener);
    } else {
      Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
    }

    // Attempt to reuse the cached AdView only if it is fully valid.
    boolean isReusable = (adView != null && adView.getAdSize() != null && !TextUtils.isEmpty(adView.getAdUnitId()) && getCount(adUnitRequest.getAdUnit(), adRequestTag) == 1 && !isExpired(adUnitRequest));

    if (!getConfig().isEnabled() || adUnitRequest.isHidden() || !isReusable) {
      // A request not yet shown arms impression tracking for this load; a shown one clears the
      // flag so a resume does not track the same banner again.
      if (!adUnitRequest.isShown()) impressionFlags.put(adUnitRequest.getAdUnit(), false);
      else impressionFlags.remove(adUnitRequest.getAdUnit());
      synchronized (lock) {
        adUnitRequest.getAdUnit().setLoadState(-1);
        // With a load in flight and the request not flagged as loaded, the listener is parked for
        // the unit instead of sending a second load; loadAd's listener forwards its events to it.
        if (!adUnitRequest.isLoaded() && getCount(adUnitRequest.getAdUnit(), adRequestTag) == 0) {
          Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
          putListener(adUnitRequest.getAdUnit(), adMobListener);
          return;
        }
        Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
        createAndLoadAd(adUnitRequest, adRequestTag, adMobListener);
        return;
      }
    }

    Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));

    // Only a first display is prepared; resumes have already been shown.
    if (!adUnitRequest.isShown()) prepareDisplay(context, adUnitRequest.getAdUnit(), adUnitRequest.getPlacementKey());

    // When the request is not flagged as loaded and needsRefresh does not require a new load, the
    // cached view with count 1 is delivered to the target; the next load is scheduled only when no
    // other holder uses this unit.
    if (!adUnitRequest.isLoaded() && !needsRefresh(adUnitRequest.getAdUnit(), adRequestTag)) {
      if (getTarget(adRequestTag) != null && getCount(adUnitRequest.getAdUnit(), adRequestTag) == 1) {
        Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
        if (!hasHolderFor(adUnitRequest.getAdUnit())) {
          evictCache(adRequestTag);
          scheduleLoad(contextRef.get(), adUnitRequest, getTarget(adRequestTag));
        }
        // Delivered without stampNow, unlike results from a fresh load.
        getTarget(adRequestTag).onLoaded(new AdViewResult(adView));
      }
    } else {
      Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
      createAndLoadAd(adUnitRequest, adRequestTag, adMobListener);
    }

    // adView is the view found at the start; a view created by createAndLoadAd is attached later
    // from onAdLoaded.
    if (adUnitRequest.getGroup() != null) attachAdView(adUnitRequest.getGroup(), adView);

  }

  /**
   * Marks the tag's state as 2, pauses the cached view and re-links the unit to this tag. Enabled
   * visible placements lose their AdViews and any pending impression flag; others keep their
   * AdView, which is paused, and the container is hidden. loadState goes back to -1 so later
   * preload results are forwarded again.
   */
  public void pauseAd(ViewGroup view) {
    Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
    if (view == null || view.getTag() == null) return;
    String key = view.getTag().toString();
    putState(key, 2);
    BannerRequest adUnitRequest = getHolder(key);
    if (adUnitRequest == null) return;
    AdView adView = getAd(adUnitRequest.getAdUnit(), key);
    if (adView != null) adView.pause();
    // Keeps the unit pointing at this placement, so resumeAd's check that the key matches the tag
    // holds for it.
    putPlacementTag(adUnitRequest.getAdUnit(), key);
    if (getConfig().isEnabled() && !adUnitRequest.isHidden()) {
      removeAdViews(view);
      synchronized (lock) {
        // Only a pending (false) flag is dropped, so an impression that arrives after the pause is
        // not tracked for this display.
        if (impressionFlags.get(adUnitRequest.getAdUnit()) != null && Boolean.FALSE.equals(impressionFlags.get(adUnitRequest.getAdUnit()))) {
          impressionFlags.remove(adUnitRequest.getAdUnit());
        }
      }
    } else {
      adView = findAdView(view);
      if (adView != null) {
        if (view.isShown()) view.setVisibility(View.GONE);
        adView.pause();
      }
    }
    loadState = -1;

  }

  /**
   * Marks the tag's state as 1, rebinds the stored request to this container and resumes its
   * cached view. Enabled visible placements either keep what they have, deliver the cached banner
   * again, or go back through requestAd. Hidden or disabled ones reattach and resume their view in
   * place and refresh it with sendAdRequest when needed.
   */
  public void resumeAd(ViewGroup view) {

    Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
    // Ads are not allowed: hide the container.
    if (!AdsManager.getInstance().isAdsAllowed()) {
      if (view != null) view.setVisibility(View.GONE);
      return;
    }
    // Early exit if the view (or its tag) is null. Nothing to resume.
    if (view == null || view.getTag() == null) {
      Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
      return;
    }

    // Extract the key from the view tag.
    final String key = view.getTag().toString();
    // Mark this placement as resumed in our state map.
    putState(key, 1);
    checkVisibility(view, key);

    // Retrieve the AdUnitRequest associated with this key.
    BannerRequest adUnitRequestRT = getHolder(key);

    // Nothing can be resumed without a registered request.
    if (adUnitRequestRT == null) {

      Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
      return;
    }

    // Later attaches from onAdLoaded then target the container being resumed rather than the old
    // one.
    adUnitRequestRT.setGroup(view);

    AdView adView = getAd(adUnitRequestRT.getAdUnit(), key);

    if (adView != null) {
      adView.resume();
    }

    if (getConfig().isEnabled() && !adUnitRequestRT.isHidden()) {

      convert(new byte[]{}, new byte[]{});
      // For example, with a refresh interval of 60000 ms and a request sent 70000 ms ago, 70000 >
      // 60000 forces a new load; a request sent 30000 ms ago forces one only if force refresh is
      // on or the loaded banner has expired.
      boolean forceLoad = getConfig().isForceRefresh() || ((System.currentTimeMillis() - adUnitRequestRT.getAdUnit().getRequestTime()) > getConfig().getRefreshIntervalMs());
      if (!forceLoad) {
        if (getCount(adUnitRequestRT.getAdUnit(), key) == 1 && isExpired(adUnitRequestRT)) {
          forceLoad = true;
        }
      }
      String tagAdUnitId = getPlacementTag(adUnitRequestRT.getAdUnit());
      // Preload results are sent to this key's target from now on.
      if (getContainer() != getTarget(key)) {
        setContainer(getTarget(key));
      }
      // The key matches only when this container still owns the unit. Then a load in flight (count
      // 0) or an already attached view leaves everything as is, and a loaded view that is not in
      // the container is delivered again. A container that holds a different AdView falls through
      // to requestAd.
      if (key.equals(tagAdUnitId)) {
        if (getCount(adUnitRequestRT.getAdUnit(), key) == 0) return;
        if (!forceLoad) {

          if (isAdViewAttached(view, adView)) {

            return;
          }

          if (findAdView(view) == null) {
            if (getCount(adUnitRequestRT.getAdUnit(), key) == 1) {
              Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
              if (!hasHolderFor(adUnitRequestRT.getAdUnit())) {
                evictCache(key);
                scheduleLoad(AdsManager.getInstance().getContext(), adUnitRequestRT, getTarget(key));
              }
              // adView is reassigned in the other branch, so the lambda needs this final copy.
              final AdView cachedAdView = adView;
              // Posting defers delivery and attach until after resumeAd returns, on the view's
              // message queue.
              view.post(() -> deliverCachedAd(key, cachedAdView, view));
            }
            return;
          }
        }
      }
      putPlacementTag(adUnitRequestRT.getAdUnit(), key);
      // These flags steer requestAd: shown skips prepareLoad and prepareDisplay and clears the
      // impression flag, while loaded set by forceLoad skips the in-flight wait and the reuse
      // branch and forces a new view.
      adUnitRequestRT.setLoaded(forceLoad);
      adUnitRequestRT.setShown(true);

      requestAd(view.getContext(), adUnitRequestRT, getTarget(key));

    } else {
      convert(new byte[]{}, new byte[]{});
      putPlacementTag(adUnitRequestRT.getAdUnit(), key);
      // An AdView already inside the container takes priority over the cached one.
      AdView attachedAdView = findAdView(view);
      if (attachedAdView == null) {
        if (!isAdViewAttached(view, adView)) {
          if (getCount(adUnitRequestRT.getAdUnit(), key) == 1) {
            final AdView cachedAdView = adView;
            view.post(() -> this.attachAdView(view, cachedAdView));
          }

        }
      } else {
        adView = attachedAdView;
      }

      if (adView != null) {

        if (!view.isShown()) view.setVisibility(View.VISIBLE);
        adView.resume();
        boolean needsRefresh;

        // Hidden requests also refresh when needsRefresh reports it; other requests refresh only
        // when forced or when a loaded banner has expired.
        if (adUnitRequestRT.isHidden()) {
          needsRefresh = needsRefresh(adUnitRequestRT.getAdUnit(), key) || getConfig().isForceRefresh()
              || (getCount(adUnitRequestRT.getAdUnit(), key) == 1 && isExpired(adUnitRequestRT));
        } else {
          needsRefresh = getConfig().isForceRefresh();
          if (!needsRefresh) {
            if (getCount(adUnitRequestRT.getAdUnit(), key) == 1 && isExpired(adUnitRequestRT)) {
              needsRefresh = true;
            }
          }
        }

        if (needsRefresh) {
          convert(new byte[]{}, new byte[]{});
          // Reloads into the existing view instead of creating a new one.
          sendAdRequest(adUnitRequestRT, adView);
        }
      }

    }
  }

  public void loadAdInActivity(Activity activity, ViewGroup container, View view, AdUnit adUnit, String placementKey, BannerCallback callback) {
    // Created from an Activity argument, so get() returns null only when activity itself is null.
    final WeakReference<Context> contextRef = new WeakReference<>(activity);
    if (contextRef.get() == null) {
      if (callback != null) callback.onError(null);
      return;
    }
    // Uses the standard banner size from AdSizes.
    loadAdWithSize(contextRef.get(), container, view, adUnit, placementKey, AdSizes.BANNER_SIZE, callback);

  }

  public void loadAdInGroup(Activity activity, ViewGroup container, AdUnit adUnit, String placementKey, BannerCallback callback) {

    // The container serves as both the group and the view of the request.
    loadAdInActivity(activity, container, container, adUnit, placementKey, callback);

  }

  public void loadAdWithSize(Context context, ViewGroup container, View view, AdUnit adUnit, String placementKey, AdSize size, BannerCallback callback) {
    // Every call wraps its arguments in a new BannerRequest, and requestAd registers it as the
    // tag's holder.
    BannerRequest bannerRequest = new BannerRequest(adUnit, placementKey, container, size, view, null);
    requestAd(context, bannerRequest, callback);
    return;

  }

  /**
   * True only when the container's first AdView child is this view and the container is its
   * parent.
   */
  public final boolean isAdViewAttached(ViewGroup container, AdView adView) {
    return (
        container != null
            && adView != null
            && findAdView(container) == adView
            && adView.getParent() != null && adView.getParent() == container);
  }

  /**
   * Returns the first AdView among the children; any later ones are ignored.
   */
  public final AdView findAdView(ViewGroup container) {

    if (container == null || container.getChildCount() <= 0) return null;
    final int count = container.getChildCount();
    for (int itemIndex = 0; itemIndex < count; itemIndex++) {
      View child = container.getChildAt(itemIndex);
      if (child instanceof AdView) {
        return (AdView) child;
      }
    }
    return null;
  }

  /**
   * Does nothing when attaching is disabled in config. Under lock it resumes the view; if the view
   * is already in place it only re-registers the draw listener. Otherwise it clears the
   * container's AdViews, stops if the container's tag is active, and moves the view in.
   */
  public final void attachAdView(ViewGroup view, AdView adView) {
    if (!getConfig().isAttachEnabled()) return;
    Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
    synchronized (lock) {
      if (view == null || adView == null) return;
      adView.resume();
      if (isAdViewAttached(view, adView)) {
        convert(new byte[]{}, new byte[]{});
        registerDrawListener(view);
        return;
      }

      removeAdViews(view);

      if (view.getTag() != null && isActive(view.getTag().toString())) {
        return;
      }

      // The view must leave its old parent first, because Android throws when a View that already
      // has a parent is added elsewhere; a null parent is ignored by removeAdViews.
      removeAdViews((ViewGroup) adView.getParent());
      view.addView(adView);
      view.setVisibility(View.VISIBLE);
      // BannerManager is told to remove this container only after the real banner is in place.
      BannerManager.getInstance().remove(view);
      registerDrawListener(view);

    }

  }

  /**
   * Does nothing when attaching is disabled in config, even if the container still holds AdViews.
   */
  public final void removeAdViews(ViewGroup view) {
    if (!getConfig().isAttachEnabled()) return;
    if (view == null || view.getChildCount() <= 0) return;
    final int count = view.getChildCount();
    // Walks backwards so removals do not shift unvisited children: with two AdView children, index
    // 1 goes, then index 0, whereas a forward walk would skip the second.
    for (int itemIndex = count - 1; itemIndex >= 0; itemIndex--) {
      View child = view.getChildAt(itemIndex);
      if (child instanceof AdView) {
        view.removeView(child);
      }
    }

  }

  /**
   * Marks the tag's state as 3, removes its holder and unregisters the container. With no holder,
   * any child AdView is destroyed. Otherwise a hidden or disabled placement destroys its child
   * view and drops its cache entries. An enabled visible one tears down the cached view, parked
   * listener, scheduled load and placement tag, but only when no other holder still uses the unit.
   * The target, state and request are cleared in every case that has a holder.
   */
  public void destroyAd(final ViewGroup view) {

    Logger.debug(logTag, convert(new byte[]{}, new byte[]{}));
    if (view == null || view.getTag() == null) return;
    final String key = view.getTag().toString();
    putState(key, 3);
    final BannerRequest adUnitRequestRT = removeHolder(key);

    unregisterGroup(view);
    if (adUnitRequestRT == null) {
      AdView adView = findAdView(view);
      if (adView != null) {
        // The listener is cleared before destroy so the destroyed view reports nothing back to the
        // manager.
        adView.setAdListener(null);
        adView.destroy();
      }
      removeAdViews(view);
      return;
    }
    evictCache(key);
    final AdView adView = getAd(adUnitRequestRT.getAdUnit(), key);

    if (!getConfig().isEnabled() || adUnitRequestRT.isHidden()) {
      removeListener(adUnitRequestRT.getAdUnit());
      final AdView tempAdView = findAdView(view);
      if (tempAdView != null) {
        tempAdView.pause();
        tempAdView.setAdListener(null);
        tempAdView.destroy();
      }
      removeAd(adUnitRequestRT.getAdUnit(), key);

      removeCount(adUnitRequestRT.getAdUnit(), key);
    } else {

      // Checked after this key's holder was removed, so it is true only when another placement
      // still uses the unit; that shared view is then left alive.
      if (!hasHolderFor(adUnitRequestRT.getAdUnit())) {
        if (adView != null) {
          adView.pause();
          adView.setAdListener(null);
          adView.destroy();
        }
        removeListener(adUnitRequestRT.getAdUnit());
        cancelScheduledLoad(adUnitRequestRT.getAdUnit());

        // Preload results are no longer forwarded once the last placement for the unit is gone.
        setContainer(null);
        Logger.error(logTag, convert(new byte[]{}, new byte[]{}));
        removeAd(adUnitRequestRT.getAdUnit(), key);
        removeCount(adUnitRequestRT.getAdUnit(), key);
        removePlacementTag(adUnitRequestRT.getAdUnit());
      } else {
        Logger.error(logTag, convert(new byte[]{}, new byte[]{}));
      }
    }
    removeTarget(key);

    removeAdViews(view);
    // Reset runs after removal, so the request object carries no stale flags if the caller reuses
    // it.
    adUnitRequestRT.reset();
    removeState(key);
    loadState = -1;
    BannerManager.getInstance().remove(view);

  }

  @Override public int getAdFormat() {
    return 3;
  }

  @Override
  public AdsConfig getConfig() {
    // Read from AdsManager on every call, so config changes take effect on the next check.
    return AdsManager.getInstance().getBannerConfig();
  }

  /**
   * Under lock, stamps the request time that resumeAd compares against the refresh interval,
   * registers the request as the tag's holder, cancels any scheduled load and evicts the tag's
   * cache. It then sets count 0 and loaded false, so overlapping requestAd calls park their
   * listener instead of loading again. A null view still gets all this bookkeeping but sends
   * nothing.
   */
  public final void sendAdRequest(BannerRequest request, AdView adView) {

    synchronized (lock) {
      long loadTime = System.currentTimeMillis();
      request.getAdUnit().setRequestTime(loadTime);
      request.setLoadedAt(loadTime);
      String adRequestTag = ensureTag(request);
      putHolder(ensureTag(request), request);
      cancelScheduledLoad(request.getAdUnit());
      evictCache(adRequestTag);
      putCount(request.getAdUnit(), adRequestTag, 0);
      request.setLoaded(false);
      putHolder(adRequestTag, request);
      if (adView != null) {
        AdRequest adMobRequest = request.getAdRequest();
        // The caller's AdRequest is preferred; the default one uses the configured HTTP timeout.
        adMobRequest = adMobRequest == null ? (new AdRequest.Builder().setHttpTimeoutMillis(getConfig().getHttpTimeout()).build()) : adMobRequest;
        new StringBuilder().append(convert(new byte[]{}, new byte[]{})).append(request.isHidden());
        adView.loadAd(adMobRequest);
      }
    }

  }

  /**
   * Builds a new AdView for the request, configures it with the request's size, unit ID and
   * listener, caches it under the tag and sends the load.
   */
  public final void createAndLoadAd(BannerRequest request, String tag, AdListener adMobListener) {
    AdView adView;
    // 1. Create AdView (based on request type)
    if (request.isHidden() && request.getGroup() != null && request.getGroup().getContext() != null) {
      adView = new AdView(request.getGroup().getContext());
    } else {
      adView = new AdView(AdsManager.getInstance().getContext());
    }
    // 2. Initialize AdView configuration
    adView.setAdSize(request.getAdSize());
    adView.setAdUnitId(request.getAdUnit().getAdUnitId());
    new StringBuilder().append(convert(new byte[]{}, new byte[]{})).append(request.getAdUnit().getAdUnitId());
    adView.setAdListener(adMobListener);
    // 3. Reset lifecycle flags (fresh ad cycle)
    request.setLoaded(false);
    request.setShown(false);
    // 4. Drop any listener registered for this ad unit
    removeListener(request.getAdUnit());
    // 5. Put into cache
    putAd(request.getAdUnit(), tag, adView);
    // 6. Load ad
    sendAdRequest(request, adView);

  }

  /**
   * Runs from a posted message in resumeAd: notifies the tag's target, if any, with the cached
   * view (not stamped), then attaches it to the container.
   */
  private void deliverCachedAd(final String key, AdView adView, ViewGroup view) {
    if (getTarget(key) != null) {
      final AdViewResult loadResult = new AdViewResult(adView);
      getTarget(key).onLoaded(loadResult);

    }
    attachAdView(view, adView);
  }

}
