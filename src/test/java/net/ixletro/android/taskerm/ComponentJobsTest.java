/*
 * Robolectric tests of SceneManager's scene lifecycle: creating and querying scenes, showing them
 * as overlays or in an activity, hiding and destroying them, adding elements at run time, running
 * tasks from taps and picks, and replacing a scene with a newer version. Each test drives the
 * manager's static calls and calls host(app) before checking views, window params or started
 * intents. Before each test the overlay permission is granted; afterwards the handler is cleared
 * and every scene is destroyed, so no scene carries over into the next test.
 */
package net.ixletro.android.taskerm;

import static net.ixletro.android.taskerm.Scene.OverlayType.*;
import static net.ixletro.android.taskerm.SceneManager.*;
import static net.ixletro.android.taskerm.StartExample.host;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Point;
import android.os.*;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ComponentJobsTest {

	/**
	 * A 200x100 scene at version 1 with one button that runs task T; create() renames it by
	 * replacing the quoted "s".
	 */
	static final String XML = "<Scene name=\"s\" w=\"200\" h=\"100\" version=\"1\">"
			+ "<BUTTON name=\"b\" x=\"0\" y=\"0\" w=\"100\" h=\"50\" task=\"T\"/></Scene>";
	/**
	 * A text element placed below the button, used for creation at run time and as the extra
	 * element of the newer version.
	 */
	static final String EL = "<TEXT name=\"e\" x=\"0\" y=\"60\" w=\"50\" h=\"20\"/>";
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void grant() {
		// Overlays need the draw-over-apps permission, and showOverlay revokes it to test what
		// happens without it.
		ShadowSettings.setCanDrawOverlays(true);
	}

	@After
	public void reset() throws Exception {
		setHandler(null);
		destroyAllScenes(app);
		host(app);
	}

	Scene create(String name, String xml) throws Exception {
		// The rename works because "s" appears in quotes only as the scene name in these XML
		// strings.
		Scene s = Scene.fromXml(new XmlInput(xml.replace("\"s\"", "\"" + name + "\"")));
		assertTrue(createScene(app, s));
		return s;
	}

	Scene overlay(String name, String xml, Scene.OverlayType t, int h, int v) throws Exception {
		Scene s = create(name, xml);
		// Shows the scene as an overlay of type t with position arguments h and v, all the boolean
		// flags off.
		broadcastShowScene(app, name, t, h, v, null, false, false, false, false);
		host(app);
		return s;
	}

	// "s" shown by ExecuteService in the activity it starts, with the scene view as content
	ActivityController<? extends Activity> activity(String xml, Class<? extends Activity> cls) throws Exception {
		create("s", xml);
		// The started intent names the activity class, so the test can check which activity the
		// scene asked for and then build that activity from the intent.
		ExecuteService.runActions(app, new Action[] { new Action(Action.SHOW_SCENE, "s", "Activity", "0", "0") },
				0, true, new Bundle(), null, new Bundle(), "s");
		host(app);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i).setup();
		// The scene view becomes the direct child of the activity's content frame.
		assertSame(c.get().findViewById(android.R.id.content), getScene("s").getSceneView().getParent());
		return c;
	}

	// task T makes the scene "<element name>-<event type>"
	void addTaskT() {
		// Id 7 in the Active slot, so which scene exists afterwards shows which element and which
		// event fired.
		TaskManager.getActive(app).addTask(new Task(7, "T",
				new Action(Action.CREATE_SCENE, "<Scene name=\"%element_name-%event_type\" w=\"9\" h=\"9\"/>")));
	}

	Point display() {
		Point p = new Point();
		((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(p);
		return p;
	}

	@Test
	public void createAndQuery() throws Exception {
		create("s", XML);
		// A second create with the same name fails, while ensure succeeds both for an existing
		// scene and for a new one, here t with timeout 5.
		assertFalse(createScene(app, Scene.fromXml(new XmlInput(XML))));
		assertTrue(ensureScene(app, Scene.fromXml(new XmlInput(XML))));
		assertTrue(ensureScene(app, Scene.fromXml(new XmlInput(XML.replace("\"s\"", "\"t\" timeout=\"5\"")))));
		assertEquals(2, getSceneCount());
		assertTrue(hasScene("t"));
		// A known scene with no saved values has an empty state, and an unknown name gives null.
		assertTrue(getSceneState("s").isEmpty());
		assertNull(getSceneState("x"));
		assertFalse(isSceneVisible("s") || isAnySceneVisible());
		assertEquals(5, getSceneTimeout("t"));
	}

	@Test
	public void showOverlay() throws Exception {
		Point d = display();
		// v 200 puts the overlay at the bottom: with a scene height of 100, lp.y is the display
		// height minus 100.
		Scene s = overlay("s", XML, Overlay, 0, 200);
		assertTrue(isSceneVisible("s") && s.getSceneView().isAttachedToWindow());
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) s.getSceneView().getLayoutParams();
		assertEquals(0, lp.x);
		assertEquals(d.y - s.getHeight(), lp.y);
		// A blocking full-display overlay spans the display width and centres the scene with
		// padding; e.g. on a display 480 wide, the 200-wide scene gets left padding (480 - 200) /
		// 2 = 140.
		Scene f = overlay("f", XML, OverlayBlockingFullDisplay, 0, 0);
		assertEquals(d.x, f.getSceneView().getLayoutParams().width);
		assertEquals((d.x - f.getWidth()) / 2, f.getSceneView().getPaddingLeft());
		assertEquals((d.y - f.getHeight()) / 2, f.getSceneView().getPaddingTop());
		// A scene with a text edit in it is not shown as this overlay type and stays detached.
		Scene e = overlay("e", XML.replace("BUTTON", "TEXTEDIT"), Overlay, 0, 0);
		assertFalse(isSceneVisible("e") || e.getSceneView().isAttachedToWindow());
		// Without the overlay permission nothing is shown, and the system screen for granting it
		// is started instead.
		ShadowSettings.setCanDrawOverlays(false);
		overlay("n", XML, Overlay, 0, 0);
		assertFalse(isSceneVisible("n"));
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void showActivity() throws Exception {
		// For a scene shown in an activity, the scene's context is the activity itself.
		Activity a = activity(XML, SceneActivity.class).get();
		assertTrue(isSceneVisible("s"));
		assertSame(a, getSceneContext("s"));
		destroyAllScenes(app);
		// resizable="true" makes the scene start SceneActivityResize instead, which activity()
		// asserts.
		activity(XML.replace("version", "resizable=\"true\" version"), SceneActivityResize.class);
	}

	@Test
	public void hideAndDestroy() throws Exception {
		Scene s = overlay("s", XML, Overlay, 0, 0);
		// hideScene returns true for a shown scene, and the view has left the window once host has
		// run.
		assertTrue(s.getSceneView().isAttachedToWindow() && hideScene(app, "s", null, "t"));
		host(app);
		assertFalse(isSceneVisible("s") || s.getSceneView().isAttachedToWindow());
		Handler h = new Handler(Looper.getMainLooper());
		// With a handler set, destroying posts a SCENE_DESTROYED_WHAT message, and
		// removeSavedState hands back the destroyed scene's very state object.
		setHandler(h);
		assertTrue(destroyScene(app, "s", true));
		assertFalse(hasScene("s"));
		assertTrue(h.hasMessages(SCENE_DESTROYED_WHAT));
		assertSame(s.getState(), removeSavedState("s"));
		ActivityController<? extends Activity> c = activity(XML, SceneActivity.class);
		// Hiding a scene shown in an activity finishes the activity, and the Fade exit animation
		// becomes its exit transition.
		assertTrue(hideScene(app, "s", Scene.ExitAnimation.Fade, "t"));
		host(app);
		assertTrue(c.get().isFinishing());
		assertEquals(R.anim.fadeout, shadowOf(c.get()).getPendingTransitionExitAnimationResourceId());
		// the activity's end removes the scene, which destroys a task scene
		TaskScenes.add("s");
		c.destroy();
		assertFalse(hasScene("s"));
		create("t", XML);
		destroyAllScenes(app);
		assertEquals(0, getSceneCount());
	}

	@Test
	public void createAndDestroyElement() throws Exception {
		addTaskT();
		// Runs the same checks first for an overlay (n 0) and then for a scene in an activity (n
		// 1).
		for (int n = 0; n < 2; n++) {
			if (n == 0)
				overlay("s", XML, Overlay, 0, 0);
			else
				activity(XML, SceneActivity.class);
			Scene s = getScene("s");
			assertTrue(createElement(app, "s", EL.replace("/>", " task=\"T\"/>"), true));
			host(app);
			// The new element goes straight into the scene view, and clicking it runs T with
			// element name e and event click.
			assertSame(s.getSceneView(), s.getElement("e").getView().getParent());
			s.getElement("e").getView().performClick();
			host(app);
			assertTrue(hasScene("e-click"));
			assertTrue(destroyElement(app, "s", "e"));
			host(app);
			assertFalse(s.hasElement("e"));
			destroyAllScenes(app);
		}
	}

	@Test
	public void tapRunsTask() throws Exception {
		addTaskT();
		Scene s = overlay("s", XML.replace("/></Scene>", "><Action code=\"48\" a0=\"s\"/></BUTTON></Scene>"),
				OverlayBlocking, 0, 0);
		s.getElement("b").getView().performClick();
		host(app);
		// the task made scene "b-click"; the attached action hid the scene
		assertTrue(hasScene("b-click"));
		assertFalse(isSceneVisible("s"));
	}

	@Test
	public void listTapAndSpinnerPickRunTask() throws Exception {
		addTaskT();
		activity(XML.replace("BUTTON name=\"b\"", "LIST name=\"b\" items=\"a,b\"").replace("/></Scene>",
				"/><SPINNER name=\"p\" x=\"100\" w=\"100\" h=\"50\" items=\"S,M,L\" task=\"T\"/></Scene>"), SceneActivity.class);
		Scene s = getScene("s");
		((ListView) s.getElement("b").getView()).performItemClick(null, 1, 1);
		((Spinner) s.getElement("p").getView()).setSelection(2);
		// Row 1 of the list and index 2 (L) of S,M,L each run T; the spinner counts 2 as a pick
		// because it differs from the stored selection 0.
		host(app);
		assertTrue(hasScene("b-click") && hasScene("p-click"));
		// the pick is the spinner's value
		Bundle b = new Bundle();
		// The Value property is written into bundle b under the key %v.
		assertTrue(sendElementValue(app, "s", "p", Element.ElementProperty.Value, "%v", b));
		assertEquals("L", b.getString("%v"));
	}

	@Test
	public void boxElementsRunTasksAndFollowTheScene() throws Exception {
		addTaskT();
		// A BOX element holds a nested scene, so its button and video live in that inner scene,
		// reached through getBox().getScene().
		activity("<Scene name=\"s\" w=\"200\" h=\"100\"><BOX name=\"x\" w=\"200\" h=\"100\"><Scene w=\"200\" h=\"100\">"
				+ "<BUTTON name=\"i\" w=\"50\" h=\"50\" task=\"T\"/><VIDEO name=\"v\" x=\"100\" w=\"50\" h=\"50\"/></Scene></BOX></Scene>",
				SceneActivity.class);
		Scene in = getScene("s").getElement("x").getBox().getScene();
		in.getElement("i").getView().performClick();
		VideoView v = (VideoView) in.getElement("v").getView();
		// After the video is started directly, hiding the outer scene must pause it, so scene
		// changes reach elements of the nested scene.
		v.start();
		host(app);
		assertTrue(hasScene("i-click"));
		hideScene(app, "s", null, "t");
		assertEquals(ShadowVideoView.PAUSE, shadowOf(v).getCurrentVideoState());
	}

	@Test
	public void newerVersionReplaces() throws Exception {
		activity(XML, SceneActivity.class);
		Scene s = getScene("s");
		// Version 0 is older than the shown version 1, so the update is ignored and the same Scene
		// object stays.
		updateScene(app, Scene.fromXml(new XmlInput(XML.replace("\"1\"", "\"0\""))));
		host(app);
		assertSame(s, getScene("s"));
		// Version 2 with the extra element replaces the scene; the new Scene is visible and reuses
		// the old scene view as the parent of e.
		updateScene(app, Scene.fromXml(new XmlInput(XML.replace("\"1\"", "\"2\"").replace("</Scene>", EL + "</Scene>"))));
		host(app);
		// shown by the activity in the same view
		Scene n = getScene("s");
		assertTrue(n != s && n.isVisible());
		assertSame(s.getSceneView(), n.getElement("e").getView().getParent());
		// a device hands the activity's own receiver no broadcast that names a component
		Intent ss = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(app.getPackageName() + "/null", ss.getPackage() + "/" + ss.getComponent());
	}

	@Test
	public void configChangeReshowsOverlays() throws Exception {
		// h 200 puts the overlay at the right edge; after the switch to landscape, x is recomputed
		// from the new display width, e.g. 800 - 200 = 600.
		Scene s = overlay("s", XML, Overlay, 200, 0);
		RuntimeEnvironment.setQualifiers("+land");
		Robolectric.buildService(MonitorService.class).create().get().onConfigurationChanged(app.getResources().getConfiguration());
		host(app);
		assertEquals(display().x - s.getWidth(), ((WindowManager.LayoutParams) s.getSceneView().getLayoutParams()).x);
	}
}
