/*
 * Keeps the slider value as an absolute number from min to max, while the SeekBar works on an
 * offset from zero. createView wires user drags back into the value, and refreshView pushes the
 * range, the position and the thumb image onto the bar, so createView must run first.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.SeekBar;

// A slider from min to max; its image replaces the thumb.
public class SliderElement extends Element {

	private final int min, max;
	private int value;
	private ImageSource image;
	private Drawable thumb;

	public SliderElement(XmlInput in) {
		super(ElementType.SLIDER, in);
		min = in.getInt("min", 0);
		max = in.getInt("max", 100);
		// With no value attribute the slider starts at min.
		value = in.getInt("value", min);
		image = new ImageSource(in.get("image", ""));
	}

	public int getMin() { return min; }
	public int getMax() { return max; }
	public void setValue(int v) { value = v; }
	public void setImage(ImageSource i) { image = i; }

	@Override
	public String getValue(Context context) { return String.valueOf(value); }

	@Override
	public String getMaxValue(Context context) { return String.valueOf(max); }

	@Override
	public void createView(Context context, String dir, int flags) {
		SeekBar s = new SeekBar(context);
		// The bar's own thumb is kept so that a refresh can restore it whenever the image yields
		// no drawable.
		thumb = s.getThumb();
		s.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Only user drags update the model, so progress set by refresh is not written back;
			// e.g. min 10 and progress 5 give value 15.
			@Override public void onProgressChanged(SeekBar b, int p, boolean user) { if (user) value = min + p; }
			@Override public void onStartTrackingTouch(SeekBar b) {}
			@Override public void onStopTrackingTouch(SeekBar b) {}
		});
		view = s;
	}

	@Override
	public void refreshView(Context context, TaskManager tm, int flags, Bundle state) {
		SeekBar s = (SeekBar) view;
		Drawable d = image.getDrawable(context);
		s.setThumb(d == null ? thumb : d);
		// The bar runs from 0 to max - min; e.g. min 10, max 50 and value 30 give a bar max of 40
		// and progress 20.
		s.setMax(max - min);
		s.setProgress(value - min);
	}
}
