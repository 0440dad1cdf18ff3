/*
 * myUserId always answers USER_OWNER, so every caller is treated as user 0.
 */
package com.pelvorix.vbox.os;

/**
 * User ids of the engine's spaces. The host itself runs as user 0.
 */
public class LocalUserHandle {
    public static final int USER_OWNER = 0;

    public static int myUserId() {
        return USER_OWNER;
    }
}
