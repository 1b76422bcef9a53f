package com.joaomgcd.taskerm.util;

import android.os.Build;
import android.view.WindowManager.LayoutParams;

import net.ixletro.android.taskerm.MyAccessibilityService;

// Window types for overlays: since Android 8 every app overlay is an application overlay.
public class WindowTypes {

    public static int getAppType() {
        return Build.VERSION.SDK_INT >= 26 ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
    }

    // With the accessibility service running, its own overlay type (for its window manager).
    public static int getSystemType(boolean accessibility) {
        if (accessibility && MyAccessibilityService.getWindowManager() != null)
            return LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        return Build.VERSION.SDK_INT >= 26 ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ERROR;
    }
}
