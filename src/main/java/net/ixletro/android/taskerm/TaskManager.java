/*
 * Keeps one task table per slot, Active or Passive, in a static EnumMap, and looks tasks up by id
 * or by name. Each slot's manager is made on first request, and every method that reads or writes
 * the slot map or a task map is synchronized, so threads can share them.
 */
package net.ixletro.android.taskerm;

import android.content.Context;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

// The tasks of one slot by id; one manager per slot, made when first asked for.
public class TaskManager {

	public enum SlotType { Active, Passive }

	private static final Map<SlotType, TaskManager> slots = new EnumMap<>(SlotType.class);

	private final Map<Integer, Task> tasks = new HashMap<>();

	private static synchronized TaskManager get(SlotType slot) {
		TaskManager tm = slots.get(slot);
		// Only the first request for a slot makes its manager, and later requests get the same
		// one; isLoaded turns true only after such a request.
		if (tm == null)
			slots.put(slot, tm = new TaskManager());
		return tm;
	}

	public static TaskManager getActive(Context context) {
		return get(SlotType.Active);
	}

	public static TaskManager getPassive(Context context) {
		return get(SlotType.Passive);
	}

	public static synchronized boolean isLoaded(SlotType slot) {
		return slots.containsKey(slot);
	}

	public static TaskManager getInterface(Context context) {
		return getPassive(context);
	}

	public static TaskManager getActiveInterface(Context context) {
		return getActive(context);
	}

	public synchronized boolean hasTask(int id) {
		return tasks.containsKey(id);
	}

	public synchronized Task getTaskById(int id) {
		return tasks.get(id);
	}

	public synchronized void addTask(Task task) {
		// A task whose id is already present replaces the old one.
		tasks.put(task.getId(), task);
	}

	public synchronized Task getTaskByName(String name) {
		// A linear scan over the map; when two tasks share a name, HashMap order decides which is
		// found, and that order is not fixed.
		for (Task task : tasks.values())
			if (name.equals(task.getName()))
				return task;
		return null;
	}
}
