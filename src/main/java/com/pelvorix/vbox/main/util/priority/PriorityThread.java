/*
 * Thread subclass carrying a TaskPriority and ordered by its numeric value, with null ranked below
 * any thread; this priority is separate from the thread's scheduling priority.
 */
package com.pelvorix.vbox.main.util.priority;

import com.pelvorix.vbox.main.util.task.TaskPriority;

/**
 * The type Priority thread.
 */
public abstract class PriorityThread extends Thread implements Prioritized {
    private TaskPriority priority = TaskPriority.LOW;

    public PriorityThread(TaskPriority priority) {
        this.priority = priority;
    }

    @Override
    public void setTaskPriority(TaskPriority priority) {
        this.priority = priority;
    }

    @Override
    public TaskPriority getTaskPriority() {
        return priority;
    }

    @Override
    public int compareTo(Prioritized other) {
        return comparePriority(other);
    }

    public int comparePriority(Prioritized pro) {
        if (pro == null) {
            return 1;
        }
        return getTaskPriority().getValue() - pro.getTaskPriority().getValue();
    }

    @Override
    public boolean equals(Object o) {
        // Thread does not override Object.equals, so only the same thread instance is equal;
        // matching priority alone never is.
        return (o != null
                && o instanceof Prioritized
                && ((Prioritized) o).getTaskPriority() == getTaskPriority())
                && super.equals(o);
    }
}
