/*
 * Calls another app's service and turns its reply into a SimpleResult. run first checks that the
 * target service resolves. If it doesn't, run returns a Single that posts an install prompt and
 * never starts the service. Otherwise it writes the input extras and attaches a receiver that
 * completes a SingleSubject on the main thread. It then starts the service and waits up to the
 * timeout. Failures pass through a notification before they are emitted.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.Gson;
import com.joaomgcd.taskerm.notification.InstallAppAction;
import com.joaomgcd.taskerm.notification.NotificationIconResource;
import com.joaomgcd.taskerm.notification.NotificationInfo;
import com.joaomgcd.taskerm.rx.RxHandlers;
import com.joaomgcd.taskerm.util.NotificationOptions;
import com.joaomgcd.taskerm.util.SimpleResult;
import com.joaomgcd.taskerm.util.SimpleResultSuccess;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import java.util.concurrent.TimeUnit;

import net.ixletro.android.taskerm.Logger;
import net.ixletro.android.taskerm.R;

public final class ExternalServiceRunner {
    /**
     * Starts the request's service and turns its reply into the result. A missing app gives an error
     * after an install notification; an error reply or no reply in time gives an error after a
     * notification set up by the request.
     */
    public static Single<SimpleResult> run(final ExternalServiceRequest request) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(request.packageName, request.className));
        // With an explicit component, the list is empty when no installed app declares that
        // service.
        if (request.context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            String text = "Please click here to install the '" + request.appName + "' app to " + request.actionDescription;
            // The prompt is posted only when the returned Single is subscribed.
            return notification(request, request.actionName, text, new InstallAppAction(request.context, request.packageName))
                    .show().map(NotificationErrorMapper.INSTANCE);
        }
        // A SingleSubject keeps the first reply, so a subscriber that arrives after it still
        // receives it; later onSuccess calls are ignored.
        final SingleSubject<SimpleResult> reply = SingleSubject.create();
        // The writer puts its input on the same intent that carries the receiver below.
        request.extrasWriter.invoke(intent);
        // Replies arrive through the shared main-thread handler, so this callback runs on the main
        // thread.
        intent.putExtra("com.joaomgcd.taskersettings.EXTRA_PLUGIN_RECEIVER", new PluginResultReceiver(RxHandlers.resultHandler, (code, bundle) -> {
            SimpleResult result = TaskerSettingsUtil.errorFromBundle(bundle);
            // The bundle is checked first; the result code decides only when that check gives
            // null.
            if (result == null) result = TaskerSettingsUtil.errorFromCode(code);
            // For example, with outputClass OutputRunShell and an output extra of {"output":"ok"},
            // the result is a success whose output is an OutputRunShell with getOutput "ok".
            if (result.getSuccess() && request.outputClass != null && bundle != null) {
                result = new SimpleResultSuccess(new Gson().fromJson(bundle.getString("com.joaomgcd.taskersettings.EXTRA_OUTPUT"), request.outputClass));
            }
            reply.onSuccess(result);
            // Function2 must return a value; the return value has no use here.
            return null;
        }));
        Logger.debug("ESR", request.actionName + " -> " + request.className + ", needs " + request.accessLevel);
        // The service is started before anyone subscribes, and the subject holds its reply until a
        // subscriber arrives.
        request.context.startService(intent);
        // The timeout starts at subscription, not at startService. For example, with 30 seconds
        // and no reply, the resulting TimeoutException is passed to ThrowableErrorMapper.
        Single<SimpleResult> replied = reply.timeout(request.timeoutSeconds, TimeUnit.SECONDS)
                .onErrorResumeNext(ThrowableErrorMapper.INSTANCE);
        return replied.flatMap(result -> {
            // Successes are emitted without any notification.
            if (result.getSuccess()) return Single.just(result);
            // errorMessage is the title and the failure's own message is the text; there is no tap
            // action.
            NotificationInfo info = notification(request, request.errorMessage, result.getErrorMessage(), null);
            request.notificationConfig.invoke(info);
            // The failed result is emitted only after the notification has been posted.
            return info.show().map(notification -> result);
        });
    }

    /**
     * Both kinds of notification use the target package as channel id and request.id as
     * notification id.
     */
    private static NotificationInfo notification(ExternalServiceRequest request, String title, String text, InstallAppAction tapAction) {
        return new NotificationInfo(request.context, title, text, null, null, null, false,
                new NotificationIconResource(R.drawable.mw_hardware_security), null, request.packageName, null,
                request.id, 0L, tapAction, false, false, null, null, null, NotificationOptions.Companion.getDefault(),
                null, false, false, 7853432, null);
    }
}
