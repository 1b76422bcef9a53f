package net.ixletro.android.taskerm;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// The web element's view: pages open inside it.
public class MyWebView extends WebView {

	// web element models alive
	static int live;
	private static WebView timers;

	public MyWebView(Context context) {
		super(context);
		setWebViewClient(new WebViewClient());
	}

	// Web timers (global to all web views) run while a web element exists and pause when none is left.
	public static void updateState(Context context, String from) {
		if (timers == null) timers = new WebView(context.getApplicationContext());
		if (live > 0) timers.resumeTimers();
		else timers.pauseTimers();
		Logger.debug("MWV", from + ": web elements " + live);
	}
}
