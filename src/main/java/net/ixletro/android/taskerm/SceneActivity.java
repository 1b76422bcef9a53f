package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

// Shows an activity scene and follows the package's scene broadcasts for it until it is hidden.
public class SceneActivity extends Activity {

	private static final String P = "net.ixletro.android.tasker.";

	private String name;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!name.equals(intent.getStringExtra("sn")))
				return;
			switch (intent.getAction()) {
				case P + "HS":
					finish();
					// The broadcast's exit animation (an ordinal) wins over the one the scene was shown with.
					int anim = intent.getIntExtra("exit_anim", getIntent().getIntExtra("exit", 0));
					boolean fade = Scene.ExitAnimation.values()[anim] == Scene.ExitAnimation.Fade;
					overridePendingTransition(fade ? R.anim.fadein : 0, fade ? R.anim.fadeout : 0);
					break;
				case P + "CE":
					SceneManager.createElementFromIntent(SceneActivity.this, name, intent);
					break;
				case P + "DE":
					SceneManager.destroyElementFromIntent(SceneActivity.this, name, intent);
					break;
				case P + "SS":
					show();
					break;
			}
		}
	};

	public static void putExtras(Bundle b, Scene.OverlayType t, String name, int h, int v,
			Scene.ExitAnimation exit, boolean dismissOnSceneLoss, int taskId) {
		b.putString("t", t.toString());
		b.putString("sn", name);
		b.putInt("ho", h);
		b.putInt("vo", v);
		b.putInt("exit", exit.ordinal());
		b.putBoolean("dos", dismissOnSceneLoss);
		b.putInt("stid", taskId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name = getIntent().getStringExtra("sn");
		setFinishOnTouchOutside(getIntent().getBooleanExtra("dos", false));
		IntentFilter filter = new IntentFilter();
		for (String a : new String[] { "HS", "CE", "DE", "SS" })
			filter.addAction(P + a);
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
		show();
	}

	// Fits the scene to the display, makes its view the content and places the window at the offsets.
	private void show() {
		Scene scene = SceneManager.getScene(name);
		if (scene == null) {
			Logger.warn("SA", "no scene " + name);
			finish();
			return;
		}
		Intent in = getIntent();
		scene.setOverlayType(Scene.OverlayType.valueOf(in.getStringExtra("t")));
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		SceneManager.initShowScene(this, scene, size.x, size.y, false, "SceneActivity");
		setContentView(scene.getSceneView());
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = scene.getWidth();
		lp.height = scene.getHeight();
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.x = SceneManager.computeOffset(size.x, scene.getWidth(), in.getIntExtra("ho", 100), false);
		lp.y = SceneManager.computeOffset(size.y, scene.getHeight(), in.getIntExtra("vo", 100), false);
		getWindow().setAttributes(lp);
		SceneManager.registerSceneListener(this, scene);
		SceneManager.registerSceneContext(name, this);
		scene.setVisible(true);
		scene.setActive(true);
	}

	// Declared in the manifest: a rotation or resize refits the scene instead of recreating
	// the activity, which would remove the scene.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		show();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		SceneManager.removeScene(this, name);
		// Frees the scene view, so a kept scene can be shown again in another activity.
		((ViewGroup) findViewById(android.R.id.content)).removeAllViews();
		super.onDestroy();
	}
}
