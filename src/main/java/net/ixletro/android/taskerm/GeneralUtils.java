package net.ixletro.android.taskerm;

import android.os.Build;

public class GeneralUtils {

	// Android 8 and later (new overlay window types).
	public static boolean isNewApi() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	public static boolean isEmpty(Object[] a) {
		return a == null || a.length == 0;
	}
}
