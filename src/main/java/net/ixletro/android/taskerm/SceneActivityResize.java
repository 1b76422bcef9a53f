package net.ixletro.android.taskerm;

// The activity for scenes marked resizable: its manifest entry lets the window be resized.
public class SceneActivityResize extends SceneActivity {
}
