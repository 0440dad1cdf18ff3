/*
 * Runs Runnables in the background by wrapping each one in a RunnableTask and queueing it on one
 * shared TaskExecutor. Exceptions thrown by a runnable are caught and printed inside the task, so
 * they do not escape the executor's worker.
 */
package com.pelvorix.vbox.main.util;

import com.bellevo.ui.task.TaskExecutor;

public class BackgroundRunner {
    static TaskExecutor threadPool = new TaskExecutor(20,3);

    public static void execute(Runnable r){
        RunnableTask task = new RunnableTask(r);
        threadPool.enqueue(task);
    }

    public static class RunnableTask extends TaskExecutor.Task2{

        Runnable runnable;

         RunnableTask(Runnable r) {
            runnable = r;
        }

        @Override
        public void execute(TaskExecutor.TaskHost host) {
            try {
                runnable.run();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
