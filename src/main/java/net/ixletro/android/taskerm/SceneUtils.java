package net.ixletro.android.taskerm;

public class SceneUtils {

	// Whether the registered scene of that name says resizable="true".
	public static boolean isResizable(String name) {
		Scene scene = SceneManager.getScene(name);
		return scene != null && scene.isResizable();
	}
}
