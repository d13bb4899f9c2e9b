/*
 * Extends the drawable overlay contract with adding and removing views.
 */
package transition;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewGroupOverlayApi extends ViewOverlayApi {

    void add(@NonNull View view);

    void remove(@NonNull View view);
}
