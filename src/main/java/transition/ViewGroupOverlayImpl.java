/*
 * Implements ViewGroupOverlayApi by forwarding every add and remove of a drawable or a view to the
 * overlay of one ViewGroup, which is fetched at construction and needs API 18.
 */
package transition;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

@RequiresApi(18)
public class ViewGroupOverlayImpl implements ViewGroupOverlayApi {
    public final ViewGroupOverlay overlay;

    public ViewGroupOverlayImpl(@NonNull ViewGroup group) {
        // The overlay is fetched once, so every later add or remove goes to this same overlay of
        // the group.
        overlay = group.getOverlay();
    }

    @Override
    public void add(@NonNull Drawable drawable) {
        overlay.add(drawable);
    }

    @Override
    public void remove(@NonNull Drawable drawable) {
        overlay.remove(drawable);
    }

    @Override
    public void add(@NonNull View view) {
        overlay.add(view);
    }

    @Override
    public void remove(@NonNull View view) {
        overlay.remove(view);
    }
}
