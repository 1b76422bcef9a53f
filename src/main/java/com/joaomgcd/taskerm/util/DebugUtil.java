/*
 * Reports whether a debugger is attached to this process right now.
 */
package com.joaomgcd.taskerm.util;

import android.os.Debug;

public final class DebugUtil {
    public static boolean isDebugging() {
        return Debug.isDebuggerConnected();
    }
}
