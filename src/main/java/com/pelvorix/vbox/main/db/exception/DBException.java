/*
 * Checked exception that keeps its own copy of the message and, when a cause is given, stores the
 * cause's toString text and passes it to DbLogger.log at construction.
 */
package com.pelvorix.vbox.main.db.exception;

import com.pelvorix.vbox.main.db.log.DbLogger;

@SuppressWarnings("serial")
public class DBException extends Exception {

    private String message;

    private String causeText;

    public DBException(String message) {
        // A null cause skips both the logging and the cause text, so getCauseText then returns
        // null.
        this(message, null);
    }

    public DBException(String message, Throwable cause) {
        super(message, cause);
        this.message = message;
        if (null != cause) {
            this.causeText = cause.toString();
            DbLogger.log(causeText);
        }
    }

    @Override
    public String getMessage() {
        return message;
    }

    public String getCauseText() {
        return causeText;
    }
}
