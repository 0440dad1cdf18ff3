/*
 * Unchecked exception carrying a message about a property that could not be found.
 */
package com.nineoldandroids.util;

public class NoSuchPropertyException extends RuntimeException {

    public NoSuchPropertyException(String detailMessage) {
        super(detailMessage);
    }
}
