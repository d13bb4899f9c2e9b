/*
 * Contract for a timed flow. A cancelled flow reports onStop with no onFinish after it, and
 * getDuration bounds how long the flow lasts.
 */
package callbacks;

/**
 * Follows a timed flow such as the splash: start, progress from 0 to 1, stop, finish.
 */
public interface FlowCallback {
    void onStart();

    // The flow stopped ticking: it finished, or it was cancelled and will not finish.
    void onStop();

    void onFinish();

    void onProgress(float progress);

    // The longest the flow may last, in milliseconds.
    long getDuration();
}
