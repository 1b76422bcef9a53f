package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;

import b.a.l_2;

import c.f.b.k;
import c.f.b.l;
import c.s;

import com.joaomgcd.taskerm.notification.NotificationInfo;
import com.joaomgcd.taskerm.util.DebugUtil;
import com.joaomgcd.taskerm.util.Extensions;
import com.joaomgcd.taskerm.util.SimpleResult;

public final class TaskerSettingsBridge {
    /**
     * Every action goes to the same ServiceBackCompat component. Only the extras written by
     * ExtrasWriter tell requests apart.
     */
    static final l_2<SimpleResult> request(
            Context context,
            String actionName,
            final String type,
            final Object input,
            String actionDescription,
            String errorMessage,
            int actionId,
            Class<?> requiredTaskOutputClass,
            c.f.a.b_2<? super NotificationInfo, s> notificationInfoConfig
    ) {
        // Captures type and input from the enclosing call. The input reaches the service only in
        // the form Extensions.serialize produces, never as the object itself.
        final class ExtrasWriter extends l implements c.f.a.b_2 {
            public final void putExtras(Intent receiver$0) {
                k.b(receiver$0, "receiver$0");
                receiver$0.putExtra("com.joaomgcd.taskersettings.EXTRA_TYPE", type);
                receiver$0.putExtra("com.joaomgcd.taskersettings.EXTRA_INPUT", Extensions.serialize(input));
            }

            ExtrasWriter() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                putExtras((Intent) o);
                return s.a;
            }
        }
        ExternalServiceRequest request = new ExternalServiceRequest(
                context,
                "Tasker Settings",
                "com.joaomgcd.taskersettings",
                "com.joaomgcd.taskersettings.ServiceBackCompat",
                actionDescription,
                errorMessage,
                actionName,
                DebugUtil.isDebugging() ? 1000000L : 5L,
                AccessLevel.Developer,
                actionId,
                new ExtrasWriter(),
                notificationInfoConfig,
                requiredTaskOutputClass
        );
        return ExternalServiceRunner.run(request);
    }


}
