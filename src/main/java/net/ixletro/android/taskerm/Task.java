package net.ixletro.android.taskerm;

// A named list of actions that ExecuteService runs.
public class Task {

	private final int id;
	private final String name;
	private final Action[] actions;
	private int sceneId = -1;

	public Task(int id, String name, Action... actions) {
		this.id = id;
		this.name = name;
		this.actions = actions;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Action[] getActions() {
		return actions;
	}

	// The event code of the scene element that started the task.
	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}
}
