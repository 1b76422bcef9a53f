package net.ixletro.android.taskerm;

// A variable name (%name) and its value, as handed to a scene event.
public class VarPair {

	public String name;
	public String value;

	public VarPair(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
