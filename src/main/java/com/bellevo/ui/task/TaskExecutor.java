/*
 * Runs queued tasks on a ThreadPoolExecutor by starting Worker runnables, each of which keeps
 * taking tasks from the shared queue until it is empty. enqueue adds to the last task list and
 * counts the task in pendingCount; schedule then calls dispatch, which starts workers while fewer
 * than maxThreads are active and tasks are pending. A finished worker lowers activeCount and, when
 * none remain, posts drainer to the main thread to dispatch again. Tasks that ask to be recycled
 * go to the main thread in a pooled TaskHolder, which calls reset() there.
 */
package com.bellevo.ui.task;

import com.pelvorix.vbox.main.util.priority.PriorityTask;
import com.pelvorix.vbox.main.util.task.PriorityTaskManager;
import com.pelvorix.vbox.main.util.task.ThreadType;

import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;
import org.jdeferred.impl.DeferredObject;
import org.jdeferred.multiple.MasterProgress;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneReject;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池，自定义优先级
 */
public class TaskExecutor {
    /**
     * Unit of work run by a Worker: execute and onComplete run on the worker thread, reset runs
     * later on the main thread when shouldRecycle returns true, and cancel is called only for
     * tasks still queued when cancelAll runs.
     */
    public static abstract class Task2 {

        /**
         * Subclasses override this to implement the
         * functionality of the task.
         */
        public abstract void execute(TaskHost host);

        /**
         * Called on the worker thread right after execute() returns.
         */
        public void onComplete() {
        }

        public int getPriority() {
            return -1;
        }

        public boolean shouldRecycle() {
            return true;
        }

        public void reset() {
        }

        public void cancel() {
        }
    }

    /**
     * Used inside the execute() method of a task to
     * access high-level functionality of the caller.
     */
    public interface TaskHost {

        /**
         * Return the current pool.
         */
        public TaskExecutor getPool();

        boolean isShutdown();
    }

    static final String threadName = "TaskQueue";

    /**
     * enqueue and pollTask only use the last list, and the first list is never removed, so there
     * is always a list to add to.
     */
    private LinkedList<LinkedList<Task2>> queues = new LinkedList<LinkedList<Task2>>();

    /**
     * Number of workers handed to the executor and not yet recycled, changed only under the lock
     * on this.
     */
    private int activeCount = 0;

    private int maxThreads;

    /**
     * Number of tasks waiting in queues; each enqueue raises it and each task taken or cancelled
     * lowers it, always under the lock on this.
     */
    private int pendingCount = 0;

    private boolean shutdown = false;

    /**
     * Each pool keeps at most poolSize idle objects; extras are left to the garbage collector.
     */
    private ObjectPool<Worker> workerPool = new ObjectPool<Worker>(poolSize);

    ObjectPool<TaskHolder> holderPool = new ObjectPool<TaskHolder>(poolSize);

    ThreadPoolExecutor executor;

    BlockingQueue<Runnable> workQueue;

    public static final int poolSize = 3;

    /**
     * The core size is half the maximum, kept within 1 to 4: 20 gives 10, capped to 4, and 3 gives
     * 1. maxPoolSize must be at least 1, since ThreadPoolExecutor rejects a maximum below the core
     * size.
     */
    public TaskExecutor(int maxPoolSize, int priority) {
        int core = maxPoolSize / 2;
        if (core < 1)
            core = 1;
        else if (core > 4)
            core = 4;
        init(core, maxPoolSize, priority);
    }

    public TaskExecutor(int corePoolSize, int maxPoolSize, int priority) {
        init(corePoolSize, maxPoolSize, priority);
    }

    public TaskExecutor() {
        // Core size 0, so no thread is kept once it has been idle for 60 seconds; the maximum is
        // one thread per available processor.
        this(0, Runtime.getRuntime().availableProcessors(), 3);
    }

    public TaskExecutor(int maxPoolSize) {
        this(0, maxPoolSize, 3);
    }

