/*
 * Overlay contract for adding and removing non-null drawables.
 */
package transition;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public interface ViewOverlayApi {

    void add(@NonNull Drawable drawable);

    void remove(@NonNull Drawable drawable);
}
