package com.joaomgcd.taskerm.rx;

import android.os.Handler;
import android.os.Looper;

public final class RxHandlers {
    // Replies from other apps are handled on the main thread
    public static final Handler resultHandler = new Handler(Looper.getMainLooper());
}
