package net.ixletro.android.taskerm;

// Scene events.
public class SceneEvents {

	// The element name that events of the scene itself (not of an element) carry.
	public static String getSceneElementName() {
		return "scene";
	}
}
