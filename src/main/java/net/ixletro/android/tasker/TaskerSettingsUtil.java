/*
 * Changes a single setting through the ServiceSettings service of the taskersettings package and
 * exposes the reply as an RxJava Single. changeSetting first checks that the service resolves; if
 * it does not, it shows an install notification and maps the result to an error. Otherwise it
 * starts the service with a result receiver whose ResultCallback completes a SingleSubject. The
 * bundle and result-code helpers turn the service's reply into a SimpleResult.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import io.reactivex.subjects.SingleSubject;
import io.reactivex.Single;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.joaomgcd.taskerm.notification.InstallAppAction;
import com.joaomgcd.taskerm.notification.NotificationIconResource;
import com.joaomgcd.taskerm.notification.NotificationInfo;
import com.joaomgcd.taskerm.rx.RxHandlers;
import com.joaomgcd.taskerm.util.Extensions;
import com.joaomgcd.taskerm.util.NotificationOptions;
import com.joaomgcd.taskerm.util.SimpleResult;
import com.joaomgcd.taskerm.util.SimpleResultError;
import com.joaomgcd.taskerm.util.SimpleResultSuccess;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.ixletro.android.taskerm.R;

public final class TaskerSettingsUtil {
    /**
     * Key and value must be non-null; they go into intent extras unchanged.
     */
    public static final Single<SimpleResult> changeSetting(final Context context, String key, String value) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(value, "value");
        // The subject is created before the service starts, and ResultCallback completes it when
        // the service replies. The returned Single waits on it.
        final SingleSubject resultProvider = SingleSubject.create();
        Intrinsics.checkExpressionValueIsNotNull(resultProvider, "SingleSubject.create<SimpleResult>()");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.joaomgcd.taskersettings", "com.joaomgcd.taskersettings.ServiceSettings"));
        // The receiver carries a ResultCallback bound to this call's subject, so each change waits
        // only for its own reply.
        intent.putExtra("com.joaomgcd.taskersettings.EXTRA_PLUGIN_RECEIVER", new PluginResultReceiver(RxHandlers.resultHandler, new ResultCallback(resultProvider)));
        intent.putExtra("com.joaomgcd.taskersettings.EXTRA_SETTING_KEY", key);
        intent.putExtra("com.joaomgcd.taskersettings.EXTRA_SETTING_VALUE", value);
        // An empty query means no installed service matches the component. The service is then
        // never started, and the caller gets the notification flow instead.
        if (context.getPackageManager().queryIntentServices(intent, 0).size() == 0) {
            // When the notification is shown, NotificationErrorMapper turns its result into the
            // fixed "Can't change this system setting" error.
            Single<SimpleResult> result = new NotificationInfo(context, Extensions.getString(R.string.cant_modify_setting, context, new Object[0]), "Please click here to install the 'Tasker Settings' app to change the '" + key + "' setting", null, null, null, false, new NotificationIconResource(R.drawable.mw_hardware_security), null, "taskersettings", null, 0, 0L, new InstallAppAction(context, "com.joaomgcd.taskersettings"), false, false, null, null, null, NotificationOptions.Companion.getDefault(), null, false, false, 7855480, null).show().map(NotificationErrorMapper.INSTANCE);
            Intrinsics.checkExpressionValueIsNotNull(result, "NotificationInfo(\n      \u2026. Check notification.\") }");
            return result;
        }
        context.startService(intent);
        // With no reply within 5 seconds the timeout fires, and ThrowableErrorMapper turns that
        // failure, or any other error, into a successful Single carrying a SimpleResultError.
        return resultProvider.timeout(5L, TimeUnit.SECONDS).onErrorResumeNext(ThrowableErrorMapper.INSTANCE);
    }

    /**
     * Public entry to the result-code rule, used by ResultCallback.
     */
    public static final SimpleResult errorFromCode(int code) {
        return errorForResultCode(code);
    }

    /**
     * Returns null when the bundle carries no error text, which lets the caller fall back to the
     * result code.
     */
    public static final SimpleResultError errorFromBundle(Bundle bundle) {
        return parseErrorBundle(bundle);
    }

    private static final SimpleResultError parseErrorBundle(Bundle bundle) {
        String str;
        // A null bundle is handled the same way as a bundle without the error extra.
        if (bundle != null) {
            str = bundle.getString("com.joaomgcd.taskersettings.EXTRA_ERROR");
        } else {
            str = null;
        }
        if (str != null) {
            return new SimpleResultError(str);
        }
        return null;
    }

    private static final SimpleResult errorForResultCode(int resultCode) {
        // -1 equals Activity.RESULT_OK on Android, so only that code counts as success. Any other
        // code, such as 0, gives the generic "Unknown error setting" error.
        if (resultCode == -1) {
            return new SimpleResultSuccess();
        }
        return new SimpleResultError("Unknown error setting");
    }

    /**
     * Uses the same component query as changeSetting, so both agree on whether the service is
     * present.
     */
    public static final boolean isSettingsAppInstalled(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "receiver$0");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.joaomgcd.taskersettings", "com.joaomgcd.taskersettings.ServiceSettings"));
        List<ResolveInfo> queryIntentServices = context.getPackageManager().queryIntentServices(intent, 0);
        Intrinsics.checkExpressionValueIsNotNull(queryIntentServices, "existing");
        return !queryIntentServices.isEmpty();
    }

    // Completes the result provider with the error from the bundle, or with one derived from the result code
    static final class ResultCallback extends Lambda implements Function2 {
        /**
         * The subject this callback completes; onSuccess on an already completed SingleSubject is
         * ignored.
         */
        final SingleSubject resultProvider;

        public final void onReceiveResult(int resultCode, Bundle bundle) {
            SimpleResultError errorFromBundle = TaskerSettingsUtil.errorFromBundle(bundle);
            // Error text in the bundle takes precedence: code -1 with an error extra still yields
            // that error, while code -1 with no extra yields success.
            resultProvider.onSuccess(errorFromBundle != null ? errorFromBundle : TaskerSettingsUtil.errorFromCode(resultCode));
        }

        ResultCallback(SingleSubject resultProvider) {
            super(2);
            this.resultProvider = resultProvider;
        }

        @Override
        public Object invoke(Object o, Object o1) {
            // The code arrives boxed, so it is read through Number before the call.
            onReceiveResult(((Number) o).intValue(), (Bundle) o1);
            return Unit.INSTANCE;
        }
    }
}
