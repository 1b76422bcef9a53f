package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

// A drop-down of the comma-separated items.
public class SpinnerElement extends Element {

	private final String[] items;
	private int selected;

	public SpinnerElement(XmlInput in) {
		super(ElementType.SPINNER, in);
		items = TextUtils.split(in.get("items", ""), ",");
	}

	// 0-based; false when out of range
	public boolean selectIndex(Context context, int i) {
		if (i < 0 || i >= items.length) return false;
		selected = i;
		return true;
	}

	@Override
	public String getValue(Context context) { return items.length == 0 ? null : items[selected]; }

	@Override
	public void createView(Context context, String dir, int flags) {
		Spinner s = new Spinner(context);
		s.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items));
		view = s;
	}

	@Override
	public void refreshView(Context context, TaskManager tm, int flags, Bundle state) {
		((Spinner) view).setSelection(selected);
	}
}
