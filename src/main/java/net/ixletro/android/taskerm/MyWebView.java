package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// The web element's view: pages open inside it.
public class MyWebView extends WebView {

	// whether a scene that exists has a web element
	static boolean live;
	private static WebView timers;

	public MyWebView(Context context) {
		super(context);
		setWebViewClient(new WebViewClient());
	}

	// Web timers (global to all web views) run while a web element exists and pause when none is left;
	// decided once the scene change that calls this is done.
	public static void updateState(Context context, String from) {
		if (timers == null) timers = new WebView(context.getApplicationContext());
		new Handler(Looper.getMainLooper()).post(() -> {
			live = SceneManager.isElementTypeInAnyScene(Element.ElementType.WEB);
			if (live) timers.resumeTimers();
			else timers.pauseTimers();
			Logger.debug("MWV", from + ": web elements " + live);
		});
	}
}
