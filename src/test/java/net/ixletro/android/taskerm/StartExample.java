package net.ixletro.android.taskerm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

// The start (mvn -q test -Dtest=StartExample): a task creates a scene and shows it as an overlay;
// a tap on its button runs the task "Close", which hides it.
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowSettings.setCanDrawOverlays(true);
		TaskManager.getActive(app).addTask(new Task(2, "Close", new Action(Action.HIDE_SCENE, "demo")));
		ExecuteService.runTask(app, new Task(1, "Start", new Action(Action.CREATE_SCENE,
				"<Scene name=\"demo\" w=\"400\" h=\"300\" version=\"1\" background=\"#FF202020\"><BUTTON name=\"close\""
						+ " x=\"10\" y=\"10\" w=\"120\" h=\"60\" text=\"Close\" task=\"Close\"/></Scene>"),
				new Action(Action.SHOW_SCENE, "demo", "OverlayBlocking", "50", "50")),
				0, -1, -1, -1, null, new Bundle(), null, new Bundle());
		host(app);
		Scene scene = SceneManager.getScene("demo");
		boolean shown = SceneManager.isSceneVisible("demo") && scene.getSceneView().isAttachedToWindow();
		System.out.println("scene demo created: " + (scene != null) + ", shown in a window: " + shown);
		scene.getElement("close").getView().performClick();
		host(app);
		boolean hidden = !SceneManager.isSceneVisible("demo") && !scene.getSceneView().isAttachedToWindow();
		System.out.println("button close tapped, scene hidden: " + hidden);
		assertTrue(shown && hidden);
		SceneManager.destroyAllScenes(app);
	}

	// The host's part: started services go to Robolectric's service controller, then the main looper runs.
	static void host(Application app) throws Exception {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; shadowOf(Looper.getMainLooper()).idle())
			Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
					.create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
