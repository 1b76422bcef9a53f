/*
 * A successful SimpleResult with no error message. Its optional output object is null when the
 * no-argument constructor is used.
 */
package com.joaomgcd.taskerm.util;

public class SimpleResultSuccess extends SimpleResult {
    private final Object output;

    public SimpleResultSuccess() {
        this(null);
    }

    // The action's output, e.g. OutputRunShell
    public SimpleResultSuccess(Object output) {
        super(true, null);
        this.output = output;
    }

    public final Object getOutput() {
        return output;
    }
}
