/*
 * Drives a FlowHandler on the main thread in 100 ms ticks. Task.start records the start time,
 * reports onStart and posts the first tick; each tick reports progress, then either stops and
 * finishes or posts itself again. Constructing a helper starts nothing. schedule builds one and
 * starts its task on the main thread, inline when the caller is already there.
 */
package schedule;

import android.os.SystemClock;

import callbacks.FlowHandler;

import scheduler.TaskScheduler;

import util2.Logger;

/**
 * Runs a {@link FlowHandler} on the main thread: starts it, reports its progress until
 * {@link FlowHandler#canStart()} answers true (not before the given delay) or its duration is up,
 * then stops and finishes it.
 */
public class ScheduleHelper {

    public static final long TICK_MILLIS = 100L;
    public final String tag = ScheduleHelper.class.getSimpleName();
    public final Task task;

    public ScheduleHelper(long delayMillis, FlowHandler handler) {
        this.task = new Task(delayMillis, handler);
    }

    public static ScheduleHelper schedule(long delayMillis, FlowHandler handler) {
        ScheduleHelper helper = new ScheduleHelper(delayMillis, handler);
        TaskScheduler.getInstance().runOnMainThread(helper.task::start);
        return helper;
    }

    public Task getTask() {
        return task;
    }

    public class Task implements Runnable {
        public final long delayMillis;
        public final FlowHandler handler;
        public long startTime = 0;
        public boolean running = false;

        public Task(long delayMillis, FlowHandler handler) {
            this.delayMillis = delayMillis;
            this.handler = handler;
        }

        public void start() {
            startTime = SystemClock.uptimeMillis();
            running = true;
            Logger.debug(tag, "flow started");
            handler.onStart();
            TaskScheduler.getInstance().schedule(this, TICK_MILLIS);
        }

        @Override
        public void run() {
            // A stopped task ignores any tick that is still delivered.
            if (!running) return;
            // uptimeMillis is monotonic, so changes to the wall clock cannot stretch or shorten
            // the flow.
            long elapsed = SystemClock.uptimeMillis() - startTime;
            long duration = handler.getDuration();
            // Example: a duration of 3000 with 1500 ms elapsed gives 0.5, while a duration of 0 or
            // less reports 1 without dividing by zero.
            handler.onProgress(duration > 0 ? Math.min(1f, (float) elapsed / duration) : 1f);
            // Progress is reported before this check, so a finishing tick still sends its last
            // value. With delayMillis 0, the first tick after canStart turns true finishes the
            // flow, and a zero or negative duration finishes on the first tick.
            if (elapsed >= duration || (elapsed >= delayMillis && handler.canStart())) {
                // stop runs before onFinish, so handlers see onStop and then onFinish.
                stop();
                Logger.debug(tag, "flow finished after " + elapsed + " ms");
                handler.onFinish();
            } else {
                TaskScheduler.getInstance().schedule(this, TICK_MILLIS);
            }
        }

        // Stops a running flow; a cancelled flow does not finish.
        public void cancel() {
            if (running) {
                stop();
                Logger.debug(tag, "flow cancelled");
            }
        }

        private void stop() {
            running = false;
            TaskScheduler.getInstance().cancel(this);
            handler.onStop();
        }
    }
}
