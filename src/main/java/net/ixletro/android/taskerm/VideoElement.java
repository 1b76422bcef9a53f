package net.ixletro.android.taskerm;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

// A video from its url; controls set the model and a refresh applies it to the player.
public class VideoElement extends Element {

	// scene changes told by Scene.notifyVideos
	public static final int HIDE = 0, ROTATE = 1;

	public enum Control { Play, Pause, Stop, SeekTo, SetUrl }

	private String url, shown;
	private boolean playing;
	private int seek = -1;

	public VideoElement(XmlInput in) {
		super(ElementType.VIDEO, in);
		url = in.get("url", "");
	}

	public boolean control(Control c, String arg) {
		switch (c) {
			case Play: playing = true; break;
			case Pause: playing = false; break;
			case Stop: playing = false; seek = 0; break;
			case SeekTo:
				try {
					seek = Integer.parseInt(arg.trim());
				} catch (NumberFormatException e) {
					return false;
				}
				return seek >= 0;
			default:
				if (arg == null || arg.isEmpty()) return false;
				url = arg;
		}
		return true;
	}

	// The position is kept for the next view (rotation); hiding also pauses.
	public void onSceneChange(int what) {
		if (view == null) return;
		VideoView v = (VideoView) view;
		seek = v.getCurrentPosition();
		if (what == HIDE) {
			playing = false;
			v.pause();
		}
	}

	@Override
	public void createView(Context context, String dir, int flags) {
		view = new VideoView(context);
		shown = null;
	}

	@Override
	public void refreshView(Context context, TaskManager tm, int flags, Bundle state) {
		VideoView v = (VideoView) view;
		String u = ExtrasUtil.replaceVariables(context, url, state);
		if (!u.equals(shown)) v.setVideoURI(Uri.parse(shown = u));
		if (seek >= 0) v.seekTo(seek);
		seek = -1;
		if (playing) v.start();
		else v.pause();
	}
}
