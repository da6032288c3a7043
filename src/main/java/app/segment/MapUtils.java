package app.segment;

import android.location.Location;

import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * The map functions of kony.map (MapUtilsLib). A location is a table {lat, lon} in degrees, as the
 * map widget takes it; a polygon is {locations: [location, ...]}, a circle {centerLocation, radius}
 * with the radius in metres.
 */
public final class MapUtils {

	/**
	 * Route search asks a route service for routes between two places and answers later. Nothing in
	 * the runtime names such a service or how it is asked, so none can be asked: the call is an
	 * error.
	 */
	public static void searchRoutes(Object[] args) {
		throw new LuaError("kony.map.searchRoutes: no route service is available", 11001);
	}

	/**
	 * containsLocation(shape, location): whether a polygon holds the location (even-odd rule on
	 * lat/lon, edges taken as straight in degrees) or a circle does (distance to its centre at most
	 * its radius).
	 */
	public static Object containsLocation(Object[] args) {
		if (args == null || args.length < 2 || !(args[0] instanceof LuaTable)) {
			throw argumentError("containsLocation");
		}
		LuaTable shape = (LuaTable) args[0];
		double[] point = toLatLon(args[1], "containsLocation");
		if (shape.getTable("locations") instanceof LuaTable) {
			LuaTable locations = (LuaTable) shape.getTable("locations");
			boolean inside = false;
			int n = locations.size();
			for (int i = 0, j = n - 1; i < n; j = i++) {
				double[] a = toLatLon(locations.list.get(i), "containsLocation");
				double[] b = toLatLon(locations.list.get(j), "containsLocation");
				if ((a[0] > point[0]) != (b[0] > point[0])
						&& point[1] < (b[1] - a[1]) * (point[0] - a[0]) / (b[0] - a[0]) + a[1]) {
					inside = !inside;
				}
			}
			return inside;
		}
		Object radius = CommonUtil.convertType(shape.getTable("radius"), 1);
		if (radius == null) {
			throw argumentError("containsLocation");
		}
		double[] center = toLatLon(shape.getTable("centerLocation"), "containsLocation");
		return distance(center, point) <= (Double) radius;
	}

	/**
	 * decode(encoded): the points of a polyline in the encoded polyline format (each coordinate the
	 * difference to the previous one, in 1e-5 degrees, zigzag-signed, in 5-bit groups offset by
	 * 63), as a list of locations.
	 */
	public static Object decode(Object[] args) {
		if (args == null || args.length < 1 || !(args[0] instanceof String)) {
			throw argumentError("decode");
		}
		String encoded = (String) args[0];
		LuaTable points = new LuaTable();
		int index = 0;
		int[] value = new int[2];
		while (index < encoded.length()) {
			for (int c = 0; c < 2; c++) {
				int shift = 0;
				int result = 0;
				int b;
				do {
					if (index >= encoded.length()) {
						throw argumentError("decode");
					}
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				value[c] += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
			}
			points.add(location(value[0] / 1e5, value[1] / 1e5));
		}
		return points;
	}

	/** distanceBetween(from, to): metres between the two locations on the WGS84 ellipsoid. */
	public static Object distanceBetween(Object[] args) {
		if (args == null || args.length < 2) {
			throw argumentError("distanceBetween");
		}
		return distance(toLatLon(args[0], "distanceBetween"), toLatLon(args[1], "distanceBetween"));
	}

	private static double distance(double[] from, double[] to) {
		float[] results = new float[1];
		Location.distanceBetween(from[0], from[1], to[0], to[1], results);
		return results[0];
	}

	/** {lat, lon} of a location table, numbers or numeric strings. */
	public static double[] toLatLon(Object location, String function) {
		Object lat = location instanceof LuaTable ? CommonUtil.convertType(((LuaTable) location).getTable("lat"), 1) : null;
		Object lon = location instanceof LuaTable ? CommonUtil.convertType(((LuaTable) location).getTable("lon"), 1) : null;
		if (lat == null || lon == null) {
			throw argumentError(function);
		}
		return new double[] {(Double) lat, (Double) lon};
	}

	public static LuaTable location(double lat, double lon) {
		LuaTable location = new LuaTable(0, 2);
		location.setTable("lat", lat);
		location.setTable("lon", lon);
		return location;
	}

	private static LuaError argumentError(String function) {
		return new LuaError("Invalid number of arguments or invalid type of arguments to kony.map." + function + "()", 11001);
	}
}
