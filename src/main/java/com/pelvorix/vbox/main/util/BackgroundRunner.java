package com.pelvorix.vbox.main.util;

public class BackgroundRunner {
    static TaskExecutor threadPool = new TaskExecutor(20,3);

    public static void execute(Runnable r){
        RunnableTask task = new RunnableTask(r);
        threadPool.execute(task);
    }

    public static class RunnableTask extends TaskExecutor.TaskBase{

        Runnable runnable;

         RunnableTask(Runnable r) {
            runnable = r;
        }

        @Override
        public void runTask(TaskExecutor.TaskContext context) {
            try {
                runnable.run();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
