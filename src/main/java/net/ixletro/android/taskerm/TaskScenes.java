package net.ixletro.android.taskerm;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// The names of the scenes that tasks created.
public class TaskScenes {

	static final Set<String> names = Collections.synchronizedSet(new HashSet<>());

	public static boolean isTaskScene(String name) {
		return names.contains(name);
	}

	public static void add(String name) {
		names.add(name);
	}
}
