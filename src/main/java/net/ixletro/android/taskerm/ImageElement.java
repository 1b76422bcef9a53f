/*
 * Shows one image: the constructor reads the image source from the XML, createView makes an empty
 * ImageView, and each refresh loads the drawable anew from the source, so setImage shows on the
 * next refresh.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

public class ImageElement extends Element {

	private ImageSource image;

	public ImageElement(XmlInput in) {
		super(ElementType.IMAGE, in);
		image = new ImageSource(in.get("image", ""));
	}

	public void setImage(ImageSource i) { image = i; }

	@Override
	public void createView(Context context, String dir, int flags) { view = new ImageView(context); }

	@Override
	public void refreshView(Context context, TaskManager tm, int flags, Bundle state) {
		((ImageView) view).setImageDrawable(image.getDrawable(context));
	}
}
