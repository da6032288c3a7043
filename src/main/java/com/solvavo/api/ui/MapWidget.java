package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Scanner;

import app.segment.CommonUtil;
import app.segment.MapUtils;

/**
 * The map widget, new kony.ui.Map(props); its methods are MapLib's. The map itself is Google Maps, a
 * service of the device that is not part of this runtime: the view is a plain stand-in (an empty
 * FrameLayout), and the widget keeps what the calls set: the camera (centre and zoom, on the Web
 * Mercator map of 256 dp tiles), the bounds the camera's centre is kept in, pins, polylines,
 * polygons, circles (by their id; a pin without id by "lat,lon"), the pin whose callout shows,
 * and the style. Locations are {lat, lon}; bounds are {northeast, southwest} locations.
 */
public final class MapWidget extends LuaWidget {
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.Map", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new MapWidget(props);
		}
	};

	/** Zoom of navigateToLocation's zoom flag: streets. */
	static final double LOCATION_ZOOM = 15;
	private static final double MAX_ZOOM = 21;

	public final LinkedHashMap<String, LuaTable> pins = new LinkedHashMap<String, LuaTable>();
	public final LinkedHashMap<String, LuaTable> polylines = new LinkedHashMap<String, LuaTable>();
	public final LinkedHashMap<String, LuaTable> polygons = new LinkedHashMap<String, LuaTable>();
	public final LinkedHashMap<String, LuaTable> circles = new LinkedHashMap<String, LuaTable>();
	/** The pin whose callout is shown; null when none is. */
	public LuaTable callout;
	/** The map style's JSON text; null for the default style. */
	public String style;
	private double centerLat;
	private double centerLon;
	private double zoom;
	private LuaTable cameraBounds;
	private FrameLayout view;

	public MapWidget(LuaTable props) {
		super(props, null);
	}

	@Override
	public View getWidget() {
		if (view == null) {
			view = new FrameLayout(KonyMain.getActivityContext());
			widgetState = KONY_WIDGET_RESTORE;
			setFlexLayoutParams();
		}
		return view;
	}

	public void navigateTo(int zoom, boolean animate) {
		this.zoom = Math.max(0, Math.min(MAX_ZOOM, zoom));
	}

	/** Centres the camera on the location; zoom also zooms in to streets. */
	public void navigateToLocation(LuaTable location, boolean animate, boolean zoom) {
		double[] latLon = MapUtils.toLatLon(location, "navigateToLocation");
		moveCamera(latLon[0], latLon[1]);
		if (zoom) {
			this.zoom = LOCATION_ZOOM;
		}
	}

	public void addPolyline(LuaTable polyline, boolean replace) {
		polylines.put(key(polyline), polyline);
	}

	public void removePolyline(String id) {
		polylines.remove(id);
	}

	public void addPolygon(LuaTable polygon, boolean replace) {
		polygons.put(key(polygon), polygon);
	}

	public void removePolygon(String id) {
		polygons.remove(id);
	}

	public void addCircle(LuaTable circle, boolean replace) {
		circles.put(key(circle), circle);
	}

	public void removeCircle(String id) {
		circles.remove(id);
	}

	public void addPin(LuaTable pin) {
		pins.put(key(pin), pin);
	}

	public void addPins(LuaTable list) {
		for (Object pin : list.list) {
			addPin((LuaTable) pin);
		}
	}

	public void removePin(LuaTable pin) {
		pins.remove(key(pin));
		if (callout != null && key(callout).equals(key(pin))) {
			callout = null;
		}
	}

	/** Replaces the pin of the same id (or place); a pin not on the map stays off it. */
	public void updatePin(LuaTable pin) {
		if (pins.containsKey(key(pin))) {
			pins.put(key(pin), pin);
		}
	}

	public void updatePins(LuaTable list) {
		for (Object pin : list.list) {
			updatePin((LuaTable) pin);
		}
	}

	/** Shows or hides the callout of the pin at that place. */
	public void setCalloutVisibility(Boolean visible, LuaTable pin) {
		if (visible) {
			callout = pins.containsKey(key(pin)) ? pins.get(key(pin)) : null;
		} else {
			dismissCallout(pin);
		}
	}

	/** Hides the callout of that pin, or (with no pin) whichever shows. */
	public void dismissCallout(LuaTable pin) {
		if (pin == null || (callout != null && key(callout).equals(key(pin)))) {
			callout = null;
		}
	}

	public void clear() {
		pins.clear();
		polylines.clear();
		polygons.clear();
		circles.clear();
		callout = null;
	}

	/** The part of the map the view shows: {northeast, southwest}. */
	public Object getBounds() {
		double halfW = pixels(widthDp()) / 2;
		double halfH = pixels(heightDp()) / 2;
		double x = x(centerLon);
		double y = y(centerLat);
		LuaTable bounds = new LuaTable(0, 2);
		bounds.setTable("northeast", MapUtils.location(lat(y - halfH), lon(x + halfW)));
		bounds.setTable("southwest", MapUtils.location(lat(y + halfH), lon(x - halfW)));
		return bounds;
	}

	/** Keeps the camera's centre inside the bounds from now on. */
	public void setBounds(LuaTable bounds) {
		corners(bounds);
		cameraBounds = bounds;
		moveCamera(centerLat, centerLon);
	}

	/** Moves the camera so that the bounds fill the view as far as they fit. */
	public void fitToBounds(LuaTable bounds) {
		double[][] c = corners(bounds);
		double x0 = x(c[1][1]);
		double x1 = x(c[0][1]);
		double y0 = y(c[0][0]);
		double y1 = y(c[1][0]);
		moveCamera(lat((y0 + y1) / 2), lon((x0 + x1) / 2));
		double scale = Math.min(widthDp() / (x1 - x0), heightDp() / (y1 - y0));
		if (scale > 0 && !Double.isInfinite(scale)) {
			zoom = Math.max(0, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
		}
	}

	/**
	 * The style: the raw resource of that name (its JSON), or the default style for nil. The
	 * callback gets whether the style was loaded.
	 */
	public void loadRawResourceStyle(Object name, Object callback) {
		boolean loaded = true;
		if (name instanceof String) {
			Context context = KonyMain.getAppContext();
			int id = context.getResources().getIdentifier((String) name, "raw", context.getPackageName());
			String text = null;
			if (id != 0) {
				InputStream in = context.getResources().openRawResource(id);
				try {
					text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
				} finally {
					CommonUtil.closeQuietly(in);
				}
			}
			loaded = text != null;
			if (loaded) {
				style = text;
			}
		} else {
			style = null;
		}
		if (callback != null) {
			KonyScripts.callFunction(callback, loaded);
		}
	}

	private void moveCamera(double lat, double lon) {
		if (cameraBounds != null) {
			double[][] c = corners(cameraBounds);
			lat = Math.max(c[1][0], Math.min(c[0][0], lat));
			lon = Math.max(c[1][1], Math.min(c[0][1], lon));
		}
		centerLat = lat;
		centerLon = lon;
	}

	/** {northeast, southwest} as {lat, lon} pairs. */
	private static double[][] corners(LuaTable bounds) {
		return new double[][] {MapUtils.toLatLon(bounds.getTable("northeast"), "bounds"),
				MapUtils.toLatLon(bounds.getTable("southwest"), "bounds")};
	}

	private static String key(LuaTable item) {
		Object id = item.getTable("id");
		if (id != LuaNil.nil) {
			return String.valueOf(id);
		}
		double[] latLon = MapUtils.toLatLon(item, "pin");
		return latLon[0] + "," + latLon[1];
	}

	private double widthDp() {
		return view == null ? 0 : view.getWidth() / view.getResources().getDisplayMetrics().density;
	}

	private double heightDp() {
		return view == null ? 0 : view.getHeight() / view.getResources().getDisplayMetrics().density;
	}

	/** dp at this zoom as the map's units at zoom 0 (the world 256 wide). */
	private double pixels(double dp) {
		return dp / Math.pow(2, zoom);
	}

	private static double x(double lon) {
		return (lon + 180) / 360 * 256;
	}

	private static double y(double lat) {
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
	}

	private static double lon(double x) {
		return x / 256 * 360 - 180;
	}

	private static double lat(double y) {
		return 90 - 360 * Math.atan(Math.exp((y / 256 - 0.5) * 2 * Math.PI)) / Math.PI;
	}
}
