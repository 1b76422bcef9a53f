package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

public class ThemeUtils {

	// The drawable that the app theme gives the attribute (services and the application lack the theme).
	public static Drawable getDrawable(Context context, int attr) {
		TypedArray a = new ContextThemeWrapper(context, context.getApplicationInfo().theme).obtainStyledAttributes(new int[] { attr });
		Drawable d = a.getDrawable(0);
		a.recycle();
		return d;
	}
}
