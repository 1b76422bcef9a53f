/*
 * Tests SceneManager's per-element calls on one shown scene "s" that holds one element of each
 * listed type. The setup builds the scene XML, shows it in a SceneActivity through
 * ComponentJobsTest's activity helper, and keeps the activity and scene. Each test calls a
 * SceneManager method with the activity, the scene name and an element name, checks its boolean
 * result, and then reads the Android view back through view() or text(). Work that runs through
 * animations or posted steps is checked only after idle() has advanced the main looper. After each
 * test every scene is destroyed, so the next setup starts with no scene "s".
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.*;
import static net.ixletro.android.taskerm.SceneManager.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowVideoView;

import com.google.android.gms.maps.GoogleMap;

@RunWith(RobolectricTestRunner.class)
public class ElementJobsTest {

	Activity a;
	Scene scene;

	// every element type, 101 x 60, shown by ExecuteService in SceneActivity
	@Before
	public void show() throws Exception {
		StringBuilder x = new StringBuilder("<Scene name=\"s\" w=\"300\" h=\"400\">");
		for (String e : new String[] { "TEXT t", "TEXTEDIT e", "BUTTON b", "IMAGE i",
				"SLIDER l min=\"5\" max=\"10\"", "SPINNER d items=\"a,b,c\"", "PICKER p min=\"1\" max=\"3\"",
				"CHECKBOX c", "SWITCH sw", "TOGGLE tg", "RECT r", "OVAL o", "WEB w",
				"VIDEO v", "MAP m" })
			x.append('<').append(e.replaceFirst(" (\\w+)", " name=\"$1\" w=\"101\" h=\"60\"")).append("/>");
		a = new ComponentJobsTest().activity(x + "</Scene>", SceneActivity.class).get();
		// The scene is looked up only after the activity has shown it.
		scene = getScene("s");
	}

	@After
	public void destroy() {
		destroyAllScenes(a);
	}

	View view(String name) {
		return scene.getElement(name).getView();
	}

	String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	/**
	 * Advancing 400 ms is enough for the 300 ms fades and the 200 ms move used here. It returns
	 * the visibility of t so that the visibility asserts fit on one line.
	 */
	int idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		return view("t").getVisibility();
	}

	@Test
	public void text() {
		// The scene state's %n is substituted into the plain text, so "Hi %n" shows "Hi Bo".
		getSceneState("s").putString("%n", "Bo");
		assertTrue(setElementText(a, "s", "t", "Hi %n", null, TextElement.Format.Plain));
		assertEquals("Hi Bo", text("t"));
		// Html format shows the text with its tags removed, so "<b>Go</b>" reads back as "Go".
		assertTrue(setElementText(a, "s", "b", "<b>Go</b>", null, TextElement.Format.Html));
		assertEquals("Go", text("b"));
		// For the edit element the shown text is the fourth argument, "tmp", not the third.
		assertTrue(setElementText(a, "s", "e", "x", "tmp", TextElement.Format.Plain));
		assertEquals("tmp", text("e"));
		// An image element has no text, so the call is refused.
		assertFalse(setElementText(a, "s", "i", "x", null, null));

		// A colour name is refused, and only the hex form is accepted: "#f00" gives Color.RED.
		assertFalse(setElementTextColour(a, "s", "t", "red"));
		assertTrue(setElementTextColour(a, "s", "t", "#f00"));
		assertEquals(Color.RED, ((TextView) view("t")).getCurrentTextColor());

		assertTrue(setElementTextSize(a, "s", "t", 21));
		assertEquals(21f, ((TextView) view("t")).getTextSize(), 0.1);
	}

	@Test
	public void visibility() {
		// As the asserts show, mode 0 hides, mode 1 shows and mode 2 flips the current state.
		assertTrue(toggleElementVisibility(a, "s", "t", 0, 0));
		assertEquals(View.GONE, idle());
		assertTrue(toggleElementVisibility(a, "s", "t", 2, 0));
		assertEquals(View.VISIBLE, idle());

		// a fade hides the view only once it has run
		assertTrue(toggleElementVisibility(a, "s", "t", 2, 300));
		assertEquals(View.VISIBLE, view("t").getVisibility());
		assertEquals(View.GONE, idle());
		assertTrue(toggleElementVisibility(a, "s", "t", 1, 300));
		assertEquals(View.VISIBLE, idle());

		assertTrue(setElementDisplayed(a, "s", "t", false));
		assertEquals(View.GONE, idle());

		// an animated move leaves a hidden element hidden
		assertTrue(toggleElementVisibility(a, "s", "t", 0, 0));
		// A hidden element that is moved over 200 ms is still GONE after the move has run.
		assertTrue(setElementGeometry(a, 57, "s", "t", true, true, 5, 30, 200));
		assertEquals(View.GONE, idle());
	}

	@Test
	public void image() throws Exception {
		// a relative name is in the scene's directory
		File f = new File(Scene.getDirectory(a), "img.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A real 4 x 4 PNG is written so that decoding it gives a drawable.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageSource png = new ImageSource("img.png");
		assertTrue(setElementImage(a, "s", "i", png));
		assertNotNull(((ImageView) view("i")).getDrawable());
		// A path that does not exist returns false and leaves the earlier drawable in place.
		assertFalse(setElementImage(a, "s", "i", new ImageSource(f.getPath() + "x")));
		assertNotNull(((ImageView) view("i")).getDrawable());
		// An empty source clears the image and still counts as success.
		assertTrue(setElementImage(a, "s", "i", new ImageSource("")));
		assertNull(((ImageView) view("i")).getDrawable());

		assertTrue(setElementImage(a, "s", "b", png));
		// On a button the image goes into compound drawable slot 1, the top one.
		assertNotNull(((Button) view("b")).getCompoundDrawables()[1]);
		assertTrue(createElement(a, "s", "<IMAGE name=\"j\" w=\"9\" h=\"9\" image=\"img.png\"/>", true));
		// The created element's view is made by posted work, so the looper must run before its
		// drawable can be read.
		idle();
		assertNotNull(((ImageView) view("j")).getDrawable());
	}

	@Test
	public void values() {
		assertTrue(setElementValue(a, "s", "d", 2));
		// Spinner values count from 1 over a,b,c, so 2 selects position 1, and 0 and 4 are out of
		// range.
		assertEquals(1, ((Spinner) view("d")).getSelectedItemPosition());
		assertFalse(setElementValue(a, "s", "d", 4));
		assertFalse(setElementValue(a, "s", "d", 0));

		assertFalse(setElementValue(a, "s", "l", 4));
		assertFalse(setElementValue(a, "s", "l", 11));
		assertTrue(setElementValue(a, "s", "l", 7));
		// Slider values must lie in min 5 to max 10. The SeekBar holds them offset from min, so 7
		// gives progress 7 - 5 = 2.
		assertEquals(2, ((SeekBar) view("l")).getProgress());

		assertFalse(setElementValue(a, "s", "p", 0));
		assertFalse(setElementValue(a, "s", "p", 4));
		assertTrue(setElementValue(a, "s", "p", 3));
		// A picker with min 1 and max 3 holds the value itself, with no offset.
		assertEquals(3, ((NumberPicker) view("p")).getValue());

		assertTrue(setElementValue(a, "s", "sw", 1));
		assertTrue(((CompoundButton) view("sw")).isChecked());
		assertTrue(setElementValue(a, "s", "sw", 0));
		assertFalse(((CompoundButton) view("sw")).isChecked());
		// A switch takes only 1 or 0, and a text element takes no value at all.
		assertFalse(setElementValue(a, "s", "sw", 2));
		assertFalse(setElementValue(a, "s", "t", 1));
	}

	@Test
	public void surfaces() {
		// A border width of 31 is refused and 30 is accepted; colour names are refused here as
		// well.
		assertFalse(setElementBorder(a, "s", "t", 31, "#000"));
		assertFalse(setElementBorder(a, "s", "t", 2, "black"));
		assertTrue(setElementBorder(a, "s", "t", 30, "#00f"));
		// The border is drawn by a GradientDrawable stroke set as the view's background.
		GradientDrawable g = (GradientDrawable) view("t").getBackground();
		assertEquals(30, shadowOf(g).getStrokeWidth());
		assertEquals(Color.BLUE, shadowOf(g).getStrokeColor());

		assertTrue(setElementGradientColour(a, "s", "o", "#f00", "#00f"));
		g = (GradientDrawable) view("o").getBackground();
		// The gradient runs from the first colour to the second, and the oval keeps its OVAL
		// shape.
		assertArrayEquals(new int[] { Color.RED, Color.BLUE }, g.getColors());
		assertEquals(GradientDrawable.OVAL, g.getShape());
		assertFalse(setElementGradientColour(a, "s", "o", "#f00", "blue"));

		// An image element takes neither a gradient nor a border.
		assertFalse(setElementGradientColour(a, "s", "i", "#f00", "#00f"));
		assertFalse(setElementBorder(a, "s", "i", 1, "#000"));
	}

	@Test
	public void webTimersFollowTheScenesThatExist() throws Exception {
		idle();
		// MyWebView.live is true while the shown scene with a web element exists.
		assertTrue(MyWebView.live);
		// A second scene with the existing name "s" is refused.
		assertFalse(createScene(a, Scene.fromXml(new XmlInput("<Scene name=\"s\"><WEB name=\"w\"/></Scene>"))));
		destroyAllScenes(a);
		// The flag is read only after the looper has run the work queued by the destroy.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MyWebView.live);
	}

	@Test
	public void webVideoMap() {
		WebView w = (WebView) view("w");
		assertTrue(setElementWebControl(a, "s", "w", WebElement.Control.LoadUrl, "http://b/"));
		assertEquals("http://b/", shadowOf(w).getLastLoadedUrl());
		// Back fails while the WebView cannot go back, and succeeds once the shadow allows it.
		assertFalse(setElementWebControl(a, "s", "w", WebElement.Control.Back, null));
		shadowOf(w).setCanGoBack(true);
		assertTrue(setElementWebControl(a, "s", "w", WebElement.Control.Back, null));
		assertEquals(1, shadowOf(w).getGoBackInvocations());

		ShadowVideoView v = shadowOf((VideoView) view("v"));
		assertTrue(setElementVideoControl(a, "s", "v", VideoElement.Control.SetUrl, "file:///m.mp4"));
		assertTrue(setElementVideoControl(a, "s", "v", VideoElement.Control.Play, null));
		assertEquals("file:///m.mp4", v.getVideoURIString());
		assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
		// SeekTo with a value that is not a number is refused.
		assertFalse(setElementVideoControl(a, "s", "v", VideoElement.Control.SeekTo, "x"));

		assertTrue(setElementMapControl(a, "s", "m", MapElement.Control.MoveTo, "51.5,-0.1"));
		// A latitude of 91 is outside ±90 and is refused, and a zoom that is not a number is
		// refused too.
		assertFalse(setElementMapControl(a, "s", "m", MapElement.Control.MoveTo, "91,0"));
		assertFalse(setElementMapControl(a, "s", "m", MapElement.Control.Zoom, "x"));
		// The map type is given by name, and "Satellite" becomes MAP_TYPE_SATELLITE.
		assertTrue(setElementMapControl(a, "s", "m", MapElement.Control.MapType, "Satellite"));
		assertTrue(setElementMapControl(a, "s", "m", MapElement.Control.Zoom, "12"));
		// the markers' icons: the spots drawn at their size, the given colour filtering the first; the label widens the second
		assertTrue(addElementGeoMarker(a, "s", "m", "9,9", "x", 20, "#0f0", 30, "#00f", null, true));
		assertTrue(marker("8,8", "a wide label"));
		// The looper runs the queued map work before the map is fetched.
		idle();
		// whenReady hands the map to a lambda, so a one-slot array carries it out.
		GoogleMap[] map = new GoogleMap[1];
		((MapElement) scene.getElement("m")).getMapView().whenReady(m -> map[0] = m);
		// The camera still holds 51.5 from the accepted MoveTo, because the refused one at
		// latitude 91 changed nothing.
		assertEquals(51.5, map[0].lat, 0);
		assertEquals(12f, map[0].zoom, 0);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map[0].mapType);
		Bitmap spot = ((BitmapDrawable) map[0].markers.get(0).icon).getBitmap();
		Bitmap label = ((BitmapDrawable) map[0].markers.get(1).icon).getBitmap();
		assertEquals(30, spot.getWidth());
		assertTrue(ShadowBitmap.visualize(spot).contains("ColorFilter") && !ShadowBitmap.visualize(label).contains("ColorFilter"));
		assertTrue(label.getWidth() > 8);

		// A coordinate with no comma is refused.
		assertFalse(marker("1", "a"));
		assertTrue(marker("1,2", "a") && marker("3,4", "b") && marker("5,6", "b") && marker("7,8", "c"));
		assertTrue(deleteElementGeoMarker(a, "s", "m", "1,2", null));
		// Deleting by label "b" removes both "b" markers, which is why "5,6" cannot be deleted
		// later.
		assertTrue(deleteElementGeoMarker(a, "s", "m", null, "b"));
		idle();
		assertFalse(deleteElementGeoMarker(a, "s", "m", "1,2", null));
		assertFalse(deleteElementGeoMarker(a, "s", "m", "5,6", null));
		// With neither a coordinate nor a label, every remaining marker is removed, so deleting
		// "c" afterwards finds nothing.
		assertTrue(deleteElementGeoMarker(a, "s", "m", null, null));
		idle();
		assertFalse(deleteElementGeoMarker(a, "s", "m", null, "c"));
		hideScene(a, "s", null, "t");
		// Hiding the scene pauses its video.
		assertEquals(ShadowVideoView.PAUSE, v.getCurrentVideoState());
	}

	/**
	 * Marker with fixed sizes 12 and 8 and empty colours, so its icon has no colour filter.
	 */
	boolean marker(String coord, String label) {
		return addElementGeoMarker(a, "s", "m", coord, label, 12, "", 8, "", null, true);
	}
}
