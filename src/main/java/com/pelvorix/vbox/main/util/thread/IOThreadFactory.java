/*
 * Keeps the parent's numbered naming with the prefix "IOThread", giving "IOThread #1", "IOThread
 * #2".
 */
package com.pelvorix.vbox.main.util.thread;

/**
 * The type Io thread factory.
 */
public class IOThreadFactory extends BaseThreadFactory {
    /**
     * Instantiates a new Io thread factory.
     */
    public IOThreadFactory() {
        namePrefix = "IOThread";
    }
}
