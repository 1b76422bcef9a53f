/*
 * Number picker element that keeps its value in the element as well as in the view. The XML gives
 * min, max and start value, a user change updates the field through the listener, and each refresh
 * pushes range and value into the picker.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Bundle;
import android.widget.NumberPicker;

public class PickerElement extends Element {

	private final int min, max;
	private int value;

	public PickerElement(XmlInput in) {
		super(ElementType.PICKER, in);
		min = in.getInt("min", 0);
		max = in.getInt("max", 100);
		// Defaults to min; with no attributes the range is 0 to 100, starting at 0.
		value = in.getInt("value", min);
	}

	public int getMin() { return min; }
	public int getMax() { return max; }
	/**
	 * Shown at the next refresh.
	 */
	public void setValue(int v) { value = v; }

	@Override
	public String getValue(Context context) { return String.valueOf(value); }

	@Override
	public String getMaxValue(Context context) { return String.valueOf(max); }

	@Override
	public void createView(Context context, String dir, int flags) {
		NumberPicker p = new NumberPicker(context);
		p.setOnValueChangedListener((v, old, now) -> value = now);
		view = p;
	}

	@Override
	public void refreshView(Context context, TaskManager tm, int flags, Bundle state) {
		NumberPicker p = (NumberPicker) view;
		p.setMinValue(min);
		p.setMaxValue(max);
		p.setValue(value);
	}
}
