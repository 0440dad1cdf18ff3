/*
 * Forwards runnables to one shared TaskExecutor by wrapping each in a RunnableTask, whose execute
 * prints any Exception the runnable throws so the worker carries on.
 */
package com.bellevo.ui.task;

/**
 * 任务池调用入口
 */
public class TaskRunner {

    static TaskExecutor pool = new TaskExecutor(20, 3);

    public static void execute(Runnable runnable) {
        RunnableTask task = new RunnableTask(runnable);
        pool.enqueue(task);
    }

    public static class RunnableTask extends TaskExecutor.Task2 {
        Runnable runnable;

        RunnableTask(Runnable runable) {
            this.runnable = runable;
        }

        @Override
        public void execute(TaskExecutor.TaskHost host) {
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
