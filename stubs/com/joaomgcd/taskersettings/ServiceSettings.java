// Stand-in for the separate helper app "Tasker Settings" (package com.joaomgcd.taskersettings), which
// cannot be had. Like it, it makes the requested change on the system it runs on and replies through
// the request's ResultReceiver. ServiceSettings writes a Settings.System key.
package com.joaomgcd.taskersettings;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.provider.Settings;

public class ServiceSettings extends Service {
    static final String P = "com.joaomgcd.taskersettings.";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle reply = new Bundle();
        int code = Activity.RESULT_OK;
        try {
            work(intent, reply);
        } catch (Exception e) {
            reply.putString(P + "EXTRA_ERROR", e.toString());
            code = Activity.RESULT_CANCELED;
        }
        ((ResultReceiver) intent.getParcelableExtra(P + "EXTRA_PLUGIN_RECEIVER")).send(code, reply);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    void work(Intent intent, Bundle reply) throws Exception {
        String key = intent.getStringExtra(P + "EXTRA_SETTING_KEY");
        if (!Settings.System.putString(getContentResolver(), key, intent.getStringExtra(P + "EXTRA_SETTING_VALUE"))) {
            throw new IllegalStateException("Can't write " + key);
        }
    }
}
