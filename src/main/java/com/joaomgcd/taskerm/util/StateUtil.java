/*
 * Stores a boolean under the key state in the default shared preferences. apply writes it to disk
 * asynchronously.
 */
package com.joaomgcd.taskerm.util;

import android.content.Context;
import android.preference.PreferenceManager;

public final class StateUtil {
    // Kept in the app's preferences
    public static void setState(Context context, boolean state) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("state", state).apply();
    }
}
