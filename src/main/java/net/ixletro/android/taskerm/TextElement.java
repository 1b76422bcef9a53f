/*
 * Holds text, format, colour and size read from the XML, lets callers change them, and applies
 * them to a TextView on refresh after resolving %variables against the state bundle. The surface
 * starts empty and is painted as a rectangle, so it shows only once one of its setters is called.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

// TEXT, and the base of BUTTON and TEXTEDIT: text (%variables resolved when shown), colour and size.
public class TextElement extends Element {

	public enum Format { Plain, Html }

	private String text, colour;
	private int size;
	private Format format = Format.Plain;

	public TextElement(ElementType type, XmlInput in) {
		super(type, in);
		text = in.get("text", "");
		// The colour stays null when absent; refresh then leaves the view's text colour as it is.
		colour = in.get("colour", null);
		size = in.getInt("size", 0);
		surface = new SurfaceEntity();
	}

	public String getText() { return text; }

	public void setText(String t, Format f) {
		text = t;
		format = f;
	}

	public void setTextColour(String c) { colour = c; }

	public void setTextSize(int s) { size = s; }

	@Override
	public String getValue(Context context) { return text; }

	@Override
	public void createView(Context context, String dir, int flags) { view = new TextView(context); }

	@Override
	public void refreshView(Context context, TaskManager tm, int flags, Bundle state) {
		TextView v = (TextView) view;
		// Variables are resolved from the raw text at every refresh, so the model keeps its
		// %names.
		String t = ExtrasUtil.replaceVariables(context, text, state);
		v.setText(format == Format.Html ? Html.fromHtml(t) : t);
		if (ColourUtils.isValid(colour)) v.setTextColor(ColourUtils.parse(colour));
		// A size of 0 or less keeps the view's default text size.
		if (size > 0) v.setTextSize(size);
		paint(surface, GradientDrawable.RECTANGLE);
	}
}
