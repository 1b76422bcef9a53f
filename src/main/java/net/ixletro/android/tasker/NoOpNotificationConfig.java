/*
 * Supplies a one-argument notification setup function that checks its NotificationInfo is non-null
 * and changes nothing on it. Callers pass INSTANCE where a setup step is required but the default
 * notification is enough.
 */
package net.ixletro.android.tasker;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.joaomgcd.taskerm.notification.NotificationInfo;

final class NoOpNotificationConfig extends Lambda implements kotlin.jvm.functions.Function1 {
    public static final NoOpNotificationConfig INSTANCE = new NoOpNotificationConfig();

    NoOpNotificationConfig() {
        super(1);
    }

    /**
     * Only the null check runs, so the notification keeps every value it was built with.
     */
    public final void configure(NotificationInfo info) {
        Intrinsics.checkParameterIsNotNull(info, "receiver$0");
    }

    @Override
    public Object invoke(Object obj) {
        configure((NotificationInfo) obj);
        return Unit.INSTANCE;
    }


}
