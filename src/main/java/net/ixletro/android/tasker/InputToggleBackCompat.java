/*
 * Holds the state string sent with this toggle request.
 */
package net.ixletro.android.tasker;

public final class InputToggleBackCompat {
    // "on", "off" or "toggle"
    private final String state;

    public InputToggleBackCompat(String state) {
        this.state = state;
    }
}
