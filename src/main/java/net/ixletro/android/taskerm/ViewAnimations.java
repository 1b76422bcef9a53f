package net.ixletro.android.taskerm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.animation.Transformation;

// Runs a view animation and then calls the listener's onFinished.
public class ViewAnimations {

	// called when the animation has run; override
	public void onFinished() {
	}

	public static void animate(Context context, View v, int animRes, long delay, long dur) {
		animate(context, v, animRes, delay, dur, null);
	}

	// A fade in shows the view.
	public static void animate(Context context, View v, int animRes, long delay, long dur, ViewAnimations listener) {
		if (animRes == R.anim.fadein) v.setVisibility(View.VISIBLE);
		run(v, AnimationUtils.loadAnimation(context, animRes), delay, dur, listener);
	}

	public static void translate(Context context, View v, int dx, int dy, long delay, long dur, ViewAnimations listener) {
		run(v, new TranslateAnimation(0, dx, 0, dy), delay, dur, listener);
	}

	// from the current layout size to w x h
	public static void resize(Context context, View v, int w, int h, long delay, long dur, ViewAnimations listener) {
		ViewGroup.LayoutParams p = v.getLayoutParams();
		int w0 = p.width, h0 = p.height;
		run(v, new Animation() {
			@Override
			protected void applyTransformation(float t, Transformation tr) {
				p.width = w0 + (int) ((w - w0) * t);
				p.height = h0 + (int) ((h - h0) * t);
				v.requestLayout();
			}
		}, delay, dur, listener);
	}

	// The listener is called once delay and duration have passed.
	private static void run(View v, Animation a, long delay, long dur, ViewAnimations listener) {
		a.setStartOffset(delay);
		a.setDuration(dur);
		v.startAnimation(a);
		if (listener != null) v.postDelayed(listener::onFinished, delay + dur);
	}
}
