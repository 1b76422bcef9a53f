package com.google.android.gms.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the Google Maps library's map, which is not served here: only what MapElement calls.
// It keeps the markers put on it and the camera, zoom and map type that the map controls set.
public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2, MAP_TYPE_TERRAIN = 3, MAP_TYPE_HYBRID = 4;

	public class Marker {
		public final double lat, lng;
		public final String title;
		public final Drawable icon;

		Marker(double lat, double lng, String title, Drawable icon) {
			this.lat = lat;
			this.lng = lng;
			this.title = title;
			this.icon = icon;
		}

		public void remove() { markers.remove(this); }
	}

	// public: what the map holds, for a test to see
	public final List<Marker> markers = new ArrayList<>();
	public double lat, lng;
	public float zoom;
	public int mapType = MAP_TYPE_NORMAL;

	public Marker addMarker(double lat, double lng, String title, Drawable icon) {
		Marker m = new Marker(lat, lng, title, icon);
		markers.add(m);
		return m;
	}

	public void moveCamera(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public void setZoom(float zoom) { this.zoom = zoom; }

	public void setMapType(int type) { mapType = type; }
}
