/*
 * Base for flows that end early. getDuration rereads the settings timeout on each call, so a
 * changed timeout applies from the next tick.
 */
package callbacks;

import analytics.AdsManager;

/**
 * A flow that may end early, as soon as {@link #canStart()} answers true.
 */
public abstract class FlowHandler implements FlowCallback {

    public abstract boolean canStart();

    // By default the flow lasts the timeout the settings keep (remote config updates it).
    @Override
    public long getDuration() {
        return AdsManager.getInstance().getSettings().getTimeoutMillis();
    }
}
