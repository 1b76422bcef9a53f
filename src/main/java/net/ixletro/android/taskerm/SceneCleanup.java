package net.ixletro.android.taskerm;

// Run once the last scene is destroyed: no task scene is left, so their names go.
public class SceneCleanup {

	public static void run() {
		TaskScenes.names.clear();
		Logger.debug("SC", "task scene names cleared");
	}
}
