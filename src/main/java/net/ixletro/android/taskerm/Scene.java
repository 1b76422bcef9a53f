/*
 * Holds a scene read from XML and drives its views for the manager. initialise makes the holding
 * FrameLayout and sizes it from display density and orientation; createElementViews and
 * attachViews fill it, and prepareLayout and updateElementViews lay it out from the container
 * size. Box elements hold whole scenes: scaling, type lookups and task resolution walk into them,
 * and a click inside one is passed up to the outermost scene, which reports it to its listener
 * while active.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

// A scene: its elements in depth order (first is lowest), sizes, flags, variable state and the view
// that holds the element views.
public class Scene {

	public enum Orientation { Land, Port }

	public enum OverlayType { Activity, Overlay, OverlayBlocking, OverlayBlockingFullDisplay }

	public enum ExitAnimation { None, Fade }

	public interface SceneEventListener {
		void onEvent(int taskId, Action[] actions, int code, ArrayList<VarPair> vars);
	}

	// The event code of a click on an element.
	private static final int CLICK = 1;

	private final XmlInput src;
	private final String name, background;
	private final int version;
	private final long timeout;
	private final boolean resizable, passive, restorable, land;
	// w, h in scene units per Orientation ordinal; landscape is the portrait one unless lw/lh are given
	final int[][] size = new int[2][];
	final List<Element> elements = new ArrayList<>();
	Orientation orientation = Orientation.Port;
	// pixels per scene unit
	float density = 1;
	private int containerW, containerH, hOffset, vOffset, taskId = -1;
	private boolean visible, active, dismissOnLoss, sideBar, animateOutX, animateOutY;
	private OverlayType overlayType = OverlayType.Activity;
	private Bundle state;
	private ViewGroup sceneView;
	private SceneEventListener listener;
	// the scene whose box holds this one: it reports this scene's events
	private Scene outer;

	private Scene(XmlInput in) {
		src = in;
		name = in.get("name", "");
		background = in.get("background", "");
		version = in.getInt("version", 0);
		// -1 when absent, which hasTimeout reads as no timeout; 0 counts as a timeout.
		timeout = in.getInt("timeout", -1);
		// Only the exact text "true" sets these flags.
		resizable = "true".equals(in.get("resizable", ""));
		passive = "true".equals(in.get("passive", ""));
		restorable = "true".equals(in.get("restorable", ""));
		// Landscape geometry exists only when lw is given; lw without lh gives a height of 0.
		land = in.has("lw");
		size[Orientation.Port.ordinal()] = new int[] { in.getInt("w", 0), in.getInt("h", 0) };
		size[Orientation.Land.ordinal()] = land ? new int[] { in.getInt("lw", 0), in.getInt("lh", 0) } :
				size[Orientation.Port.ordinal()].clone();
		// Children become elements in document order, the first lowest; addElement links any box's
		// inner scene to this one.
		for (XmlInput c : in.getChildren())
			addElement(Element.fromXml(c));
	}

	public static Scene fromXml(XmlInput in) {
		return new Scene(in);
	}

	/**
	 * Builds a new scene from the same XML input, so none of this one's views, flags, offsets,
	 * listener or state carry over.
	 */
	public Scene copy() {
		return fromXml(src);
	}

	public static boolean isSpecialOverlay(OverlayType t) {
		return t == OverlayType.OverlayBlockingFullDisplay;
	}

	/**
	 * ("Menu", "Ok") gives "scene:Menu/Ok"; a null second part gives "scene:Menu".
	 */
	public static String buildCallerId(String sceneName, String elementOrEvent) {
		return "scene:" + sceneName + (elementOrEvent == null ? "" : "/" + elementOrEvent);
	}

	/**
	 * The first matching variable wins; null when none is present.
	 */
	public static String getElementNameFromVars(List<VarPair> vars) {
		for (VarPair v : vars)
			if (v.name.equals("%element_name"))
				return v.value;
		return null;
	}

	public static Orientation orientationFromSystem(int configOrientation) {
		return configOrientation == Configuration.ORIENTATION_LANDSCAPE ? Orientation.Land : Orientation.Port;
	}

	public void initialise(Context context) {
		sceneView = new FrameLayout(context);
		// Density and orientation are set before getWidth and getHeight, which use both; the
		// container starts at the scene's own pixel size.
		density = context.getResources().getDisplayMetrics().density;
		setOrientation(context.getResources().getConfiguration().orientation);
		setContainerSize(getWidth(), getHeight());
	}

	// A created scene starts with an empty variable state.
	public void onCreated(Context context) {
		// Replaces any earlier state; hasState is false until this runs.
		state = new Bundle();
	}

	// A destroyed scene reports no more events.
	public void onDestroy(Context context) {
		// With no listener and not active, onClick drops every click.
		listener = null;
		active = false;
	}

	// A map keeps its view for the Destroy event that follows.
	public void releaseResources() {
		for (Element e : elements)
			if (e.getType() != Element.ElementType.MAP)
				e.destroy();
	}

	public String getName() {
		return name;
	}

	public int getVersionCode() {
		return version;
	}

	public boolean isResizable() {
		return resizable;
	}

	public boolean isPassive() {
		return passive;
	}

	public boolean isRestorable() {
		return restorable;
	}

	public boolean hasTimeout() {
		return timeout >= 0;
	}

	public long getTimeout() {
		return timeout;
	}

	public boolean hasState() {
		return state != null;
	}

	public Bundle getState() {
		return state;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public OverlayType getOverlayType() {
		return overlayType;
	}

	public void setOverlayType(OverlayType t) {
		overlayType = t;
	}

	public boolean isOverlay() {
		// Every type but Activity counts as an overlay.
		return overlayType != OverlayType.Activity;
	}

	public void setOffsets(int h, int v) {
		hOffset = h;
		vOffset = v;
	}

	public int getHorizontalOffset() {
		return hOffset;
	}

	public int getVerticalOffset() {
		return vOffset;
	}

	public void setDismissOnLoss(boolean d) {
		dismissOnLoss = d;
	}

	public boolean isDismissOnLoss() {
		return dismissOnLoss;
	}

	public void setSideBar(boolean s) {
		sideBar = s;
	}

	public boolean isSideBar() {
		return sideBar;
	}

	public void setAnimateOutX(boolean a) {
		animateOutX = a;
	}

	public boolean isAnimateOutX() {
		return animateOutX;
	}

	public void setAnimateOutY(boolean a) {
		animateOutY = a;
	}

	public boolean isAnimateOutY() {
		return animateOutY;
	}

	// The task that showed the scene.
	public void setTaskId(int id) {
		taskId = id;
		Logger.debug("Scene", name + ": task " + taskId);
	}

	public void setEventListener(SceneEventListener l) {
		listener = l;
	}

	public void setOrientation(int configOrientation) {
		orientation = orientationFromSystem(configOrientation);
	}

	public Orientation getOrientation() {
		return orientation;
	}

	public boolean hasOrientation(Orientation o) {
		// Portrait geometry always exists; landscape only when lw was given.
		return land || o == Orientation.Port;
	}

	// The geometry in use: the orientation's, or portrait when the scene has no landscape one.
	public Orientation getLayoutMode() {
		return hasOrientation(orientation) ? orientation : Orientation.Port;
	}

	public float getDensity() {
		return density;
	}

	public int getWidth() {
		// 300 units at density 2.0 give 600 px, rounded.
		return Math.round(size[getLayoutMode().ordinal()][0] * density);
	}

	public int getHeight() {
		return Math.round(size[getLayoutMode().ordinal()][1] * density);
	}

	public void setContainerSize(int w, int h) {
		containerW = w;
		containerH = h;
	}

	public int getContainerWidth() {
		return containerW;
	}

	public int getContainerHeight() {
		return containerH;
	}

	// The density that fits the scene in w x h, never above the display's own.
	public float computeFit(int w, int h, boolean fullDisplay, String from) {
		// Needs initialise first, since the display density is read through the scene view.
		int[] s = size[getLayoutMode().ordinal()];
		// Display density 3 and a 900 x 1600 area with a 400 x 400 scene give min(3, 2.25, 4) =
		// 2.25.
		float fit = Math.min(sceneView.getResources().getDisplayMetrics().density,
				Math.min(w / (float) s[0], h / (float) s[1]));
		Logger.debug("Scene", from + ": " + name + " fit " + fit);
		return fit;
	}

	public void applyFit(float fit) {
		// Only sets density; getWidth, getHeight and prepareLayout use it from then on.
		density = fit;
	}

	// Scales the elements' geometry for o (and the scene's own size when self) by r.
	public void scale(Orientation o, float r, boolean self) {
		// With self false the scene's own size is kept, but box contents are always scaled with
		// their own size, so they shrink with the box. With r = 0.5 an x of 101 becomes 51.
		if (self)
			for (int i = 0; i < 2; i++)
				size[o.ordinal()][i] = Math.round(size[o.ordinal()][i] * r);
		for (Element e : elements) {
			e.setX(o, Math.round(e.getX(o) * r));
			e.setY(o, Math.round(e.getY(o) * r));
			e.setWidth(o, Math.round(e.getWidth(o) * r));
			e.setHeight(o, Math.round(e.getHeight(o) * r));
			if (e.isBox())
				e.getBox().getScene().scale(o, r, true);
		}
	}

	/**
	 * Run after the container size and density are final, since each element takes both now; only
	 * this scene's own elements are handled.
	 */
	public void prepareLayout() {
		for (Element e : elements) {
			e.setLayoutMode(getLayoutMode());
			e.setDensity(density);
			e.computeDimensions(containerW, containerH);
		}
	}

	public int getBackgroundColour(Context context) {
		// An empty or invalid colour gives a transparent background.
		return ColourUtils.isValid(background) ? ColourUtils.parse(background) : Color.TRANSPARENT;
	}

	// where relative file names (images) resolve
	public static String getDirectory(Context context) {
		return context.getFilesDir().getPath();
	}

	public ViewGroup getSceneView() {
		return sceneView;
	}

	public void setSceneView(ViewGroup v) {
		sceneView = v;
	}

	public boolean canDisplayAsOverlay() {
		// A text edit or spinner anywhere, nested boxes included, rules out an overlay.
		return !hasElementType(Element.ElementType.TEXTEDIT) && !hasElementType(Element.ElementType.SPINNER);
	}

	public boolean hasElementType(Element.ElementType t) {
		return !getElementsOfType(t).isEmpty();
	}

	/**
	 * Includes elements of nested box scenes.
	 */
	public List<Element> getElementsOfType(Element.ElementType t) {
		List<Element> l = new ArrayList<>();
		for (Element e : allElements())
			if (e.getType() == t)
				l.add(e);
		return l;
	}

	// The elements, each box followed by those of its inner scene.
	private List<Element> allElements() {
		List<Element> l = new ArrayList<>();
		for (Element e : elements) {
			l.add(e);
			if (e.isBox())
				l.addAll(e.getBox().getScene().allElements());
		}
		return l;
	}

	// The elements whose names match; * in the name matches any text.
	public List<Element> getElements(String names) {
		// The whole name is quoted and the quoting is broken around each * to insert .*, so "btn*"
		// matches "btn" and "btn1" but not "mybtn", and other regex characters match literally.
		// Only this scene's own elements are searched.
		Pattern p = Pattern.compile(Pattern.quote(names).replace("*", "\\E.*\\Q"));
		List<Element> l = new ArrayList<>();
		for (Element e : elements)
			if (p.matcher(e.getName()).matches())
				l.add(e);
		return l;
	}

	/**
	 * Exact name; with duplicates the lowest one wins.
	 */
	public int getElementIndex(String elementName) {
		for (int i = 0; i < elements.size(); i++)
			if (elements.get(i).getName().equals(elementName))
				return i;
		return -1;
	}

	public boolean hasElement(String elementName) {
		return getElementIndex(elementName) != -1;
	}

	public Element getElement(String elementName) {
		int i = getElementIndex(elementName);
		return i == -1 ? null : elements.get(i);
	}

	public void addElement(Element e) {
		elements.add(e);
		if (e.isBox())
			e.getBox().getScene().outer = this;
	}

	public void removeElement(String elementName) {
		// An unknown name gives null here, and nothing is removed.
		elements.remove(getElement(elementName));
	}

	// Moves the element to depth index d (0 is lowest); false for an unknown element or d past the top.
	public boolean moveElement(String elementName, int d) {
		Element e = getElement(elementName);
		// With three elements d = 2 is allowed: after removal the list holds two, so add(2, e)
		// puts it on top.
		if (e == null || d >= elements.size())
			return false;
		elements.remove(e);
		elements.add(d, e);
		return true;
	}

	public String getElementText(String elementName) {
		Element e = getElement(elementName);
		// Null for an unknown or non-text element.
		return e instanceof TextElement ? ((TextElement) e).getText() : null;
	}

	// Shows text (or a variable's value), %variables resolved from the scene state, in the element's view.
	public void updateElementText(Context context, String elementName, String text) {
		Element e = getElement(elementName);
		// Does nothing for an unknown element, null text or a view that isn't a TextView; the
		// variables are resolved from the current state on each call.
		if (e != null && text != null && e.getView() instanceof TextView)
			((TextView) e.getView()).setText(ExtrasUtil.replaceVariables(context, text, state));
	}

	public void resolveTasks(Context context, TaskManager tm, int flags) {
		for (Element e : allElements()) {
			if (e.getTaskName().isEmpty())
				continue;
			// Task names may contain variables, resolved from the scene state.
			Task t = tm.getTaskByName(ExtrasUtil.replaceVariables(context, e.getTaskName(), state));
			if (t == null)
				Logger.warn("Scene", name + "/" + e.getName() + ": no task " + e.getTaskName());
			// -1 for no task, which onClick reads as nothing to run.
			e.setTaskId(t == null ? -1 : t.getId());
		}
	}

	public void notifyVideos(int what) {
		for (Element e : getElementsOfType(Element.ElementType.VIDEO))
			((VideoElement) e).onSceneChange(what);
	}

	public void dispatchMapEvent(MyMapView.LifecycleEvent event, Bundle b) {
		// Maps whose view isn't created yet are skipped.
		for (Element e : getElementsOfType(Element.ElementType.MAP)) {
			MyMapView v = ((MapElement) e).getMapView();
			if (v != null)
				v.onLifecycle(event, b);
		}
	}

	public void createElementViews(Context context, int flags) {
		String dir = getDirectory(context);
		// Views are created but not added to the scene view; attachViews does that.
		for (Element e : elements)
			e.createView(context, dir, flags);
	}

	public void updateElementViews(Context context, int flags) {
		for (Element e : elements) {
			if (e.hasView()) {
				// Elements without a view are skipped.
				e.refresh(context, state);
				e.applyLayout();
			}
		}
	}

	public boolean hasParent() {
		for (Element e : elements)
			if (e.hasView() && e.getView().getParent() != null)
				return true;
		return false;
	}

	public void detachViews() {
		for (Element e : elements)
			detachElement(e);
	}

	public void detachElement(Element e) {
		View v = e.getView();
		// Removes the view from whatever parent holds it, not only from the scene view.
		if (v != null && v.getParent() != null)
			((ViewGroup) v.getParent()).removeView(v);
	}

	public void attachViews() {
		// Added in list order; each goes on top, so depth order is kept.
		for (Element e : elements)
			if (e.hasView())
				addElementView(e);
	}

	// Adds the view on top; a click on an element with a task or actions (a list's item tap, a spinner's
	// pick) is reported while the scene is active.
	public void addElementView(Element e) {
		sceneView.addView(e.getView());
		// An element with neither task name nor actions gets no listener, so its view keeps its
		// own click handling.
		if (e.getTaskName().isEmpty() && e.getActions().length == 0)
			return;
		// A list reports item taps, as an AdapterView refuses a plain click listener.
		if (e.getView() instanceof ListView)
			((ListView) e.getView()).setOnItemClickListener((p, v, i, id) -> onClick(e));
		else if (e instanceof SpinnerElement)
			((SpinnerElement) e).setOnPick(() -> onClick(e));
		else
			e.getView().setOnClickListener(v -> onClick(e));
	}

	private void onClick(Element e) {
		// A nested scene passes the click up until the outermost scene, whose active flag and
		// listener decide.
		if (outer != null)
			outer.onClick(e);
		else if (active && listener != null && (e.getTaskId() != -1 || e.getActions().length > 0)) {
			ArrayList<VarPair> vars = new ArrayList<>();
			// getElementNameFromVars reads this name back.
			vars.add(new VarPair("%element_name", e.getName()));
			vars.add(new VarPair("%event_type", "click"));
			listener.onEvent(e.getTaskId(), e.getActions(), CLICK, vars);
		}
	}

	// Puts the views in the elements' depth order.
	public void reorderViews() {
		for (Element e : elements)
			if (e.hasView())
				e.getView().bringToFront();
	}

	public void clearViews() {
		sceneView.removeAllViews();
		// The elements drop their views as well, so createElementViews must run before the next
		// attachViews.
		for (Element e : elements)
			e.clearView();
	}
}
