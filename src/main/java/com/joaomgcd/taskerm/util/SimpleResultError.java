/*
 * A failed SimpleResult built either from a message or from a Throwable. A Throwable's message
 * becomes the error message, and the Throwable itself is kept.
 */
package com.joaomgcd.taskerm.util;

public class SimpleResultError extends SimpleResult {
    private final Throwable throwable;

    public SimpleResultError(String errorMessage) {
        super(false, errorMessage);
        // getThrowable returns null for errors made from a message only.
        this.throwable = null;
    }

    public SimpleResultError(Throwable throwable) {
        super(false, throwable.getMessage());
        this.throwable = throwable;
    }

    public final Throwable getThrowable() {
        return throwable;
    }
}
