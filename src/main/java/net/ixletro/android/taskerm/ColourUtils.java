/*
 * Checks hex colour strings and parses them into colour ints.
 */
package net.ixletro.android.taskerm;

import android.graphics.Color;

public class ColourUtils {

	// #RGB, #RRGGBB or #AARRGGBB
	public static boolean isValid(String c) {
		return c != null && c.matches("#(\\p{XDigit}{3}|\\p{XDigit}{6}|\\p{XDigit}{8})");
	}

	static int parse(String c) {
		// The three-digit form is expanded digit by digit before parsing, e.g. #1af becomes
		// #11aaff; other forms pass through unchanged.
		return Color.parseColor(c.replaceAll("^#(.)(.)(.)$", "#$1$1$2$2$3$3"));
	}
}
