/*
 * Runs tasks on one shared thread pool reached through the static instance. The pool is created
 * lazily on the first execute call, sized from the CPU count, and names its threads utils#0,
 * utils#1 and so on.
 */
package util2;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor
{

    public static final TaskExecutor instance = new TaskExecutor();
    /**
     * Example: 4 processors give a corePoolSize of 5 and a maxPoolSize of 9.
     */
    public final int cpuCount = Runtime.getRuntime().availableProcessors();
    public final int corePoolSize = cpuCount + 1;
    public volatile Executor executor;
    public final long keepAliveSeconds = 60L;
    public final Object lock = new Object();
    public final int maxPoolSize = cpuCount * 2 + 1;


    public TaskExecutor()
    {
    }

    public void execute(Runnable runnable)
    {
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check inside it stops two threads from each building a pool.
        if (executor == null)
        {
            synchronized (lock)
            {
                if (executor == null)
                {
                    // Because the LinkedBlockingQueue is unbounded, waiting tasks queue up instead
                    // of adding threads beyond corePoolSize.
                    executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), new ThreadFactory() {

                        public final AtomicInteger threadCounter = new AtomicInteger(0);

                        @Override
                        public Thread newThread(Runnable task)
                        {
                            Thread thread = new Thread(task);
                            thread.setName(String.format("utils#%d", threadCounter.getAndIncrement()));
                            return thread;
                        }
                    });
                }
            }
        }
        executor.execute(runnable);
    }

    public static TaskExecutor getInstance()
    {
        return instance;
    }

}
