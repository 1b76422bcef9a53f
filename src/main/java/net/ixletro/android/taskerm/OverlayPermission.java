package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Build;

// Whether the app may add overlay windows (always before Android 6).
public class OverlayPermission {

	public static boolean isGranted(Context context) {
		return Build.VERSION.SDK_INT < 23 || android.provider.Settings.canDrawOverlays(context);
	}
}
