/*
 * Tests SceneManager's scene and element calls on a scene "s" that is registered with the
 * Application context. The scene() helper creates "s" and, when asked, shows it by building an
 * activity, calling initShowScene and setting the scene view as its content. The tests call
 * SceneManager methods and then read the model element and its FrameLayout layout params. Animated
 * or posted work is checked only after idle(ms) has advanced the main looper. Every scene is
 * destroyed after each test.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {

	/**
	 * Text element "a" at 0,0, 50 x 20, whose text refers to %v. Tests reuse it with its name
	 * swapped.
	 */
	static final String A = "<TEXT name=\"a\" x=\"0\" y=\"0\" w=\"50\" h=\"20\" text=\"Hi %v\"/>";
	final Application app = RuntimeEnvironment.getApplication();

	@After
	public void reset() {
		SceneManager.destroyAllScenes(app);
	}

	// A created scene "s" (400 x 300); shown: its views made and set as an activity's content, as its window does.
	Scene scene(String elements, boolean show) throws Exception {
		Scene s = Scene.fromXml(new XmlInput("<Scene name=\"s\" w=\"400\" h=\"300\">" + elements + "</Scene>"));
		assertTrue(SceneManager.createScene(app, s));
		if (show) {
			Activity a = Robolectric.buildActivity(Activity.class).setup().get();
			SceneManager.initShowScene(a, s, 400, 300, false, "test");
			a.setContentView(s.getSceneView());
			// The scene is marked visible by hand once its view is in the activity.
			s.setVisible(true);
		}
		return s;
	}

	boolean create(String xml) {
		return SceneManager.createElement(app, "s", xml, true);
	}

	FrameLayout.LayoutParams layout(Element e) {
		return (FrameLayout.LayoutParams) e.getView().getLayoutParams();
	}

	void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void createElementInHiddenSceneAndDestroyIt() throws Exception {
		Scene s = scene("", false);
		s.getState().putString("%n", "t");
		// the name comes from the scene state; the element is kept inside the scene, model only
		assertTrue(create("<TEXT name=\"%n\" x=\"390\" y=\"10\" w=\"50\" h=\"20\"/>"));
		Element t = s.getElement("t");
		// An x of 390 with a width of 50 would overflow the 400-wide scene, so the element is
		// placed at 400 - 50 = 350.
		assertEquals("350,10", t.getPosition());
		// The scene is hidden, so no view is made.
		assertFalse(t.hasView());
		// Empty XML, XML cut short, an empty name and the duplicate name "t" are each refused.
		assertFalse(create(""));
		assertFalse(create("<TEXT name="));
		assertFalse(create("<TEXT name=\"\"/>"));
		assertFalse(create("<TEXT name=\"t\"/>"));
		assertTrue(SceneManager.destroyElement(app, "s", "t"));
		assertFalse(s.hasElement("t"));
		// A second destroy of the same element fails.
		assertFalse(SceneManager.destroyElement(app, "s", "t"));
	}

	@Test
	public void depthAndSendElementValue() throws Exception {
		Scene s = scene(A + "<PICKER name=\"v\" x=\"5\" y=\"6\" w=\"100\" h=\"20\" max=\"10\" value=\"3\"/>"
				+ A.replace("\"a\"", "\"c\""), true);
		// Depth 0 is refused. Depth 1 puts c at the bottom, so the order a, v, c becomes c, a, v
		// and v moves to child index 2.
		assertFalse(SceneManager.setElementDepth(app, "s", "c", 0));
		assertTrue(SceneManager.setElementDepth(app, "s", "c", 1));
		idle(0);
		assertSame(s.getElement("c").getView(), s.getSceneView().getChildAt(0));
		assertSame(s.getElement("v").getView(), s.getSceneView().getChildAt(2));
		Bundle b = new Bundle();
		// The expected strings in ElementProperty order, for PICKER v: 3, 10, its position, its
		// size, "true" and 3 again.
		String[] want = { "3", "10", "5,6", "100,20", "true", "3" };
		for (Element.ElementProperty p : Element.ElementProperty.values()) {
			assertTrue(SceneManager.sendElementValue(app, "s", "v", p, "%" + p, b));
			assertEquals(want[p.ordinal()], b.getString("%" + p));
		}
		// no value clears the variable
		assertTrue(SceneManager.sendElementValue(app, "s", "a", Element.ElementProperty.MaxValue, "%Value", b));
		assertFalse(b.containsKey("%Value"));
		assertFalse(SceneManager.sendElementValue(app, "s", "x", Element.ElementProperty.Value, "%Value", b));
	}

	@Test
	public void elementGeometry() throws Exception {
		Scene s = scene(A + "<BOX name=\"b\" x=\"0\" y=\"100\" w=\"200\" h=\"100\"><Scene name=\"in\" w=\"200\" h=\"100\">"
				+ "<TEXT name=\"i\" x=\"10\" y=\"10\" w=\"50\" h=\"20\"/></Scene></BOX>", true);
		Element a = s.getElement("a");
		assertTrue(SceneManager.setElementGeometry(app, 57, "s", "a", true, true, 30, 40, 0));
		assertEquals(30, layout(a).leftMargin);
		assertEquals(40, layout(a).topMargin);
		// Over 200 ms the model's position and size change at once, but the layout keeps its old
		// margin of 30 until the 250 ms idle has passed.
		assertTrue(SceneManager.setElementGeometry(app, 57, "s", "a", true, true, 60, 70, 200));
		assertTrue(SceneManager.setElementGeometry(app, 58, "s", "a", true, true, 100, 50, 200));
		assertEquals("60,70", a.getPosition());
		assertEquals("100,50", a.getSize());
		assertEquals(30, layout(a).leftMargin);
		idle(250);
		assertEquals(60, layout(a).leftMargin);
		assertEquals(100, layout(a).width);
		assertFalse(SceneManager.setElementGeometry(app, 57, "s", "a", true, true, -1, 0, 0));
		// With 58, the code that sets the size above, a width of 10 is refused.
		assertFalse(SceneManager.setElementGeometry(app, 58, "s", "a", true, true, 10, 0, 0));
		// a box scales its inner scene with its width
		assertTrue(SceneManager.setElementGeometry(app, 58, "s", "b", true, true, 300, 150, 0));
		Element i = s.getElement("b").getBox().getScene().getElement("i");
		assertEquals("15,15", i.getPosition());
		assertEquals("75,30", i.getSize());
		assertEquals(75, layout(i).width);
		assertEquals(15, layout(i).leftMargin);
	}

	@Test
	public void elementTextShowsVariables() throws Exception {
		Scene s = scene(A, true);
		TextView v = (TextView) s.getElement("a").getView();
		// The raw text shows until %v has a value and the element is updated.
		assertEquals("Hi %v", v.getText().toString());
		SceneManager.getSceneState("s").putString("%v", "42");
		SceneManager.updateElementText(app, "s", "a", null);
		assertEquals("Hi 42", v.getText().toString());
		SceneManager.getSceneState("s").putString("%v", "43");
		// After the change notice the view shows only the variable's value, "43", not "Hi 43".
		SceneManager.notifyElementChanged(app, "a", "%v");
		assertEquals("43", v.getText().toString());
	}
}
