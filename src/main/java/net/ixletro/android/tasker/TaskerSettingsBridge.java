/*
 * Turns one settings action into an ExternalServiceRequest aimed at the ServiceBackCompat service
 * of the taskersettings package and returns the Single produced by ExternalServiceRunner. The type
 * string and the serialized input reach the service as two intent extras, written by a local
 * function object that captures both values.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;

import io.reactivex.Single;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.joaomgcd.taskerm.notification.NotificationInfo;
import com.joaomgcd.taskerm.util.DebugUtil;
import com.joaomgcd.taskerm.util.Extensions;
import com.joaomgcd.taskerm.util.SimpleResult;

public final class TaskerSettingsBridge {
    /**
     * The caller's arguments are forwarded unchanged, apart from the type and input, which go into
     * intent extras rather than straight into the request.
     */
    static final Single<SimpleResult> request(
            Context context,
            String actionName,
            final String type,
            final Object input,
            String actionDescription,
            String errorMessage,
            int actionId,
            Class<?> requiredTaskOutputClass,
            kotlin.jvm.functions.Function1<? super NotificationInfo, Unit> notificationInfoConfig
    ) {
        // Captures the final type and input parameters, so each call gets a writer bound to its
        // own values.
        final class ExtrasWriter extends Lambda implements kotlin.jvm.functions.Function1 {
            public final void putExtras(Intent intent) {
                Intrinsics.checkParameterIsNotNull(intent, "receiver$0");
                intent.putExtra("com.joaomgcd.taskersettings.EXTRA_TYPE", type);
                // The input is serialized before it is stored, which lets any object type that
                // Extensions.serialize accepts travel in the intent.
                intent.putExtra("com.joaomgcd.taskersettings.EXTRA_INPUT", Extensions.serialize(input));
            }

            ExtrasWriter() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                putExtras((Intent) o);
                return Unit.INSTANCE;
            }
        }
        // The limit argument is 1000000 while DebugUtil reports debugging and 5 otherwise, so a
        // debug session gets a far longer wait.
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
        // The request is run at once and its Single is returned as it is, without any extra error
        // mapping.
        return ExternalServiceRunner.run(request);
    }


}
