package net.ixletro.android.taskerm;

import android.accessibilityservice.AccessibilityService;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

// Lends its window manager to side bar overlays while the user has it enabled.
public class MyAccessibilityService extends AccessibilityService {

	private static MyAccessibilityService running;

	public static WindowManager getWindowManager() {
		MyAccessibilityService s = running;
		return s == null ? null : (WindowManager) s.getSystemService(WINDOW_SERVICE);
	}

	@Override
	protected void onServiceConnected() {
		running = this;
	}

	@Override
	public void onDestroy() {
		running = null;
		super.onDestroy();
	}

	// Only the window manager is wanted: events are not used.
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
	}

	@Override
	public void onInterrupt() {
	}
}
