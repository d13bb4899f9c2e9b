/*
 * Groups four lookups of views for captured transition state: a SparseArray from int keys to
 * views, views to their TransitionValues, strings to views, and a q.e_2 of views.
 */
package transition;

import android.util.SparseArray;
import android.view.View;

// Maps used to store captured view values
public class TransitionValuesMaps {

    public final SparseArray<View> idValues = new SparseArray<View>();
    public final q.a_2<View, TransitionValues> viewValues =
            new q.a_2<View, TransitionValues>();
    public final q.a_2<String, View> nameValues = new q.a_2<String, View>();
    public final q.e_2<View> itemIdValues = new q.e_2<View>();
}
