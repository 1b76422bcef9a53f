package net.ixletro.android.tasker;

import c.f.b.k;
import c.f.b.l;
import c.s;

import com.joaomgcd.taskerm.notification.NotificationInfo;

/**
 * One shared, stateless instance for actions that need no extra notification setup. It leaves the
 * info untouched.
 */
final class NoOpNotificationConfig extends l implements c.f.a.b_2 {
    public static final NoOpNotificationConfig INSTANCE = new NoOpNotificationConfig();

    NoOpNotificationConfig() {
        super(1);
    }

    public final void configure(NotificationInfo info) {
        k.b(info, "receiver$0");
    }

    @Override
    public Object invoke(Object obj) {
        configure((NotificationInfo) obj);
        return s.a;
    }


}
