package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

// The map element's view: the map exists from Create to Destroy.
public class MyMapView extends FrameLayout {

	public enum LifecycleEvent { Create, Destroy }

	public interface OnReady { void onMapReady(GoogleMap map); }

	private GoogleMap map;
	private final List<OnReady> waiting = new ArrayList<>();

	public MyMapView(Context context) { super(context); }

	public void onLifecycle(LifecycleEvent e, Bundle state) {
		if (e == LifecycleEvent.Destroy) {
			map = null;
			waiting.clear();
		} else {
			if (map == null) map = new GoogleMap();
			for (OnReady r : waiting) r.onMapReady(map);
			waiting.clear();
		}
	}

	// hands over the map now or once it is created
	public void whenReady(OnReady r) {
		if (map != null) r.onMapReady(map);
		else waiting.add(r);
	}
}
