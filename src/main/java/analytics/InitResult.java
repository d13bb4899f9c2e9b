/*
 * All three fields are final and set once by the constructor, so a result never changes after it
 * is built, and readers take the outcome straight from the public fields.
 */
package analytics;

import com.google.android.gms.ads.initialization.InitializationStatus;

/**
 * How the start of the ads layer ended: whether the SDK was initialised, whether this is the main
 * process, and the SDK's status when it answered.
 */
public class InitResult {

    public final boolean initialized;
    public final boolean mainProcess;
    public final InitializationStatus status;

    public InitResult(boolean initialized, boolean mainProcess, InitializationStatus status) {
        this.initialized = initialized;
        this.mainProcess = mainProcess;
        this.status = status;
    }
}
