package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

// A drop-down of the comma-separated items.
public class SpinnerElement extends Element {

	private final String[] items;
	private int selected;
	private Runnable onPick;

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

	// run when the user picks another item
	public void setOnPick(Runnable r) { onPick = r; }

	@Override
	public String getValue(Context context) { return items.length == 0 ? null : items[selected]; }

	@Override
	public void createView(Context context, String dir, int flags) {
		Spinner s = new Spinner(context);
		s.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items));
		// the selection that refresh sets is the value already; another is the user's pick
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> p, View v, int i, long id) {
				if (i == selected) return;
				selected = i;
				if (onPick != null) onPick.run();
			}
			@Override public void onNothingSelected(AdapterView<?> p) {}
		});
		view = s;
	}

	@Override
	public void refreshView(Context context, TaskManager tm, int flags, Bundle state) {
		((Spinner) view).setSelection(selected);
	}
}
