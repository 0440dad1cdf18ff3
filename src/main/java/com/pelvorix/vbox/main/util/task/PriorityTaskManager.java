/*
 * Runs PriorityTask objects on one of two fixed-size pools, chosen by ThreadType. Each pool's
 * queue is a PriorityBlockingQueue, so when all threads are busy the highest-priority waiting task
 * runs next. The singleton is created lazily.
 */
package com.pelvorix.vbox.main.util.task;

import com.pelvorix.vbox.main.util.priority.PriorityTask;
import com.pelvorix.vbox.main.util.thread.BaseThreadFactory;
import com.pelvorix.vbox.main.util.thread.IOThreadFactory;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Two pools, normal and IO; waiting tasks are taken in priority order.
 */
public class PriorityTaskManager {
    private static PriorityTaskManager instance;

    /**
     * Each pool gets its own thread factory.
     */
    private final ThreadPoolExecutor normalPool = newPool(new BaseThreadFactory());
    private final ThreadPoolExecutor ioPool = newPool(new IOThreadFactory());

    public static synchronized PriorityTaskManager getInstance() {
        if (instance == null) {
            instance = new PriorityTaskManager();
        }
        return instance;
    }

    private static ThreadPoolExecutor newPool(ThreadFactory factory) {
        // At least two threads: 8 cores give 8, 1 core gives 2.
        int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
        // The core and maximum sizes are equal, and the queue has no bound. The pool never grows
        // beyond the core size, and execute never rejects a task for lack of room.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), factory);
        // Idle threads, core threads included, end after 60 s, so an unused pool holds no threads.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /**
     * Priority only decides the order among waiting tasks. A task submitted while a thread is free
     * starts at once, whatever its priority. A type other than IO_THREAD goes to the normal pool.
     */
    public void submit(PriorityTask task, ThreadType type) {
        (type == ThreadType.IO_THREAD ? ioPool : normalPool).execute(task);
    }
}
