/*
 * Frequency check for loaders whose config supplies a show interval: it passes only when more than
 * that many milliseconds have gone by since the shared lastShownMillis.
 */
package ads.manager;

public abstract class FrequencyCappedLoader<A, LC extends LoadRequest, LCB extends TypedAdLoadListener<A>, SCB extends TypedAdListener<A>, SC extends DialogAdItem, IC extends AdFeatureConfig> extends BaseAdLoader<A, LC, LCB, SCB, SC, IC> {

    public boolean isIntervalElapsed() {
        return hasIntervalElapsed(this.getConfig().getShowIntervalMillis());
    }

    /**
     * The comparison is strict. With an interval of 30000 and the last show exactly 30000 ms ago,
     * the result is false. While lastShownMillis is still 0, the result is true for any interval
     * below the current epoch time.
     */
    public boolean hasIntervalElapsed(long intervalMillis) {
        return System.currentTimeMillis() - lastShownMillis > intervalMillis;
    }

}
