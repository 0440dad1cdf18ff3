/*
 * The pool selector for PriorityTaskManager.submit; only IO_THREAD has a pool of its own.
 */
package com.pelvorix.vbox.main.util.task;

/**
 * Which pool a task runs on.
 */
public enum ThreadType {
    NORMAL_THREAD, IO_THREAD
}
