/*
 * A plain holder for one packet whose public fields are set directly, and toString lists every
 * field by name.
 */
package com.caltavik.auro.vsdk.vpn;

/**
 * A traffic packet (type 1: total and remaining amount in bytes) or a time packet (start and due
 * time).
 */
public class Product {
    public int id;
    public String name;
    public int state;
    public int type;
    public long total;
    public long amount;
    public long startTime;
    public long dueTime;

    @Override
    public String toString() {
        // A name that was never set prints as null, since the fields are joined with plain string
        // concatenation.
        return "Product{id=" + id + ", name=" + name + ", state=" + state + ", type=" + type + ", total=" + total
                + ", amount=" + amount + ", startTime=" + startTime + ", dueTime=" + dueTime + "}";
    }
}
