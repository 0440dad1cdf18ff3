package com.pelvorix.vbox.main.util;

/**
 * Tags a class that only holds constants.
 */
public interface Marker {
}
