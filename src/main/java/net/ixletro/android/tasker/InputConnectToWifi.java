/*
 * Holds the network name and password sent with a Wi-Fi connect request.
 */
package net.ixletro.android.tasker;

public final class InputConnectToWifi {
    private final String ssid;
    private final String password;

    public InputConnectToWifi(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }
}
