/*
 * Describes one notification and posts it. Context, icon, channel id, notification id, tap action
 * and options are fixed at construction. Title, text and channel can be changed, and URL actions
 * added through getActions, up to the moment show is subscribed. show reads the current state when
 * its Single runs: on API 26 and above it first registers the channel, then builds the
 * notification and posts it under the given id.
 */
package com.joaomgcd.taskerm.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.joaomgcd.taskerm.util.NotificationOptions;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NotificationInfo {
    private final Context context;
    private String title;
    private String text;
    private final NotificationIconResource icon;
    private final String channelId;
    private final int id;
    private final InstallAppAction tapAction;
    private final NotificationOptions options;
    /**
     * Null means show builds a default channel from channelId, with default importance.
     */
    private NotificationChannelInfo channel;
    /**
     * getActions hands out this list itself, so entries added to it become buttons the next time
     * show runs.
     */
    private final List<NotificationUrlAction> actions = new ArrayList<>();

    public NotificationInfo(Context context, String title, String text, Object unused3, Object unused4,
            Object unused5, boolean unused6, NotificationIconResource icon, Object unused8, String channelId,
            Object unused10, int id, long unused12, InstallAppAction tapAction, boolean unused14,
            boolean unused15, Object unused16, Object unused17, Object unused18, NotificationOptions options,
            Object unused20, boolean unused21, boolean unused22, int defaultsMask, DefaultConstructorMarker marker) {
        this.context = context;
        this.title = title;
        this.text = text;
        this.icon = icon;
        this.channelId = channelId;
        this.id = id;
        this.tapAction = tapAction;
        this.options = options;
    }

    public void setChannel(NotificationChannelInfo channel) {
        this.channel = channel;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    // One button per action, in order
    public List<NotificationUrlAction> getActions() {
        return actions;
    }

    // Posts the notification on subscription
    public Single<Notification> show() {
        // Nothing is built or posted until subscription, and each subscription builds and posts
        // again.
        return Single.fromCallable(() -> {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                // Without an explicit channel, the channel id is also used as the name users see.
                NotificationChannelInfo info = channel != null ? channel
                        : new NotificationChannelInfo(channelId, channelId, null, NotificationManager.IMPORTANCE_DEFAULT, null, null, false, null, false, null, null, 2000, null);
                NotificationChannel androidChannel = new NotificationChannel(info.id, info.name, info.importance);
                androidChannel.setDescription(info.description);
                androidChannel.setVibrationPattern(info.vibrationPattern);
                // Runs on every show; for an id that already exists, Android updates that channel
                // instead of adding a second one.
                manager.createNotificationChannel(androidChannel);
                builder = new Notification.Builder(context, info.id);
            } else {
                // Below API 26 there are no channels, so the channel settings are not used.
                builder = new Notification.Builder(context);
            }
            // With autoCancel from the options, tapping the notification dismisses it.
            builder.setSmallIcon(icon.resId).setContentTitle(title).setContentText(text).setAutoCancel(options.getAutoCancel());
            if (tapAction != null) builder.setContentIntent(tapAction.intent);
            // Icon resource 0 gives the buttons no icon of their own; buttons appear in list
            // order.
            for (NotificationUrlAction action : actions) builder.addAction(0, action.label, action.intent);
            Notification notification = builder.build();
            // Posting with an id already in use replaces that notification instead of adding
            // another.
            manager.notify(id, notification);
            return notification;
        });
    }
}
