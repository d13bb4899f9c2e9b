/*
 * Shared request and show flow for full-screen ads that can reward the user, built on the generic
 * loader. A show request goes through requestAd to the subclass's startRequest. When the ad must
 * be loaded first, createShowCallback records the request in pendingRequest and returns a
 * callback. That callback clears the request, closes any loading dialog, then either hands the ad
 * to showLoadedAd or reports failure. The listeners map keeps one show listener per ad unit so
 * later events such as rewards can find it, and every access to it locks the map.
 */
package ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ads.manager.BaseAdLoader;
import ads.manager.LoadError;
import ads.manager.LoadResult;

import analytics.AdUnit;

public abstract class AdManagerBase<A, LCB extends AdCallbackAdapter<A>, SCB extends RewardedListenerBase<A>>
        extends BaseAdLoader<A, AdLoadRequest, LCB, SCB, ShowRequest, AdConfig>
{
    /**
     * Keyed by ad unit, so a second listener for the same unit replaces the first; guarded by
     * synchronizing on the map itself.
     */
    public ArrayMap<AdUnit, RewardedListenerBase<A>> listeners = new ArrayMap<>();
    /**
     * Set by createShowCallback and cleared by its first result or by RewardedAdManager.loadAd;
     * read by isRequestActive.
     */
    public ShowRequest pendingRequest = null;
    
    public abstract void startRequest(Activity activity, ShowRequest request, SCB listener);
    
    public abstract void showLoadedAd(Activity activity, A object, @NonNull ShowRequest request, @Nullable SCB listener);
    
    /**
     * True only while a recorded request wants its ad shown on load; a request built with
     * showOnLoad false never counts as active.
     */
    public boolean isRequestActive()
    {
        return pendingRequest != null && pendingRequest.isShowOnLoad();
    }
    
    public void putListener(AdUnit adUnit, RewardedListenerBase<A> listener)
    {
        synchronized (listeners)
        {
            listeners.put(adUnit, listener);
        }
    }
    
    public @Nullable RewardedListenerBase<A> getListener(AdUnit adUnit)
    {
        synchronized (listeners)
        {
            return listeners.get(adUnit);
        }
    }
    
    public RewardedListenerBase<A> removeListener(AdUnit adUnit)
    {
        synchronized (listeners)
        {
            return listeners.remove(adUnit);
        }
    }
    
    /**
     * Checks the configured default placement; a null placement is passed to isShowableAd
     * unchanged.
     */
    public boolean isDefaultShowable()
    {
        return isShowableAd(getConfig().getPlacement());
    }
    
    public void requestDefault(Activity activity, String callerKey, SCB listener)
    {
        requestAd(activity, getConfig().getPlacement(), callerKey, false, listener);
    }
    
    public final void requestAd(Activity activity,
            AdUnit adUnit,
            String callerKey,
            boolean immersiveModeEnabled,
            SCB listener
    )
    {
        // Always uses no dialog and showOnLoad false, with the config's enabled flag as the
        // allowed value; in RewardedAdManager an uncached ad then only starts a preload, and the
        // listener gets onFailed.
        ShowRequest request =
                new ShowRequest(adUnit, callerKey, null, immersiveModeEnabled, false, getConfig().isEnabled());
        startRequest(activity, request, listener);
    }
    
    public AdCallbackAdapter<A> createShowCallback(Activity activity,
            @NonNull ShowRequest request,
            @Nullable SCB listener
    )
    {
        // Recorded so isRequestActive lets the returned callback act; a later call replaces it.
        pendingRequest = request;
        if (request.getDialog() != null)
        {
            request.getDialog().show();
        }
        
        return new AdCallbackAdapter<A>()
        {
            @Override
            public void onError(LoadError error)
            {
                // Ignored once the request was handled or replaced by one not showing on load;
                // clearing pendingRequest first makes any second result return here.
                if (!isRequestActive())
                {
                    return;
                }
                pendingRequest = null;
                if (request.getDialog() != null)
                {
                    try
                    {
                        Context context = request.getDialog().getContext();
                        if (request.getDialog().isShowing())
                        {
                            // A restricted or missing context leaves the dialog for the user to
                            // cancel rather than dismissing it from code.
                            if (context != null && !context.isRestricted())
                            {
                                request.getDialog().dismiss();
                            } else
                            {
                                request.getDialog().setCancelable(true);
                                request.getDialog().setCanceledOnTouchOutside(true);
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                
                if (listener != null)
                {
                    listener.onFailed(null);
                    listener.onVisibilityChanged(false);
                }
            }
            
            @Override
            public void onLoaded(LoadResult<A> ad)
            {
                if (!isRequestActive())
                {
                    return;
                }
                pendingRequest = null;
                if (request.getDialog() != null)
                {
                    try
                    {
                        Context context = request.getDialog().getContext();
                        if (request.getDialog().isShowing())
                        {
                            if (context != null && !context.isRestricted())
                            {
                                request.getDialog().dismiss();
                            } else
                            {
                                request.getDialog().setCancelable(true);
                                request.getDialog().setCanceledOnTouchOutside(true);
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                
                // A result without an ad object is handled like a load error.
                if (ad != null && ad.getValue() != null)
                {
                    showLoadedAd(activity, ad.getValue(), request, listener);
                } else
                {
                    if (listener != null)
                    {
                        listener.onFailed(null);
                        listener.onVisibilityChanged(false);
                    }
                }
            }
        };
    }
    
    @Override
    public AdLoadRequest createLoadRequest(AdUnit adUnit, boolean isRetry)
    {
        return new AdLoadRequest(adUnit, isRetry);
    }
}
