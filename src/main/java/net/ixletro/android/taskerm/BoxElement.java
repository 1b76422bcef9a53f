package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

// BOX: an element that shows the elements of its inner scene (its single <Scene> child) in its own area.
public class BoxElement extends Element {

	private Scene scene;

	public BoxElement(XmlInput in) {
		super(ElementType.BOX, in);
		for (XmlInput c : in.getChildren())
			if (c.getTag().equals("Scene"))
				scene = Scene.fromXml(c);
	}

	public Scene getScene() { return scene; }

	@Override
	public void setLayoutMode(Scene.Orientation o) {
		super.setLayoutMode(o);
		scene.orientation = o;
	}

	@Override
	public void setDensity(float d) {
		super.setDensity(d);
		scene.density = d;
	}

	// Lays the inner scene out again in the box's size.
	public void relayout() {
		scene.setContainerSize(Math.round(getWidth() * scene.density), Math.round(getHeight() * scene.density));
		scene.prepareLayout();
		for (Element e : scene.elements)
			if (e.hasView()) e.applyLayout();
	}

	@Override
	public void destroy() {
		scene.releaseResources();
		super.destroy();
	}

	@Override
	public void createView(Context context, String dir, int flags) {
		scene.setSceneView(new FrameLayout(context));
		scene.createElementViews(context, flags);
		scene.attachViews();
		view = scene.getSceneView();
		relayout();
	}

	@Override
	public void refreshView(Context context, TaskManager tm, int flags, Bundle state) {
		view.setBackgroundColor(scene.getBackgroundColour(context));
		for (Element e : scene.elements)
			if (e.hasView()) e.refresh(context, state);
	}
}
