/*
 * Maps three priority levels to ints so that tasks can be ordered by them.
 */
package com.pelvorix.vbox.main.util.task;

/**
 * A smaller value runs first.
 */
public enum TaskPriority {
    HIGH(0), NORMAL(1), LOW(2);

    /**
     * HIGH is 0, NORMAL is 1 and LOW is 2.
     */
    private final int value;

    TaskPriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
