/*
 * Singleton whose start resets its flags, starts a ScheduleHelper flow with no minimum delay, and
 * registers a remote config fetch callback. Either fetch outcome sets configAnswered; the next 100
 * ms tick then sees canStart true and finishes the flow, and onFinish marks the helper ready. If
 * no answer comes, the flow still ends when the settings timeout runs out, and ready is set all
 * the same. The inner handler forwards every event to the optional caller callback.
 */
package flow;

import app.lifecycle.LifecycleApplication;

import callbacks.FlowCallback;
import callbacks.FlowHandler;

import schedule.ScheduleHelper;

/**
 * A flow driven by remote config: once started it waits for the remote config fetch to answer
 * (or for its duration to be up) and is then ready. Off unless {@link #enabled} is set; the splash
 * loop then waits for the interstitials instead.
 */
public class RemoteFlowHelper {

    public static final RemoteFlowHelper instance = new RemoteFlowHelper();

    public boolean enabled = false;
    /**
     * Volatile, so the fetch callback's write is seen by the main-thread tick whichever thread
     * delivers it.
     */
    public volatile boolean configAnswered = false;
    public volatile boolean ready = false;
    public FlowCallback callback = null;
    /**
     * Starts unstarted, so getScheduler answers a non-null helper before start; start swaps in a
     * running one.
     */
    public ScheduleHelper scheduler = new ScheduleHelper(0L, new RemoteFlowHandler());

    public static RemoteFlowHelper getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isReady() {
        return ready;
    }

    public ScheduleHelper getScheduler() {
        return scheduler;
    }

    // Starts waiting for remote config; the callback, when given, follows the flow.
    public void start(LifecycleApplication application, FlowCallback callback) {
        this.callback = callback;
        // Both flags are cleared before the flow is scheduled, so a tick cannot finish on an
        // answer from an earlier start.
        configAnswered = false;
        ready = false;
        scheduler = ScheduleHelper.schedule(0L, new RemoteFlowHandler());
        application.addFBRemoteConfigCallBack(new LifecycleApplication.ConfigFetchCallback() {
            @Override
            public void onConfigFetchSucceeded() {
                configAnswered = true;
            }

            @Override
            public void onConfigFetchFailed() {
                configAnswered = true;
            }
        });
    }

    public class RemoteFlowHandler extends FlowHandler {
        @Override
        public boolean canStart() {
            return configAnswered;
        }

        @Override
        public void onStart() {
            if (callback != null) callback.onStart();
        }

        @Override
        public void onStop() {
            if (callback != null) callback.onStop();
        }

        @Override
        public void onFinish() {
            // ready is set only here, so a cancelled flow, which never finishes, leaves it false.
            ready = true;
            if (callback != null) callback.onFinish();
        }

        @Override
        public void onProgress(float progress) {
            if (callback != null) callback.onProgress(progress);
        }
    }
}
