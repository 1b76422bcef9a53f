// Stand-in for the helper app's ServiceBackCompat (see ServiceSettings): does the EXTRA_TYPE request
// with the JSON EXTRA_INPUT on this system.
package com.joaomgcd.taskersettings;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ServiceBackCompat extends ServiceSettings {
    @Override
    void work(Intent intent, Bundle reply) throws Exception {
        JsonObject in = JsonParser.parseString(intent.getStringExtra(P + "EXTRA_INPUT")).getAsJsonObject();
        ContentResolver resolver = getContentResolver();
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        String type = intent.getStringExtra(P + "EXTRA_TYPE");
        switch (type) {
            case "ToggleWifi":
                if (!wifi.setWifiEnabled(state(in, wifi.isWifiEnabled()))) throw new IllegalStateException("Can't toggle wifi");
                break;
            case "ConnectToWifi":
                WifiConfiguration config = new WifiConfiguration();
                config.SSID = '"' + in.get("ssid").getAsString() + '"';
                config.preSharedKey = '"' + in.get("password").getAsString() + '"';
                if (!wifi.enableNetwork(wifi.addNetwork(config), true)) throw new IllegalStateException("Can't connect");
                break;
            case "DisplayDensity":
                if (!Settings.Secure.putInt(resolver, "display_density_forced", in.get("density").getAsInt())) {
                    throw new IllegalStateException("Can't write display_density_forced");
                }
                break;
            case "ToggleCamera":
                DevicePolicyManager policy = getSystemService(DevicePolicyManager.class);
                policy.setCameraDisabled(new ComponentName(this, CameraAdmin.class), !state(in, !policy.getCameraDisabled(null)));
                break;
            case "RunShell":
                Process process = new ProcessBuilder("sh", "-c", in.get("command").getAsString()).redirectErrorStream(true).start();
                String output = new String(process.getInputStream().readAllBytes()).trim();
                if (process.waitFor() != 0) throw new IllegalStateException(output);
                JsonObject out = new JsonObject();
                out.addProperty("output", output);
                reply.putString(P + "EXTRA_OUTPUT", out.toString());
                break;
            default:
                throw new IllegalArgumentException("Unknown type " + type);
        }
    }

    // "on", "off" or "toggle" the current state
    private static boolean state(JsonObject in, boolean current) {
        String state = in.get("state").getAsString();
        switch (state) {
            case "on": return true;
            case "off": return false;
            case "toggle": return !current;
        }
        throw new IllegalArgumentException("Bad state " + state);
    }
}
