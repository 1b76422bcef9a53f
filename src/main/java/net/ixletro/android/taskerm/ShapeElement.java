/*
 * Builds a plain view for a RECT or OVAL element and, on each refresh, paints it with the
 * element's own surface, picking the drawable shape from the element type.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

// RECT or OVAL, filled with its surface (colour sets both gradient ends).
public class ShapeElement extends Element {

	private final SurfaceEntity shape = new SurfaceEntity();

	public ShapeElement(ElementType type, XmlInput in) {
		super(type, in);
		// An absent or invalid colour leaves the surface untouched, so its toDrawable yields null.
		if (ColourUtils.isValid(in.get("colour", null))) {
			shape.setStartColour(in.get("colour", ""));
			shape.setEndColour(in.get("colour", ""));
		}
	}

	public SurfaceEntity getShapeSurface() { return shape; }

	@Override
	public void createView(Context context, String dir, int flags) { view = new View(context); }

	@Override
	public void refreshView(Context context, TaskManager tm, int flags, Bundle state) {
		// Any type other than OVAL falls back to a rectangle.
		paint(shape, getType() == ElementType.OVAL ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
	}
}
