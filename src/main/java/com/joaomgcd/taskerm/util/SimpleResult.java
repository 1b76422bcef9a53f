package com.joaomgcd.taskerm.util;

// The outcome of an action: success, or an error with its message
public class SimpleResult {
    private final boolean success;
    private final String errorMessage;

    protected SimpleResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public final boolean getSuccess() {
        return success;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }
}
