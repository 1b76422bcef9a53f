/*
 * Builds the requests for actions that run through the external taskersettings package. Each
 * Factory method checks its arguments for null and forwards to TaskerSettingsBridge.request with a
 * resource-based action name, a type string, the caller's input, a description, a localized
 * failure message, an integer action id, an optional output class and a notification setup
 * function. Only toggleWifi has a static shortcut on the outer class; the other actions are
 * reached through the shared factory instance.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import io.reactivex.Single;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.joaomgcd.taskerm.util.Extensions;
import com.joaomgcd.taskerm.util.SimpleResult;

import net.ixletro.android.taskerm.R;

public final class SettingsActions {
    /**
     * Static shortcut that delegates straight to the shared factory, so both paths build the same
     * request.
     */
    public static final Single<SimpleResult> toggleWifi(Context context, InputToggleWifi input) {
        return factory.toggleWifi(context, input);
    }

    /**
     * The null argument only selects the public marker constructor, which delegates to the private
     * one; the factory keeps no state.
     */
    public static final Factory factory = new Factory(null);

    public static final class Factory {
            private Factory() {}

            /**
             * The marker parameter is unused and only gives this constructor a different signature
             * from the private one.
             */
            public Factory(DefaultConstructorMarker marker) {
                this();
            }

            public final Single<SimpleResult> changeDisplayDensity(Context context, InputDisplayDensity input) {
                Intrinsics.checkParameterIsNotNull(context, "context");
                Intrinsics.checkParameterIsNotNull(input, "input");
                // The type string "DisplayDensity" is written into the service intent by the
                // bridge, so it must match what the receiving service expects. The null output
                // class means no task output type is required.
                return TaskerSettingsBridge.request(
                        context,
                        Extensions.getString(R.string.an_display_density, context, new Object[0]),
                        "DisplayDensity",
                        input,
                        "change the display size setting",
                        context.getString(R.string.cant_change_display_density),
                        3,
                        null,
                        NoOpNotificationConfig.INSTANCE
                );
            }

            public final Single<SimpleResult> toggleWifi(Context context, InputToggleWifi input) {
                Intrinsics.checkParameterIsNotNull(context, "context");
                Intrinsics.checkParameterIsNotNull(input, "input");
                // Unlike the other actions, this one passes a WifiApi29Notice built from the same
                // context, so any notification shown for this request gets its own channel, text
                // and link actions.
                return TaskerSettingsBridge.request(
                        context,
                        Extensions.getString(R.string.an_wifi_status, context, new Object[0]),
                        "ToggleWifi",
                        input,
                        "toggle wifi",
                        context.getString(R.string.cant_toggle_wifi),
                        4,
                        null,
                        new WifiApi29Notice(context)
                );
            }


            public final Single<SimpleResult> connectToWifi(Context context, InputConnectToWifi input) {
                Intrinsics.checkParameterIsNotNull(context, "context");
                Intrinsics.checkParameterIsNotNull(input, "input");
                // Same shape as the other actions, with the "ConnectToWifi" type, action id 6 and
                // the no-op notification setup.
                return TaskerSettingsBridge.request(
                        context,
                        Extensions.getString(R.string.an_connect_to_wifi, context, new Object[0]),
                        "ConnectToWifi",
                        input,
                        "connect to wifi",
                        context.getString(R.string.cant_connect_to_wifi),
                        6,
                        null,
                        NoOpNotificationConfig.INSTANCE
                );
            }

            public final Single<SimpleResult> toggleCamera(Context context, InputToggleBackCompat input) {
                Intrinsics.checkParameterIsNotNull(context, "context");
                Intrinsics.checkParameterIsNotNull(input, "input");
                // Uses the "ToggleCamera" type and action id 5; the input type is
                // InputToggleBackCompat, and it is serialized like every other input.
                return TaskerSettingsBridge.request(
                        context,
                        Extensions.getString(R.string.an_camera, context, new Object[0]),
                        "ToggleCamera",
                        input,
                        "toggle camera",
                        context.getString(R.string.cant_toggle_camera),
                        5,
                        null,
                        NoOpNotificationConfig.INSTANCE);
            }

            public final Single<SimpleResult> runShell(Context context, InputRunShell input) {
                Intrinsics.checkParameterIsNotNull(context, "context");
                Intrinsics.checkParameterIsNotNull(input, "input");
                // The only action here that passes an output class, OutputRunShell, so the request
                // expects output of that type; every other action passes null.
                return TaskerSettingsBridge.request(
                        context,
                        Extensions.getString(R.string.an_run_shell, context, new Object[0]),
                        "RunShell",
                        input,
                        "run shell with Tasker Settings",
                        context.getString(R.string.cant_run_shell_with_tasker_settings),
                        7,
                        OutputRunShell.class,
                        NoOpNotificationConfig.INSTANCE);
            }
    }
}
