package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

// An image given as a uri, a file path (relative: in the scenes' directory), or blank (no image).
public class ImageSource {

	private final String source;

	public ImageSource(String source) {
		this.source = source == null ? "" : source.trim();
	}

	public boolean isBlank() {
		return source.isEmpty();
	}

	// null when blank or unresolvable (a file that does not exist)
	public Uri getUri(Context context) {
		Uri u = Uri.parse(source);
		String scheme = u.getScheme();
		if (scheme != null && !scheme.equals("file")) return u;
		File f = new File(scheme == null ? source : u.getPath());
		if (!f.isAbsolute()) f = new File(Scene.getDirectory(context), f.getPath());
		return isBlank() || !f.isFile() ? null : Uri.fromFile(f);
	}

	Drawable getDrawable(Context context) {
		Uri u = getUri(context);
		if (u == null) return null;
		try (InputStream in = context.getContentResolver().openInputStream(u)) {
			return Drawable.createFromStream(in, source);
		} catch (Exception e) {
			Logger.warn("IS", "can't load " + source + ": " + e);
			return null;
		}
	}
}
