/*
 * Runs code on the main thread, and subscribes to a Single only to log its outcome.
 */
package com.joaomgcd.taskerm.rx;

import android.content.Context;
import android.os.Looper;

import io.reactivex.Single;

import net.ixletro.android.taskerm.Logger;

public class RxUtils {

    // Runs at once on the main thread, else posted to it.
    public static void runOnMain(Runnable runnable) {
        // Comparing this thread's Looper with the main one shows whether posting is needed.
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            RxHandlers.resultHandler.post(runnable);
    }

    /**
     * Fire-and-forget: success and failure are only logged, under the tag Rx.
     */
    public static void subscribe(Single<?> single, Context context) {
        single.subscribe(result -> Logger.debug("Rx", "done: " + result), e -> Logger.error("Rx", "failed", e));
    }
}
