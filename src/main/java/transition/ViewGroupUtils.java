package transition;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public class ViewGroupUtils {

    /**
     * Cleared after the first NoSuchMethodError, so later calls on any group skip the attempt.
     * Nothing sets it back.
     */
    public static boolean suppressLayoutAvailable = true;

    @SuppressLint("NewApi")
    @RequiresApi(18)
    public static void suppressLayoutSafely(@NonNull ViewGroup viewGroup, boolean suppress) {
        if (suppressLayoutAvailable) {
            try {
                // Below API 29 this method is not public API and may be absent on a device. When
                // it is missing, the call does nothing.
                viewGroup.suppressLayout(suppress);
            } catch (NoSuchMethodError e) {
                suppressLayoutAvailable = false;
            }
        }
    }

    /**
     * Suppresses or unsuppresses the layout of the given ViewGroup: directly on API 29 and
     * above, otherwise through a call that is skipped once the method turns out to be missing.
     */
    public static void setSuppressLayout(@NonNull ViewGroup group, boolean suppress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            group.suppressLayout(suppress);
        } else {
            suppressLayoutSafely(group, suppress);
        }
    }

    /**
     * Returns a fresh wrapper on every call. Callers must be on API 18 or above.
     */
    public static ViewGroupOverlayApi getOverlay(@NonNull ViewGroup group) {
        return new ViewGroupOverlayImpl(group);
    }

}
