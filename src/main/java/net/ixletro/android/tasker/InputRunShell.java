/*
 * Holds the shell command text sent with a run-shell request.
 */
package net.ixletro.android.tasker;

public final class InputRunShell {
    private final String command;

    public InputRunShell(String command) {
        this.command = command;
    }
}
