/*
 * Base class of all scene elements. fromXml picks the subclass from the XML tag; the constructor
 * reads the name, the task, the geometry for both orientations and any Action children. Layout
 * takes two steps. computeDimensions scales the current mode's geometry by density into a pixel
 * rectangle kept inside the container, and applyLayout writes that rectangle to the view as
 * FrameLayout size and margins. Subclasses build the view in createView and fill it in
 * refreshView. refresh calls refreshView and then applies the model's visibility.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

// One element of a scene: its model (name, geometry per orientation, task) and its Android view.
public abstract class Element {

	// The order is fixed: SceneManager switches on the ordinals.
	public enum ElementType { WEB, IMAGE, BUTTON, TEXT, TEXTEDIT, SLIDER, SPINNER, LIST, MAP, RECT, OVAL, CHECKBOX, SWITCH, TOGGLE, PICKER, VIDEO, BOX }

	public enum ElementProperty { Value, MaxValue, Position, Size, Visibile, Depth }

	/**
	 * Null until createView and again after clearView; hasView tells which.
	 */
	protected View view;
	protected SurfaceEntity surface;
	private final ElementType type;
	private String name;
	private final String task;
	/**
	 * -1 until setTaskId assigns one.
	 */
	private int taskId = -1;
	private final Action[] actions;
	// x, y, w, h per Scene.Orientation ordinal
	private final int[][] geom = new int[2][4];
	/**
	 * Last result of computeDimensions as left, top, width and height in pixels; all zero until it
	 * runs.
	 */
	private int[] px = new int[4];
	private Scene.Orientation mode = Scene.Orientation.Port;
	/**
	 * Scale from stored geometry to pixels; 1 until setDensity is called.
	 */
	private float density = 1;
	private boolean visible = true;

	protected Element(ElementType type, XmlInput in) {
		this.type = type;
		name = in.get("name", "");
		task = in.get("task", "");
		String[] k = { "x", "y", "w", "h" };
		for (int i = 0; i < 4; i++) {
			// Unprefixed attributes fill row 1. l-prefixed ones fill row 0 and fall back to row 1,
			// e.g. x=10 with no lx gives 10 in both rows.
			geom[1][i] = in.getInt(k[i], 0);
			geom[0][i] = in.getInt("l" + k[i], geom[1][i]);
		}
		List<Action> a = new ArrayList<>();
		for (XmlInput c : in.getChildren())
			if (c.getTag().equals("Action")) a.add(Action.fromXml(c));
		actions = a.toArray(new Action[0]);
	}

	public static Element fromXml(XmlInput in) {
		// valueOf throws IllegalArgumentException for a tag that is not exactly an ElementType
		// name, e.g. a lowercase button tag.
		ElementType t = ElementType.valueOf(in.getTag());
		switch (t) {
			case WEB: return new WebElement(in);
			case IMAGE: return new ImageElement(in);
			case BUTTON: return new ButtonElement(in);
			case TEXT: return new TextElement(t, in);
			case TEXTEDIT: return new TextEditElement(in);
			case SLIDER: return new SliderElement(in);
			case SPINNER: return new SpinnerElement(in);
			case LIST: return new ListElement(in);
			case MAP: return new MapElement(in);
			case RECT:
			case OVAL: return new ShapeElement(t, in);
			case PICKER: return new PickerElement(in);
			case VIDEO: return new VideoElement(in);
			case BOX: return new BoxElement(in);
			default: return new ToggleElement(t, in); // CHECKBOX, SWITCH, TOGGLE
		}
	}

	public String getName() { return name; }
	public void setName(String n) { name = n; }
	public ElementType getType() { return type; }

	public int getX(Scene.Orientation o) { return geom[o.ordinal()][0]; }
	public int getY(Scene.Orientation o) { return geom[o.ordinal()][1]; }
	public int getWidth(Scene.Orientation o) { return geom[o.ordinal()][2]; }
	public int getHeight(Scene.Orientation o) { return geom[o.ordinal()][3]; }
	public void setX(Scene.Orientation o, int v) { geom[o.ordinal()][0] = v; }
	public void setY(Scene.Orientation o, int v) { geom[o.ordinal()][1] = v; }
	public void setWidth(Scene.Orientation o, int v) { geom[o.ordinal()][2] = v; }
	public void setHeight(Scene.Orientation o, int v) { geom[o.ordinal()][3] = v; }
	/**
	 * These read the row for the current layout mode.
	 */
	public int getX() { return getX(mode); }
	public int getY() { return getY(mode); }
	public int getWidth() { return getWidth(mode); }
	public int getHeight() { return getHeight(mode); }
	public void setLayoutMode(Scene.Orientation o) { mode = o; }
	public void setDensity(float d) { density = d; }

	// The pixel rectangle, kept inside the container.
	public void computeDimensions(int containerW, int containerH) {
		// Size is capped to the container first, then the position is clamped so the whole
		// rectangle fits and never goes below 0. For example, with density 2, x=40, w=30 and a
		// container 100 wide: w becomes 60 and x becomes min(80, 40) = 40.
		int w = Math.min(containerW, (int) (getWidth() * density));
		int h = Math.min(containerH, (int) (getHeight() * density));
		px = new int[] { Math.max(0, Math.min((int) (getX() * density), containerW - w)),
				Math.max(0, Math.min((int) (getY() * density), containerH - h)), w, h };
	}

	// no-op once the view is gone (an animation may end after the scene is destroyed)
	public void applyLayout() {
		if (view == null) return;
		// Fixed pixel width and height from px, so the view does not size itself to its content.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(px[2], px[3]);
		p.leftMargin = px[0];
		p.topMargin = px[1];
		view.setLayoutParams(p);
	}

	public abstract void createView(Context context, String dir, int flags);

	public abstract void refreshView(Context context, TaskManager tm, int flags, Bundle state);

	public void refresh(Context context, Bundle state) {
		// The view must exist: it is used below without a check.
		refreshView(context, TaskManager.getActiveInterface(context), 0, state);
		// Applied after refreshView, so the model's visible flag overrides any visibility
		// refreshView set.
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	// Shows the surface once something of it has been set; until then the view keeps its own look.
	protected void paint(SurfaceEntity s, int shape) {
		GradientDrawable g = s.toDrawable(shape);
		// When toDrawable returns null, the current background stays as it is.
		if (g != null) view.setBackground(g);
	}

	public boolean hasView() { return view != null; }
	public View getView() { return view; }
	public void hideView() {
		if (view != null) view.setVisibility(View.GONE);
	}
	/**
	 * Only drops the reference; the view is not removed from its parent here.
	 */
	public void clearView() { view = null; }
	public void destroy() { clearView(); }

	public boolean isVisible() { return visible; }
	/**
	 * Changes the model only; the view follows on the next refresh.
	 */
	public void setVisible(boolean v) { visible = v; }

	// Shows or hides the view only (the model keeps its visibility), on the view's thread if post.
	public void setDisplayed(boolean post, boolean displayed) {
		// Kept in a local so that a posted runnable still has the view even if clearView runs
		// first.
		View v = view;
		if (v == null) return;
		Runnable r = () -> v.setVisibility(displayed ? View.VISIBLE : View.GONE);
		// post is for callers off the UI thread; without it, the caller must already be on the
		// view's thread.
		if (post) v.post(r);
		else r.run();
	}

	public String getTaskName() { return task; }
	public int getTaskId() { return taskId; }
	public void setTaskId(int id) { taskId = id; }
	public Action[] getActions() { return actions; }

	/**
	 * Null by default; subclasses that have a value override these.
	 */
	public String getValue(Context context) { return null; }
	public String getMaxValue(Context context) { return null; }
	/**
	 * Unscaled geometry of the current mode, as x,y and w,h; e.g. 10,20.
	 */
	public String getPosition() { return getX() + "," + getY(); }
	public String getSize() { return getWidth() + "," + getHeight(); }

	public boolean hasSurface() { return surface != null; }
	public SurfaceEntity getSurface() { return surface; }
	public boolean isShape() { return this instanceof ShapeElement; }
	public boolean isBox() { return type == ElementType.BOX; }
	/**
	 * Casts without a check; call only when isBox is true.
	 */
	public BoxElement getBox() { return (BoxElement) this; }
	public boolean usesWebView() { return type == ElementType.WEB; }
}
