package net.ixletro.android.taskerm;

import android.content.Context;
import android.widget.EditText;

public class TextEditElement extends TextElement {

	public TextEditElement(XmlInput in) { super(ElementType.TEXTEDIT, in); }

	// Shown for editing until the next refresh; the model text stays.
	public void setTempText(String t) {
		if (view != null) ((EditText) view).setText(t);
	}

	// what the user has typed
	@Override
	public String getValue(Context context) {
		return view == null ? getText() : ((EditText) view).getText().toString();
	}

	@Override
	public void createView(Context context, String dir, int flags) { view = new EditText(context); }
}
