package net.ixletro.android.tasker;

public final class InputToggleWifi {
    // "on", "off" or "toggle"
    private final String state;

    public InputToggleWifi(String state) {
        this.state = state;
    }
}
