package net.ixletro.android.tasker;

// Filled from the reply's JSON
public final class OutputRunShell {
    private String output;

    public String getOutput() {
        return output;
    }
}
