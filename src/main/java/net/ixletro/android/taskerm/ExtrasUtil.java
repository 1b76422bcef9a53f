package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Bundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Variables (Bundle entries "%name" -> String value): replace, set, clear, collect; and the caller id.
public class ExtrasUtil {

	private static final Pattern VAR = Pattern.compile("%\\w+");

	// %name with a value in vars becomes the value; other text stays as it is.
	public static String replaceVariables(Context context, String text, Bundle vars) {
		if (vars == null)
			return text;
		Matcher m = VAR.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v = vars.getString(m.group());
			m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? m.group() : v));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static void setVariable(Context context, String name, String value, boolean local, Bundle extras, String from) {
		Logger.debug("EU", from + ": " + name + "=" + value);
		extras.putString(name, value);
	}

	public static void clearVariable(Context context, String name, boolean pattern, boolean local, Bundle extras) {
		extras.remove(name);
	}

	public static Bundle getVariables(Bundle extras) {
		Bundle vars = new Bundle();
		for (String k : extras.keySet())
			if (k.startsWith("%"))
				vars.putString(k, extras.getString(k));
		return vars;
	}

	public static void setCallerId(String id, Bundle extras) {
		extras.putString("caller", id);
	}
}
