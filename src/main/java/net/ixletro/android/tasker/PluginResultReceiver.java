/*
 * A ResultReceiver that passes each result code and bundle straight to a callback. The Handler
 * given to the constructor sets the thread the callback runs on.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import kotlin.jvm.functions.Function2;

// Hands the external app's reply (result code, bundle) to the callback
public final class PluginResultReceiver extends ResultReceiver {
    private final Function2<? super Integer, ? super Bundle, ?> callback;

    public PluginResultReceiver(Handler handler, Function2<? super Integer, ? super Bundle, ?> callback) {
        // With a non-null handler, results are posted to it rather than run on the binder thread
        // that delivered them.
        super(handler);
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        callback.invoke(resultCode, resultData);
    }
}
