/*
 * Keeps an on/off value as a number, builds a CheckBox, Switch or ToggleButton by type, and keeps
 * the two in step both ways: user changes write 0 or 1 through the listener, and refresh sets the
 * button from the value.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.ToggleButton;

// CHECKBOX, SWITCH or TOGGLE: value 0 (off) or 1 (on).
public class ToggleElement extends Element {

	private int value;

	public ToggleElement(ElementType type, XmlInput in) {
		super(type, in);
		// Any number is stored as given; only exactly 1 shows as checked.
		value = in.getInt("value", 0);
	}

	public static boolean isValidValue(int v) { return v == 0 || v == 1; }

	public void setValue(int v) { value = v; }

	@Override
	public String getValue(Context context) { return String.valueOf(value); }

	@Override
	public void createView(Context context, String dir, int flags) {
		// Any type other than CHECKBOX or SWITCH gets a ToggleButton.
		CompoundButton b = getType() == ElementType.CHECKBOX ? new CheckBox(context) :
				getType() == ElementType.SWITCH ? new Switch(context) : new ToggleButton(context);
		b.setOnCheckedChangeListener((v, on) -> value = on ? 1 : 0);
		view = b;
	}

	@Override
	public void refreshView(Context context, TaskManager tm, int flags, Bundle state) {
		((CompoundButton) view).setChecked(value == 1);
	}
}
