/*
 * Holds everything ExternalServiceRunner.run needs to call another app's service. This covers the
 * target component, texts for notifications, the reply timeout and the notification id. It also
 * holds callbacks that fill the service intent and adjust the error notification, plus an optional
 * class for parsing the reply's output.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;

import com.joaomgcd.taskerm.notification.NotificationInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// A request to a service of another app, run by ExternalServiceRunner
public final class ExternalServiceRequest {
    final Context context;
    final String appName;
    final String packageName;
    /**
     * packageName and className together name the exact service component; run checks that it
     * resolves before starting it.
     */
    final String className;
    final String actionDescription;
    final String errorMessage;
    final String actionName;
    /**
     * Seconds to wait for a reply before the call counts as failed.
     */
    final long timeoutSeconds;
    final AccessLevel accessLevel;
    /**
     * Notification id shared by the install prompt and the error notification, so a later one
     * replaces an earlier one.
     */
    final int id;
    /**
     * Called with the service intent before it starts, to put the request's input extras on it.
     */
    final Function1<? super Intent, Unit> extrasWriter;
    /**
     * Called on the error notification before it is shown, to change its title, text, channel or
     * buttons.
     */
    final Function1<? super NotificationInfo, Unit> notificationConfig;
    /**
     * When non-null, the output JSON of a successful reply is parsed into this class.
     */
    final Class<?> outputClass;

    public ExternalServiceRequest(Context context, String appName, String packageName, String className,
            String actionDescription, String errorMessage, String actionName, long timeoutSeconds,
            AccessLevel accessLevel, int id, Function1<? super Intent, Unit> extrasWriter,
            Function1<? super NotificationInfo, Unit> notificationConfig, Class<?> outputClass) {
        this.context = context;
        this.appName = appName;
        this.packageName = packageName;
        this.className = className;
        this.actionDescription = actionDescription;
        this.errorMessage = errorMessage;
        this.actionName = actionName;
        this.timeoutSeconds = timeoutSeconds;
        this.accessLevel = accessLevel;
        this.id = id;
        this.extrasWriter = extrasWriter;
        this.notificationConfig = notificationConfig;
        this.outputClass = outputClass;
    }
}
