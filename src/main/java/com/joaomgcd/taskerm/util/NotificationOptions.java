/*
 * Carries the auto-cancel flag that NotificationInfo.show passes to the notification builder.
 * Companion.getDefault returns a new instance each time, with auto-cancel on.
 */
package com.joaomgcd.taskerm.util;

// How a posted notification behaves
public final class NotificationOptions {
    /**
     * A single shared instance, reached as NotificationOptions.Companion.
     */
    public static final Companion Companion = new Companion();
    private final boolean autoCancel;

    public NotificationOptions(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    public boolean getAutoCancel() {
        return autoCancel;
    }

    public static final class Companion {
        private Companion() {}

        // Dismissed when tapped
        public NotificationOptions getDefault() {
            return new NotificationOptions(true);
        }
    }
}
