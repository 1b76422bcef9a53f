/*
 * Maps each emitted Notification to the same fixed SimpleResultError and ignores its content.
 * After a prompt notification is shown, the stream therefore reports a failed setting change
 * rather than the notification.
 */
package net.ixletro.android.tasker;

import android.app.Notification;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import com.joaomgcd.taskerm.util.SimpleResultError;

final class NotificationErrorMapper<T, R> implements Function<T, R> {
    public static final NotificationErrorMapper INSTANCE = new NotificationErrorMapper();

    public final SimpleResultError toError(Notification notification) {
        Intrinsics.checkParameterIsNotNull(notification, "it");
        return new SimpleResultError("Can't change this system setting. Check notification.");
    }

    @Override
    public Object apply(Object obj) {
        // The unchecked cast means a non-Notification input fails here with a ClassCastException.
        return toError((Notification) obj);
    }


}
