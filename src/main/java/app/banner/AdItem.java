/*
 * Plain data holder for one house banner; every string starts empty instead of null, and the
 * setters replace values one by one as the data is filled in. The texts sit in a nested Content
 * object.
 */
package app.banner;

/**
 * A house banner: the app it promotes, its image and link, and the texts and icon in the device's
 * language.
 */
public class AdItem {

    public boolean enabled = true;
    public String id = "";
    public String packageName = "";
    public String imageUrl = "";
    public String linkUrl = "";
    /**
     * Final, so Content is filled through its setters and never swapped for another object.
     */
    public final Content content = new Content();

    /**
     * Static nested, so a Content holds no reference to its AdItem.
     */
    public static class Content {

        public String title = "";
        public String description = "";
        public String buttonText = "";
        public String iconUrl = "";

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
    }

    public String getId() {
        return id;
    }

    public Content getContent() {
        return content;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
