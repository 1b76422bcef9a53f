/*
 * Wraps the drawable resource id used as a notification's small icon.
 */
package com.joaomgcd.taskerm.notification;

public final class NotificationIconResource {
    final int resId;

    public NotificationIconResource(int resId) {
        this.resId = resId;
    }
}
