/*
 * Show options for one ad request: the ad unit, caller label, allowed flag, an optional dialog
 * shown while loading, immersive mode, and whether to show the ad once loading finishes.
 */
package ads.rewarded;

import android.app.Dialog;

import ads.manager.ShowOptions;

import analytics.AdUnit;

public class ShowRequest extends ShowOptions
{
    public Dialog dialog = null;
    public boolean immersive = false;
    /**
     * Only true lets AdManagerBase.isRequestActive pass, so show callbacks ignore load results
     * otherwise.
     */
    public boolean showOnLoad = false;
    
    public ShowRequest(AdUnit adUnit, String label, Dialog dialog, boolean isImmersive, boolean showOnLoad, boolean isAllowed)
    {
        this.adUnit = adUnit;
        this.dialog = dialog;
        this.label = label;
        this.immersive = isImmersive;
        this.showOnLoad = showOnLoad;
        this.allowed = isAllowed;
    }
    
    public Dialog getDialog()
    {
        return dialog;
    }
    
    public boolean isImmersive()
    {
        return immersive;
    }
    
    public boolean isShowOnLoad()
    {
        return showOnLoad;
    }
}
