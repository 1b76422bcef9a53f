/*
 * Builds a Request for the draw-over-other-apps permission. Subscribing to the Single from request
 * checks the permission and, when it is missing, opens the system settings page for this package
 * before emitting the current state.
 */
package com.joaomgcd.taskerm.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import io.reactivex.Single;

import net.ixletro.android.taskerm.OverlayPermission;

public class PermissionUtils {

    public static Request drawOverlays(Context context) {
        return new Request(context);
    }

    public static class Request {
        private final Context context;

        Request(Context context) {
            this.context = context;
        }

        // On subscription: opens the overlay permission screen if not granted; emits whether it is granted.
        public Single<Boolean> request() {
            return Single.fromCallable(() -> {
                // The new-task flag lets the settings screen start from a context that is not an
                // activity.
                if (!OverlayPermission.isGranted(context))
                    context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // startActivity returns at once, so this check reads the state before the user has
                // acted on the settings screen.
                return OverlayPermission.isGranted(context);
            });
        }
    }
}
