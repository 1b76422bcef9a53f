/*
 * Wraps an ACTION_VIEW intent for a URL as an immutable PendingIntent with a button label.
 * NotificationInfo uses these as buttons or as the tap action.
 */
package com.joaomgcd.taskerm.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

// A notification action that opens a url
public class NotificationUrlAction {
    final String label;
    final PendingIntent intent;

    public NotificationUrlAction(Context context, String url, boolean newTask, String label) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when the activity is started from a context that is not an activity.
        if (newTask) open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.label = label;
        this.intent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE);
    }
}
