/*
 * Robolectric tests of settings actions that go through a separate helper app. Each action is
 * subscribed, the helper's service is built with the intent the action started, and the test then
 * checks the result, the changed setting or device state, and the notifications shown on failure.
 * Registering the service in the shadow package manager is what lets an action find the helper;
 * without it, the action fails and offers an install page.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.joaomgcd.taskerm.util.SimpleResult;
import com.joaomgcd.taskerm.util.SimpleResultSuccess;
import com.joaomgcd.taskersettings.CameraAdmin;
import com.joaomgcd.taskersettings.ServiceBackCompat;
import com.joaomgcd.taskersettings.ServiceSettings;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActionsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsActions.Factory f = SettingsActions.factory;

    // The host's part: the helper app's service is installed and gets the started intent
    private void install(Class<? extends Service> cls) {
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName("com.joaomgcd.taskersettings", cls.getName()));
    }

    /**
     * Subscribes first so that the action sends its start intent; then, when cls is given, it runs
     * that service's onStartCommand with the intent so the service can reply, while a null cls
     * leaves the request unanswered. It waits up to 10 seconds and returns the first emitted
     * result, and it fails with an index error if nothing came.
     */
    private SimpleResult run(Single<SimpleResult> action, Class<? extends Service> cls) {
        TestObserver<SimpleResult> observer = action.test();
        if (cls != null) Robolectric.buildService(cls, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        observer.awaitDone(10, TimeUnit.SECONDS);
        return observer.values().get(0);
    }

    /**
     * Returns the posted notification with that id, or null when none is shown.
     */
    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void changesSystemSettingsThroughHelperApp() throws Exception {
        install(ServiceBackCompat.class);
        Class<ServiceBackCompat> s = ServiceBackCompat.class;
        // Density 320 is applied through the helper and read back from the secure setting it
        // writes.
        assertTrue(run(f.changeDisplayDensity(app, new InputDisplayDensity(320)), s).getSuccess());
        assertEquals(320, Settings.Secure.getInt(app.getContentResolver(), "display_density_forced"));
        // With no active device admin, turning the camera off is refused, and the refusal shows
        // notification 5.
        assertFalse(run(f.toggleCamera(app, new InputToggleBackCompat("off")), s).getSuccess());
        assertEquals("Can't toggle the camera", shadowOf(notification(5)).getContentTitle());
        DevicePolicyManager policy = app.getSystemService(DevicePolicyManager.class);
        // Once the helper's admin component is active, the same request succeeds, and toggle then
        // flips the disabled state back.
        shadowOf(policy).setActiveAdmin(new ComponentName(app, CameraAdmin.class));
        assertTrue(run(f.toggleCamera(app, new InputToggleBackCompat("off")), s).getSuccess());
        assertTrue(policy.getCameraDisabled(null));
        assertTrue(run(f.toggleCamera(app, new InputToggleBackCompat("toggle")), s).getSuccess());
        assertFalse(policy.getCameraDisabled(null));
        // The shell output comes back inside the success result, and a success posts no
        // notification 7, the id the install prompt uses.
        SimpleResult shell = run(f.runShell(app, new InputRunShell("echo hi there")), s);
        assertEquals("hi there", ((OutputRunShell) ((SimpleResultSuccess) shell).getOutput()).getOutput());
        assertNull(notification(7));

        // The settings service is separate from the back-compat one: only after it is registered
        // does the check pass and a system setting change go through.
        assertFalse(TaskerSettingsUtil.isSettingsAppInstalled(app));
        install(ServiceSettings.class);
        assertTrue(TaskerSettingsUtil.isSettingsAppInstalled(app));
        assertTrue(run(TaskerSettingsUtil.changeSetting(app, "screen_brightness", "100"), ServiceSettings.class).getSuccess());
        assertEquals("100", Settings.System.getString(app.getContentResolver(), "screen_brightness"));
    }

    @Test
    public void wifiActionsAndErrorReply() {
        install(ServiceBackCompat.class);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        // Starting from off, on enables wifi and toggle then disables it.
        assertTrue(run(SettingsActions.toggleWifi(app, new InputToggleWifi("on")), ServiceBackCompat.class).getSuccess());
        assertTrue(wifi.isWifiEnabled());
        assertTrue(run(f.toggleWifi(app, new InputToggleWifi("toggle")), ServiceBackCompat.class).getSuccess());
        assertFalse(wifi.isWifiEnabled());
        // The network is stored with its SSID and key in quotes, as WifiConfiguration expects, and
        // the network last enabled is that same one.
        assertTrue(run(f.connectToWifi(app, new InputConnectToWifi("home", "secret")), ServiceBackCompat.class).getSuccess());
        assertEquals("\"home\"", wifi.getConfiguredNetworks().get(0).SSID);
        assertEquals("\"secret\"", wifi.getConfiguredNetworks().get(0).preSharedKey);
        assertEquals(wifi.getConfiguredNetworks().get(0).networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

        // A bad input: the app replies with an error, shown in the notification WifiApi29Notice sets up
        SimpleResult error = run(f.toggleWifi(app, new InputToggleWifi("sideways")), ServiceBackCompat.class);
        assertTrue(error.getErrorMessage().contains("Bad state sideways"));
        // Notification 4 uses its own channel and offers a second action, at index 1, about the
        // target API.
        Notification n = notification(4);
        assertEquals("togglewifiapi29", n.getChannelId());
        assertEquals("Toggle WiFi on Android 10", shadowOf(n).getContentTitle());
        assertEquals("Target API?", n.actions[1].title);
    }

    @Test
    public void helperAppMissingOrSilent() {
        // With no helper registered, the action fails without starting any service, and
        // notification 7 asks to install the helper, its tap opening the store entry.
        SimpleResult missing = run(f.runShell(app, new InputRunShell("true")), null);
        assertFalse(missing.getSuccess());
        assertNull(shadowOf(app).getNextStartedService());
        Notification n = notification(7);
        assertEquals("Please click here to install the 'Tasker Settings' app to run shell with Tasker Settings", shadowOf(n).getContentText());
        assertEquals("market://details?id=com.joaomgcd.taskersettings", shadowOf(n.contentIntent).getSavedIntent().getDataString());

        install(ServiceBackCompat.class);
        // With the helper registered but its service never run, the request gets no reply and
        // still yields a failure, with the same camera notification as a refusal.
        SimpleResult silent = run(f.toggleCamera(app, new InputToggleBackCompat("on")), null);
        assertFalse(silent.getSuccess());
        assertEquals("Can't toggle the camera", shadowOf(notification(5)).getContentTitle());
    }
}
