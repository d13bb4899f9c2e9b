package transition;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * Data structure used for storing captured data about a view. The view is referenced in
 * this structure and its captured state is kept in the <code>values</code> map.
 */
public class TransitionValues {

    /**
     * Leaves view null, so it must be assigned before hashCode or toString is called, since both
     * dereference it.
     */
    @Deprecated
    public TransitionValues() {
    }

    /**
     * @param view The View on which the capture occurs.
     */
    public TransitionValues(@NonNull View view) {
        this.view = view;
    }

    /**
     * The View with these values.
     */
    public View view;

    /**
     * The set of values captured for the view.
     */
    public final Map<String, Object> values = new HashMap<String, Object>();


    /**
     * The set of Transitions to which these values were passed.
     */
    public final ArrayList<Transition> transitions = new ArrayList<Transition>();

    /**
     * Two TransitionValues objects are equal if they have the same View object and values.
     *
     * @param other the object to compare this instance with.
     * @return true if the specified object is equal to this TransitionValues; false otherwise.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof TransitionValues) {
            TransitionValues otherTransitionValues = (TransitionValues) other;
            // The view is compared by identity and the map by content; the transitions list plays
            // no part in equality.
            return view == otherTransitionValues.view && values.equals(otherTransitionValues.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike. Throws if view is still
        // null.
        return 31 * view.hashCode() + values.hashCode();
    }

    @Override
    public String toString() {
        String returnValue = "TransitionValues@" + Integer.toHexString(hashCode()) + ":\n";
        returnValue += "    view = " + view + "\n";
        returnValue += "    values:";
        for (String s : values.keySet()) {
            returnValue += "    " + s + ": " + values.get(s) + "\n";
        }
        return returnValue;
    }
}
