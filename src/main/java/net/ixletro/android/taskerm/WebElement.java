/*
 * Shows a WebView whose url is resolved at refresh and loaded only when it differs from the url
 * shown last. control either replaces the url or navigates the live view, and destroy tears down
 * the WebView before the base cleanup.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

// A web page, from its url (%variables resolved).
public class WebElement extends Element {

	public enum Control { LoadUrl, Back, Forward, Reload }

	private String url, shown;

	public WebElement(XmlInput in) {
		super(ElementType.WEB, in);
		url = in.get("url", "");
	}

	// LoadUrl takes effect at the next refresh; the others act on the view.
	public boolean control(Control c, String value) {
		WebView w = (WebView) view;
		if (c == Control.LoadUrl) {
			if (TextUtils.isEmpty(value)) return false;
			url = value;
			return true;
		}
		// Navigation needs a view, so Back, Forward and Reload all fail before createView has run.
		if (w == null) return false;
		if (c == Control.Back) {
			if (!w.canGoBack()) return false;
			w.goBack();
		} else if (c == Control.Forward) {
			if (!w.canGoForward()) return false;
			w.goForward();
		} else
			w.reload();
		return true;
	}

	@Override
	public String getValue(Context context) { return url; }

	@Override
	public void createView(Context context, String dir, int flags) {
		view = new MyWebView(context);
		// Clearing shown makes the next refresh load the url into the new view even when it is
		// unchanged.
		shown = null;
	}

	@Override
	public void refreshView(Context context, TaskManager tm, int flags, Bundle state) {
		String u = ExtrasUtil.replaceVariables(context, url, state);
		if (!u.equals(shown)) ((WebView) view).loadUrl(shown = u);
	}

	@Override
	public void destroy() {
		if (view != null) ((WebView) view).destroy();
		super.destroy();
	}
}
