/*
 * Show settings for one ad. allowed, true by default, decides whether BaseAdLoader starts a reload
 * after a dismissal or a failed show.
 */
package ads.manager;

public class ShowOptions extends AdRecordVariant {

    public boolean autoReload = false;

    public boolean allowed = true;

    public boolean isAllowed() {
        return allowed;
    }
}
