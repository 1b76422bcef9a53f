/*
 * Holds the settings of one notification channel: id, display name, description, importance and
 * vibration pattern. NotificationInfo.show reads these five fields to create an Android
 * NotificationChannel on API 26 and above.
 */
package com.joaomgcd.taskerm.notification;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NotificationChannelInfo {
    final String id;
    final String name;
    final String description;
    final int importance;
    final long[] vibrationPattern;

    public NotificationChannelInfo(String id, String name, String description, int importance, Object unused4,
            long[] vibrationPattern, boolean unused6, Object unused7, boolean unused8, Object unused9,
            Object unused10, int defaultsMask, DefaultConstructorMarker marker) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.importance = importance;
        this.vibrationPattern = vibrationPattern;
    }
}
