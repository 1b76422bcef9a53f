package net.ixletro.android.taskerm;

// Placing elements in a scene.
public class SceneEdit {

	// Puts the element at x, y (-1 keeps its own coordinate) in each orientation, kept inside the scene.
	public static void placeElement(Scene scene, Element element, int x, int y) {
		for (Scene.Orientation o : Scene.Orientation.values()) {
			int[] s = scene.size[o.ordinal()];
			element.setX(o, clamp(x == -1 ? element.getX(o) : x, s[0] - element.getWidth(o)));
			element.setY(o, clamp(y == -1 ? element.getY(o) : y, s[1] - element.getHeight(o)));
		}
	}

	private static int clamp(int v, int max) {
		return Math.max(0, Math.min(v, max));
	}
}
