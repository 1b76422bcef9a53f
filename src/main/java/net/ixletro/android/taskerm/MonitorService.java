/*
 * Service that carries out scene requests sent as intents. onStartCommand reads the scene name
 * from the intent data and, by action, has SceneManager show the scene from the extras, create an
 * element or destroy one; unknown actions are only logged. Configuration changes are passed to
 * SceneManager as well.
 */
package net.ixletro.android.taskerm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

// Shows overlay scenes and changes their elements, as SceneManager asks through intents whose
// data is the scene name.
public class MonitorService extends Service {

	public static void startWithIntent(Context context, Intent intent) {
		context.startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each request must carry the scene name as its data.
		String name = intent.getData().toString();
		switch (intent.getAction()) {
			case "net.ixletro.android.tasker.SS":
				SceneManager.showSceneFromBundle(this, name, intent.getExtras());
				break;
			case "net.ixletro.android.tasker.CE":
				SceneManager.createElementFromIntent(this, name, intent);
				break;
			case "net.ixletro.android.tasker.DE":
				SceneManager.destroyElementFromIntent(this, name, intent);
				break;
			default:
				Logger.warn("MS", "unknown action " + intent.getAction());
		}
		// Not restarted with a null intent if the process is killed, so the data above is always
		// read from a real request.
		return START_NOT_STICKY;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SceneManager.onConfigurationChanged(this, newConfig);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Used only as a started service; binding is not offered.
		return null;
	}
}
