/*
 * Configures the notification shown for the wifi toggle request. It puts the notification on its
 * own channel, gives it a title and explanatory text from resources, adds two URL actions and
 * updates state through StateUtil. The configure step runs whenever the request's notification is
 * set up through invoke, using the context passed at construction.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.joaomgcd.taskerm.notification.NotificationChannelInfo;
import com.joaomgcd.taskerm.notification.NotificationInfo;
import com.joaomgcd.taskerm.notification.NotificationUrlAction;
import com.joaomgcd.taskerm.util.Extensions;
import com.joaomgcd.taskerm.util.StateUtil;

import net.ixletro.android.taskerm.R;

// Sets up the notification shown when wifi can't be toggled directly on API 29
final class WifiApi29Notice extends Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * Every string lookup, URL action and state call below uses this context.
     */
    final Context context;

    /**
     * The receiver's channel, title and text are replaced, while the actions are appended to its
     * existing list.
     */
    public final void configure(NotificationInfo info) {
        Intrinsics.checkParameterIsNotNull(info, "receiver$0");
        // The same resource string serves as both the channel name and the notification title.
        String title = Extensions.getString(R.string.toggle_wifi_api_29, this.context, new Object[0]);
        // The channel id "togglewifiapi29" is fixed, so every notice built here shares one
        // channel.
        info.setChannel(new NotificationChannelInfo(
                "togglewifiapi29",
                title,
                Extensions.getString(R.string.toggle_wifi_api_29_notification_channel_description, this.context, new Object[0]),
                5,
                null,
                new long[]{0, 1000, 200, 1000, 200, 1000},
                false,
                null,
                false,
                null,
                null,
                2000,
                null
        ));
        info.setTitle(title);
        info.setText(Extensions.getString(R.string.google_changed_way_android_works_apps_target_api_29, this.context, new Object[0]));
        // Both actions are appended after any actions already on the notification, in this order.
        info.getActions().add(new NotificationUrlAction(this.context, "https://issuetracker.google.com/issues/128554616", true, "Check Issue"));
        info.getActions().add(new NotificationUrlAction(this.context, "https://docs.example/userguide/en/target_api.html", true, "Target API?"));
        // Runs on every configure call, so the state is set to true each time this notice is
        // built.
        StateUtil.setState(this.context, true);
    }

    @Override
    public Object invoke(Object obj) {
        configure((NotificationInfo) obj);
        return Unit.INSTANCE;
    }

    /**
     * The arity of 1 passed to Lambda matches the single NotificationInfo argument of invoke.
     */
    WifiApi29Notice(Context context) {
        super(1);
        this.context = context;
    }
}
