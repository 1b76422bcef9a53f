/*
 * Shows the comma-separated items from the XML as a scrolling list of one-line rows. The items are
 * fixed when the element is built, createView hands them to an adapter, and each refresh only
 * repaints the surface as a rectangle.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

// A list of the comma-separated items.
public class ListElement extends Element {

	private final String[] items;

	public ListElement(XmlInput in) {
		super(ElementType.LIST, in);
		// Empty text gives no items; "a,b" gives two rows.
		items = TextUtils.split(in.get("items", ""), ",");
		surface = new SurfaceEntity();
	}

	// back to the first item
	public void reset() {
		// Before createView there is no view, and nothing happens.
		if (view != null) ((ListView) view).setSelection(0);
	}

	@Override
	public void createView(Context context, String dir, int flags) {
		ListView l = new ListView(context);
		l.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
		view = l;
	}

	@Override
	public void refreshView(Context context, TaskManager tm, int flags, Bundle state) {
		paint(surface, GradientDrawable.RECTANGLE);
	}
}
