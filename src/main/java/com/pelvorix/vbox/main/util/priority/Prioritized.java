/*
 * Contract for objects that carry a changeable TaskPriority and can be ordered against one another
 * by it.
 */
package com.pelvorix.vbox.main.util.priority;

import com.pelvorix.vbox.main.util.task.TaskPriority;

public interface Prioritized extends Comparable<Prioritized> {
    /**
     * Return Priority
     *
     * @return priority
     */
    TaskPriority getTaskPriority();

    /**
     * Set TaskPriority
     *
     * @param priority priority
     */
    void setTaskPriority(TaskPriority priority);
}