    void init(int corePoolSize, int maxPoolSize, int priority) {
        maxThreads = maxPoolSize;
        LinkedList<Task2> defaultQueue = new LinkedList<TaskExecutor.Task2>();
        queues.add(defaultQueue);

        // A SynchronousQueue stores nothing, so execute either hands the worker to an idle thread,
        // starts a new thread up to maxThreads, or throws RejectedExecutionException.
        workQueue = new SynchronousQueue<Runnable>();
        executor = new ThreadPoolExecutor(corePoolSize, maxThreads, 60L, TimeUnit.SECONDS, workQueue, new PriorityThreadFactory(priority));
    }

    /**
     * Drains and cancels every queued task, dropping all lists but the first, which is emptied and
     * kept; tasks a worker has already taken are not cancelled.
     */
    public synchronized void cancelAll() {
        Task2 task;
        LinkedList<Task2> taskList;

        while (queues.size() > 1) {
            taskList = queues.getLast();
            queues.removeLast();
            while (true) {
                task = taskList.poll();
                if (task == null)
                    break;
                task.cancel();
                --pendingCount;
            }
        }

        taskList = queues.getLast();
        while (true) {
            task = taskList.poll();
            if (task == null)
                break;
            task.cancel();
            --pendingCount;
        }
    }

    public void shutdown() {
        cancelAll();

        // After shutdownNow the executor reference is null, so dispatch returns without starting
        // workers; shutdownNow interrupts running threads, and workers check shutdown before
        // taking each task.
        shutdown = true;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public void enqueue(Task2 task) {
        synchronized (this) {
            queues.getLast().add(task);
            ++pendingCount;
        }
        schedule();
    }

    public void enqueue(Task2 t, boolean first) {
        synchronized (this) {
            LinkedList<Task2> taskList = queues.getLast();
            if (first) {
                // poll takes from the head, so first makes this task the next one taken.
                taskList.addFirst(t);
            } else {
                taskList.addLast(t);
            }
            pendingCount++;
        }
        schedule();
    }

    /**
     * Caller must hold the lock on this. Takes the head of the last list; a list emptied by this
     * take is removed unless it is the first, and an already empty non-first list is removed
     * before retrying on the list before it.
     */
    private Task2 pollTask() {
        LinkedList<Task2> taskList = queues.getLast();
        Task2 task = taskList.poll();
        if (task != null) {
            if (taskList.isEmpty() && queues.size() > 1) {
                queues.remove(taskList);
            }
            return task;
        } else if (queues.size() > 1) {
            queues.remove(taskList);
            return pollTask();
        } else {
            return null;
        }
    }

    private Task2 takeTask() {
        synchronized (this) {
            Task2 task = pollTask();
            if (task != null) {
                --pendingCount;
            }
            return task;
        }
    }

    private synchronized void schedule() {
        dispatch();
    }

    /**
     * Runs schedule on the main thread after the last active worker finishes, so tasks still
     * pending at that moment get a worker.
     */
    Runnable drainer = new Runnable() {
        public void run() {
            schedule();
        }
    };

    private class Worker implements Runnable {
        public void run() {
            Thread.currentThread().setName(threadName);
            // The loop ends when takeTask finds nothing or shutdown is set; an exception or error
            // from a task also ends it, and in every case the worker is recycled afterwards.
            try {
                Task2 task;
                task_loop:
                while (!shutdown) {
                    task = takeTask();
                    if (task == null) {
                        break task_loop;
                    } else {
                        task.execute(host);
                        task.onComplete();
                        if (task.shouldRecycle()) {
                            TaskHolder holder = obtainHolder();
                            if (holder != null) {
                                // The holder carries the task to the main thread, where
                                // TaskHolder.run resets it and returns the holder to holderPool.
                                holder.task = task;
                                CommonUtils.postToMainThread(holder);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            recycleWorker(this);
        }
    }

    private Worker obtainWorker() {
        Worker worker = workerPool.acquire();
        return worker == null ? new Worker() : worker;
    }

    private synchronized void recycleWorker(Worker worker) {
        --activeCount;
        workerPool.release(worker);
        // A count that went negative or reached the limit is reset to 0, which also leads to
        // drainer being posted.
        if (activeCount < 0 || activeCount >= maxThreads) {
            activeCount = 0;
        }
        if (activeCount == 0) {
            CommonUtils.postToMainThread(drainer);
        }
    }

    private synchronized void dispatch() {
        ThreadPoolExecutor pool = executor;
        if (pool == null) {
            return;
        }
        // Starts one worker per pass while a thread slot is free and tasks are pending;
        // activeCount is raised before execute, and recycleWorker lowers it again if the executor
        // rejects the worker.
        while (activeCount < maxThreads && pendingCount > 0) {
            ++activeCount;
            Worker w = null;
            try {
                w = obtainWorker();
                pool.execute(w);
            } catch (RejectedExecutionException e) {
                // recycleWorker is synchronized on this too; Java monitors are reentrant, so
                // calling it while dispatch holds the lock does not block.
                recycleWorker(w);
            }
        }
    }

    /**
     * Passed to every task's execute; getPool returns this executor.
     */
    private TaskHost host = new TaskHost() {
        public TaskExecutor getPool() {
            return TaskExecutor.this;
        }

        public boolean isShutdown() {
            return false;
        }
    };

    final static class PriorityThreadFactory implements ThreadFactory {

        int priority;

        PriorityThreadFactory(int priority) {
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            // The priority must lie between Thread.MIN_PRIORITY and Thread.MAX_PRIORITY (1 to 10)
            // or setPriority throws IllegalArgumentException.
            t.setPriority(priority);
            return t;
        }
    }

    /**
     * Reuses a pooled holder when one is idle and otherwise creates one; null is returned only
     * when holderPool itself is null, and then the task is not reset.
     */
    private TaskHolder obtainHolder() {
        if (holderPool == null) {
            return null;
        }
        TaskHolder holder = holderPool.acquire();
        return holder == null ? new TaskHolder() : holder;
    }

    private class TaskHolder implements Runnable {
        Task2 task;

        TaskHolder() {
        }

        @Override
        public void run() {
            task.reset();
            // Clearing task before release keeps a pooled holder from holding a finished task.
            task = null;
            holderPool.release(this);
        }
    }

    /**
     * The app's shared pool (the one TaskRunner uses).
     */
    public static TaskExecutor getInstance() {
        // The pool that TaskRunner creates with a maximum of 20 threads, core size 4 and thread
        // priority 3.
        return TaskRunner.pool;
    }

    public void execute(Runnable runnable) {
        enqueue(new TaskRunner.RunnableTask(runnable));
    }

    /**
     * A prioritized task goes to the priority pools.
     */
    public void execute(PriorityTask task, ThreadType type) {
        PriorityTaskManager.getInstance().submit(task, type);
    }

    /**
     * The delay runs on the main thread, and only when it expires is the runnable enqueued, so
     * waiting does not occupy a worker.
     */
    public void schedule(final Runnable runnable, long delayMillis) {
        CommonUtils.postToMainThreadDelayed(new Runnable() {
            public void run() {
                execute(runnable);
            }
        }, delayMillis);
    }

    /**
     * Runs the call on the pool; the promise settles on the main thread, so done callbacks may
     * touch views.
     */
    public <D> Promise<D, Throwable, Void> when(final Callable<D> callable) {
        final DeferredObject<D, Throwable, Void> deferred = new DeferredObject<D, Throwable, Void>();
        execute(new Runnable() {
            public void run() {
                // Any Throwable from the callable, errors included, is caught here and turned into
                // a rejection, so the RunnableTask wrapping this runnable never sees it.
                try {
                    final D result = callable.call();
                    CommonUtils.postToMainThread(new Runnable() {
                        public void run() {
                            deferred.resolve(result);
                        }
                    });
                } catch (final Throwable t) {
                    CommonUtils.postToMainThread(new Runnable() {
                        public void run() {
                            deferred.reject(t);
                        }
                    });
                }
            }
        });
        return deferred.promise();
    }

    public Promise<Void, Throwable, Void> when(final Runnable runnable) {
        // The resolved value is always null.
        return when(new Callable<Void>() {
            public Void call() {
                runnable.run();
                return null;
            }
        });
    }

    /**
     * Results follow argument order.
     */
    public Promise<MultipleResults, OneReject, MasterProgress> when(Promise... promises) {
        // Uses a new DefaultDeferredManager on each call; the combined promise resolves once every
        // input resolves and rejects on the first rejection.
        return new DefaultDeferredManager().when(promises);
    }
}
