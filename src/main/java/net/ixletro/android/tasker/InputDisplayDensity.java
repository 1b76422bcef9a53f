/*
 * Holds the integer display density sent with a request.
 */
package net.ixletro.android.tasker;

public final class InputDisplayDensity {
    private final int density;

    public InputDisplayDensity(int density) {
        this.density = density;
    }
}
