/*
 * Show listener whose default event methods each pass the listener and any payload to
 * AdShowDispatcher. Subclasses must implement only onReward and may override the rest. The manager
 * calls onLoaded just before an ad is shown, and on each failure path calls onFailed followed by a
 * visibility change.
 */
package ads.rewarded;

import androidx.annotation.NonNull;

import ads.manager.AdShowDispatcher;
import ads.manager.LoadError;
import ads.manager.LoadResult;
import ads.manager.TypedAdListener;

import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class RewardedListenerBase<AD> implements TypedAdListener<AD>
{
    @Override
    public void onLoaded(LoadResult ad)
    {
        AdShowDispatcher.dispatchLoaded(this, ad);
    }
    
    @Override
    public void onFailed(LoadError error)
    {
        AdShowDispatcher.dispatchFailed(this, error);
    }
    
    public abstract void onReward(@NonNull RewardItem item);
    
    @Override
    public void onAdClicked()
    {
        AdShowDispatcher.dispatchClicked(this);
    }
    
    @Override
    public void onAdClosed()
    {
        AdShowDispatcher.dispatchClosed(this);
    }
    
    @Override
    public void onAdImpression()
    {
        AdShowDispatcher.dispatchImpression(this);
    }
    
    @Override
    public void onAdShowed()
    {
        AdShowDispatcher.dispatchShown(this);
    }
}
