/*
 * Looks up a system service by name and, when none comes back, logs a warning carrying the
 * caller's tag and location.
 */
package net.ixletro.android.taskerm;

import android.content.Context;

public class SystemServices {

	public static Object get(Context context, String name, String tag, String from) {
		Object service = context.getSystemService(name);
		if (service == null)
			Logger.warn(tag, from + ": no system service " + name);
		return service;
	}
}
