/*
 * Implements ViewOverlayApi by forwarding drawable add and remove calls to the overlay of one
 * view, fetched once in the constructor; unlike the group version, views cannot be added.
 */
package transition;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(18)
public class ViewOverlayImpl implements ViewOverlayApi {
    public final ViewOverlay overlay;

    public ViewOverlayImpl(@NonNull View view) {
        overlay = view.getOverlay();
    }

    @Override
    public void add(@NonNull Drawable drawable) {
        overlay.add(drawable);
    }

    @Override
    public void remove(@NonNull Drawable drawable) {
        overlay.remove(drawable);
    }
}
