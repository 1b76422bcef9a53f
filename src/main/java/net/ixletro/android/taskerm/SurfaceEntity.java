/*
 * Holds an element's gradient colours and border and turns them into a GradientDrawable of a given
 * shape. Any setter marks the surface as set, so a surface no setter has touched yields no
 * drawable at all.
 */
package net.ixletro.android.taskerm;

import android.graphics.drawable.GradientDrawable;

// An element's background: a top-to-bottom gradient with a border.
public class SurfaceEntity {

	private int start, end, borderWidth, borderColour;
	private boolean set;

	public void setStartColour(String c) { start = ColourUtils.parse(c); set = true; }
	public void setEndColour(String c) { end = ColourUtils.parse(c); set = true; }
	public void setBorderWidth(int w) { borderWidth = w; set = true; }
	public void setBorderColour(String c) { borderColour = ColourUtils.parse(c); set = true; }

	// null while nothing has been set
	GradientDrawable toDrawable(int shape) {
		if (!set) return null;
		// Start and end run top to bottom; any field no setter has given a value stays 0.
		GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { start, end });
		g.setShape(shape);
		g.setStroke(borderWidth, borderColour);
		return g;
	}
}
