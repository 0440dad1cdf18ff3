/*
 * Two mask tests that differ when the mask has several bits. For flags 0b0101 and mask 0b0110,
 * hasFlag is true and hasBits is false. For mask 0, hasFlag is false and hasBits is true.
 */
package com.pelvorix.vbox.main.util;

public class BitUtils {
    /**
     * Any bit of flag is set.
     */
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }

    /**
     * All bits of bits are set.
     */
    public static boolean hasBits(int flags, int bits) {
        return (flags & bits) == bits;
    }
}
