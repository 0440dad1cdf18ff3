package com.pelvorix.vbox.main.util;

/**
 * NetworkUtil under the name RequestManager and the update dialog use.
 */
public class NetworkUtils extends NetworkUtil {
}
