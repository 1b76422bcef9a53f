/*
 * Callers add a Task and its variable bundle to a static queue and start the service.
 * onStartCommand runs on the main thread, drains the queue, runs each task's actions in order and
 * then stops itself. The first four arguments of each action have their %variables replaced, and
 * the action code selects a SceneManager call. A failing action is logged, and the next action
 * still runs.
 */
package net.ixletro.android.taskerm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Pair;

import java.util.concurrent.ConcurrentLinkedQueue;

// Runs queued tasks (and event actions) one action at a time, with the task's %variables.
public class ExecuteService extends Service {

	/**
	 * Static, so the service finds tasks queued before it started; concurrent, so any thread may
	 * add to it.
	 */
	private static final ConcurrentLinkedQueue<Pair<Task, Bundle>> queue = new ConcurrentLinkedQueue<>();

	public static void runTask(Context context, Task task, int flags, int priority, int parentId, int insertPos,
			String sceneName, Bundle variables, String callerId, Bundle extras) {
		// Goes to the back of the queue, so tasks run in first-in, first-out order.
		queue(context, task, variables);
	}

	public static void runActions(Context context, Action[] actions, int code, boolean block, Bundle variables,
			String callerId, Bundle extras, String sceneName) {
		// The loose actions run as a temporary task, with the code stored through setSceneId.
		Task task = new Task(-1, sceneName, actions);
		task.setSceneId(code);
		queue(context, task, variables);
	}

	private static void queue(Context context, Task task, Bundle variables) {
		queue.add(Pair.create(task, variables));
		// If the service is already running, this only delivers another onStartCommand; the queue,
		// not the intent, carries the work.
		context.startService(new Intent(context, ExecuteService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Pair<Task, Bundle> work;
		// Drains everything, including tasks added while draining, so one start may run the work
		// of several.
		while ((work = queue.poll()) != null)
			for (Action action : work.first.getActions())
				run(work.first, action, work.second);
		// stopSelf with startId stops only if no newer start has come in, so a task queued
		// meanwhile still gets its own onStartCommand.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void run(Task task, Action action, Bundle vars) {
		// Always four arguments; getArg gives an empty string for any argument the action lacks.
		String[] a = new String[4];
		for (int i = 0; i < a.length; i++)
			a[i] = ExtrasUtil.replaceVariables(this, action.getArg(i), vars);
		try {
			switch (action.getCode()) {
				case Action.CREATE_SCENE:
					Scene scene = Scene.fromXml(new XmlInput(a[0]));
					// Only a scene that SceneManager accepted is recorded in TaskScenes.
					if (SceneManager.createScene(this, scene))
						TaskScenes.add(scene.getName());
					break;
				case Action.CREATE_ELEMENT:
					SceneManager.createElement(this, a[0], a[1], true);
					break;
				case Action.SHOW_SCENE:
					// valueOf and parseInt throw on bad text, e.g. an h offset of abc; the catch
					// below logs it and skips this action.
					Scene.OverlayType t = Scene.OverlayType.valueOf(a[1]);
					int h = Integer.parseInt(a[2]), v = Integer.parseInt(a[3]);
					// Activity scenes start their own activity with the new-task flag a service
					// needs; other overlay types are shown by broadcast with the task id.
					if (t == Scene.OverlayType.Activity)
						SceneManager.startSceneActivity(this, Intent.FLAG_ACTIVITY_NEW_TASK, a[0], t, h, v,
								Scene.ExitAnimation.None, false, task);
					else
						SceneManager.broadcastShowScene(this, a[0], t, h, v, task.getId(), false, false, false, false);
					break;
				case Action.HIDE_SCENE:
					SceneManager.hideScene(this, a[0], null, "ES");
					break;
				case Action.DESTROY_SCENE:
					SceneManager.destroyScene(this, a[0], true);
					break;
				default:
					Logger.warn("ES", "unknown action " + action.getCode());
			}
		} catch (Exception e) {
			Logger.error("ES", "task " + task.getName() + ": action " + action.getCode(), e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
