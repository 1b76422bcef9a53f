/*
 * Keeps a model of the map (markers, centre, zoom and map type) that can change while no map is
 * attached, and copies it onto the map once the view hands one over. createView makes the map view
 * and asks it for the map; setMap then drops stale marker handles and calls show, which places
 * each marker not yet placed and applies camera, zoom and type. control and addMarker check their
 * input first; control then calls show, while addMarker only records the spot until the next show,
 * such as a refresh.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// A map with markers at "lat,lng" coordinates; the model is put on the map once it is handed over.
public class MapElement extends Element {

	public enum Control { MoveTo, Zoom, MapType }

	/**
	 * A name's index here is added to MAP_TYPE_NORMAL in control, so the order is part of the
	 * mapping: "terrain" at index 2 gives MAP_TYPE_NORMAL + 2.
	 */
	private static final List<String> TYPES = Arrays.asList("normal", "satellite", "terrain", "hybrid");

	/**
	 * One marker in the model; marker is its handle on the current map, null until show places it.
	 */
	private static class Spot {
		final String coord, label;
		final double[] at;
		final Drawable icon;
		GoogleMap.Marker marker;

		Spot(String coord, String label, double[] at, Drawable icon) {
			this.coord = coord;
			this.label = label;
			this.at = at;
			this.icon = icon;
		}

		/**
		 * A null argument matches anything, so is(null, null) matches every spot, which
		 * removeAllMarkers relies on.
		 */
		boolean is(String c, String l) {
			return (c == null || c.equals(coord)) && (l == null || l.equals(label));
		}
	}

	private final List<Spot> spots = new ArrayList<>();
	private GoogleMap map;
	private double[] centre;
	private float zoom = 10;
	private int mapType = GoogleMap.MAP_TYPE_NORMAL;

	public MapElement(XmlInput in) { super(ElementType.MAP, in); }

	/**
	 * Null or unparsable text gives NaN, which fails every range check the callers make, so it is
	 * rejected.
	 */
	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	// "lat,lng" in range, else null
	private static double[] parse(String coord) {
		// Exactly two comma-separated numbers in range: "12.5, -3" gives {12.5, -3}, while "1,2,3"
		// and "91,0" give null.
		String[] p = coord == null ? new String[0] : coord.split(",");
		if (p.length != 2) return null;
		double lat = number(p[0]), lng = number(p[1]);
		return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] { lat, lng } : null;
	}

	// MoveTo "lat,lng", Zoom 1..21, MapType normal/satellite/terrain/hybrid; the value says whether it was done
	public Map.Entry<String, Boolean> control(Control c, String args) {
		// The error text doubles as the result's key; success gives "ok" with true, and a zoom of
		// "30" gives "bad zoom" with false.
		String error = null;
		if (c == Control.MoveTo) {
			double[] p = parse(args);
			if (p == null) error = "bad coordinate";
			else centre = p;
		} else if (c == Control.Zoom) {
			double z = number(args);
			// "15" sets 15; "0.5" or "abc" is rejected.
			if (z >= 1 && z <= 21) zoom = (float) z;
			else error = "bad zoom";
		} else {
			// Lower-cased, so "Satellite" is accepted; a null argument becomes "null", which is
			// not in the list.
			int t = TYPES.indexOf(String.valueOf(args).toLowerCase());
			if (t < 0) error = "bad map type";
			else mapType = GoogleMap.MAP_TYPE_NORMAL + t;
		}
		// Only an accepted change is shown; with no map yet, show returns at once and the values
		// are applied by setMap.
		if (error == null) show();
		else Logger.warn("ME", error + ": " + args);
		return new SimpleImmutableEntry<>(error == null ? "ok" : error, error == null);
	}

	public boolean addMarker(String coord, String label, int labelSize, String labelColour,
			int spotSize, String spotColour, Drawable icon, boolean newFormat) {
		double[] at = parse(coord);
		if (at == null) {
			Logger.warn("ME", "bad coordinate: " + coord);
			return false;
		}
		// One marker per coordinate text: an existing spot with the same text is replaced. The
		// match is on the string, so "1,2" and "1.0,2.0" are two markers.
		removeMarkerAt(coord);
		// The new spot has no map marker yet; it appears at the next show.
		spots.add(new Spot(coord, label, at, icon(icon, label, labelSize, labelColour, spotSize, spotColour)));
		return true;
	}

	// The marker's icon: the drawable at the spot size, tinted with the spot colour, above the label in
	// its size and colour; an empty colour keeps the drawable's own colours and black text.
	private static Drawable icon(Drawable d, String label, int labelSize, String labelColour, int spotSize, String spotColour) {
		// Width is the larger of the spot size and the text width, and height is the spot plus one
		// text line when there is a label. With spot 40 and text 60 px wide, the bitmap is 60 wide
		// and the drawable spans 10 to 50.
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(labelSize);
		p.setTextAlign(Paint.Align.CENTER);
		p.setColor(ColourUtils.isValid(labelColour) ? ColourUtils.parse(labelColour) : Color.BLACK);
		String text = label == null ? "" : label;
		int w = Math.max(spotSize, (int) Math.ceil(p.measureText(text)));
		int h = spotSize + (text.isEmpty() ? 0 : (int) Math.ceil(p.descent() - p.ascent()));
		// At least 1 x 1, since a bitmap of zero width or height can't be created.
		Bitmap b = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// Mutating first keeps the colour filter from reaching other drawables that share this
		// one's state.
		d = d.mutate();
		d.setBounds((w - spotSize) / 2, 0, (w + spotSize) / 2, spotSize);
		// SRC_IN paints the colour only where the drawable has pixels, so the shape stays.
		if (ColourUtils.isValid(spotColour)) d.setColorFilter(new PorterDuffColorFilter(ColourUtils.parse(spotColour), PorterDuff.Mode.SRC_IN));
		d.draw(c);
		// ascent is negative, so this baseline puts the top of the text just below the spot.
		c.drawText(text, w / 2f, spotSize - p.ascent(), p);
		return new BitmapDrawable(null, b);
	}

	private boolean has(String coord, String label) {
		for (Spot s : spots)
			if (s.is(coord, label)) return true;
		return false;
	}

	private void remove(String coord, String label) {
		// The iterator's remove lets spots be dropped during the loop; a placed marker is first
		// taken off the map.
		for (Iterator<Spot> i = spots.iterator(); i.hasNext(); ) {
			Spot s = i.next();
			if (s.is(coord, label)) {
				if (s.marker != null) s.marker.remove();
				i.remove();
			}
		}
	}

	public boolean hasMarkerAt(String coord) { return has(coord, null); }
	public void removeMarkerAt(String coord) { remove(coord, null); }
	public boolean hasMarkerLabelled(String label) { return has(null, label); }
	public void removeMarkerLabelled(String label) { remove(null, label); }
	public void removeAllMarkers() { remove(null, null); }

	public MyMapView getMapView() { return (MyMapView) view; }

	public void setMap(GoogleMap m) {
		// A different map, or none, makes the old handles useless, so show will place every spot
		// again; the same map keeps them, so markers aren't added twice.
		if (m != map)
			for (Spot s : spots) s.marker = null;
		map = m;
		show();
	}

	// puts the model on the map, if there is one
	private void show() {
		if (map == null) return;
		for (Spot s : spots)
			if (s.marker == null) s.marker = map.addMarker(s.at[0], s.at[1], s.label, s.icon);
		// With no centre set, the camera is left where it is.
		if (centre != null) map.moveCamera(centre[0], centre[1]);
		map.setZoom(zoom);
		map.setMapType(mapType);
	}

	@Override
	public void createView(Context context, String dir, int flags) {
		MyMapView v = new MyMapView(context);
		// Create makes the map at once, so whenReady calls setMap during this call.
		v.onLifecycle(MyMapView.LifecycleEvent.Create, null);
		v.whenReady(this::setMap);
		view = v;
	}

	@Override
	public void refreshView(Context context, TaskManager tm, int flags, Bundle state) { show(); }
}
