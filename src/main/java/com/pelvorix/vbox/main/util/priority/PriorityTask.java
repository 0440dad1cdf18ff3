/*
 * Abstract Runnable holding a mutable TaskPriority, so subclasses only supply run() and instances
 * sort or queue by that priority's numeric value.
 */
package com.pelvorix.vbox.main.util.priority;

import com.pelvorix.vbox.main.util.task.TaskPriority;

/**
 * The type Priority task.
 */
public abstract class PriorityTask implements Prioritized, Runnable {
    private TaskPriority priority = TaskPriority.LOW;

    /**
     * Instantiates a new Priority task.
     *
     * @param priority priority
     */
    public PriorityTask(TaskPriority priority) {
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


    /**
     * Returns this value minus the other's: 3 against 1 gives 2, placing this task after the other
     * in ascending order; a null other gives 1.
     */
    public int comparePriority(Prioritized pro) {
        if (pro == null) {
            return 1;
        }
        return getTaskPriority().getValue() - pro.getTaskPriority().getValue();
    }

    @Override
    public boolean equals(Object o) {
        // super.equals is Object identity, so this holds only for the same instance; equal
        // priority alone never makes two tasks equal.
        return (o != null
                && o instanceof Prioritized
                && ((Prioritized) o).getTaskPriority() == getTaskPriority())
                && super.equals(o);
    }
}
