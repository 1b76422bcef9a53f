package net.ixletro.android.taskerm;

import java.util.ArrayList;
import java.util.List;

// One step of a task: an action code and its string arguments (which may hold %variables).
public class Action {

	// The scene lifecycle codes that ExecuteService runs.
	public static final int CREATE_SCENE = 46;      // scene XML
	public static final int SHOW_SCENE = 47;        // scene name, overlay type, h offset, v offset
	public static final int HIDE_SCENE = 48;        // scene name
	public static final int DESTROY_SCENE = 49;     // scene name
	public static final int CREATE_ELEMENT = 50;    // scene name, element XML

	private final int code;
	private final String[] args;

	public Action(int code, String... args) {
		this.code = code;
		this.args = args;
	}

	// <Action code="48" a0="demo"/>, as attached to an element.
	public static Action fromXml(XmlInput in) {
		List<String> args = new ArrayList<>();
		while (in.has("a" + args.size()))
			args.add(in.get("a" + args.size(), ""));
		return new Action(in.getInt("code", -1), args.toArray(new String[0]));
	}

	public int getCode() {
		return code;
	}

	public String getArg(int no) {
		return no < args.length ? args[no] : "";
	}
}
