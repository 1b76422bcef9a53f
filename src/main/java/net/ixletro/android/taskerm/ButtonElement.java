/*
 * A BUTTON element: the TextElement text behaviour on an Android Button, with an image drawn above
 * the text.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

// A button with text and an optional image above it.
public class ButtonElement extends TextElement {

	private ImageSource image;

	public ButtonElement(XmlInput in) {
		super(ElementType.BUTTON, in);
		image = new ImageSource(in.get("image", ""));
	}

	public void setImage(ImageSource i) { image = i; }

	@Override
	public void createView(Context context, String dir, int flags) { view = new Button(context); }

	@Override
	public void refreshView(Context context, TaskManager tm, int flags, Bundle state) {
		// The text is set first. The image then goes in the top compound drawable slot at its
		// intrinsic size, replacing any earlier image.
		super.refreshView(context, tm, flags, state);
		((Button) view).setCompoundDrawablesWithIntrinsicBounds(null, image.getDrawable(context), null, null);
	}
}
