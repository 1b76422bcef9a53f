package com.joaomgcd.taskerm.notification;

import android.content.Context;

// Opens the store page of the package
public final class InstallAppAction extends NotificationUrlAction {
    public InstallAppAction(Context context, String packageName) {
        super(context, "market://details?id=" + packageName, true, "Install");
    }
}
