/*
 * Creates plain threads named by prefix and sequence number, such as "BaseThread #1" then
 * "BaseThread #2"; the atomic counter keeps numbers distinct across concurrent calls.
 */
package com.pelvorix.vbox.main.util.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseThreadFactory implements ThreadFactory {

    protected final AtomicInteger threadNumber = new AtomicInteger(1);

    protected String namePrefix = "BaseThread";

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, namePrefix + " #" + threadNumber.getAndIncrement());
    }
}
