package net.ixletro.android.taskerm;

import android.content.Context;

// The app's preferences that the scene code reads.
public class Settings {

	public static boolean isSceneCleanupEnabled(Context context) {
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
				.getBoolean("sceneCleanup", true);
	}
}
