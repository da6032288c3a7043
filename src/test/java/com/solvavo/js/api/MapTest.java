/*
 * Checks the map widget and the map helper functions from script. The widget test reads the
 * widget's Java collections of pins, shapes and callout after script changes them; the camera test
 * fits, moves and bounds a shown 200 by 100 map and reads bounds back; the function test checks
 * decoding, distance and containment against known values. Wrong arguments raise 11001 throughout.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.TestRuntime;
import com.solvavo.api.ui.MapWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The map widget (kony.ui.Map) and the map functions (kony.map) from script. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Test
	public void pinsAndShapesSetFromScriptAreKept() throws Exception {
		TestRuntime.launch();
		MapWidget map = (MapWidget) TestRuntime.eval("var mapA = new kony.ui.Map({id: 'mapA'});"
				+ " mapA.addPin({id: 'p1', lat: 1, lon: 2}); mapA.addPins([{id: 'p2', lat: 3, lon: 4}, {lat: 5, lon: 6}]);"
				+ " mapA.updatePin({id: 'p1', lat: 1.5, lon: 2, name: 'moved'}); mapA.removePin({id: 'p2'});"
				+ " mapA.setCalloutVisibility(true, {id: 'p1'});"
				+ " mapA.addPolyline({id: 'l1', locations: [{lat: 0, lon: 0}, {lat: 1, lon: 1}]}); mapA.addPolyline({id: 'l2', locations: []});"
				+ " mapA.removePolyline('l2'); mapA.addPolygon({id: 'g1', locations: []}); mapA.addCircle({id: 'c1', radius: 5,"
				+ " centerLocation: {lat: 0, lon: 0}}); mapA.removeCircle('c1'); mapA");
		// A pin without an id is keyed by its coordinates as "lat,lon"; keys keep insertion order,
		// and p2 is gone after removal.
		assertEquals(Arrays.asList("p1", "5.0,6.0"), Arrays.asList(map.pins.keySet().toArray()));
		assertEquals("moved", map.pins.get("p1").getTable("name"));
		// The callout shown for p1 after its update carries the updated name.
		assertEquals("moved", map.callout.getTable("name"));
		assertEquals(Arrays.asList("l1"), Arrays.asList(map.polylines.keySet().toArray()));
		// A polygon with no locations is kept, while the removed polyline l2 and circle c1 are
		// not.
		assertEquals(1, map.polygons.size());
		assertEquals(0, map.circles.size());
		TestRuntime.eval("mapA.dismissCallout(); mapA.clear()");
		assertNull(map.callout);
		assertTrue(map.pins.isEmpty() && map.polylines.isEmpty() && map.polygons.isEmpty());
		// clear with an argument raises 11001.
		assertEquals(11001.0, TestRuntime.eval("try { mapA.clear(1) } catch (e) { e.code }"));
	}

	@Test
	public void cameraShowsTheBoundsItIsFittedToAndStaysInItsBounds() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("var frmMap = new kony.ui.Form({id: 'frmMap'}); var mapB = new kony.ui.Map({id: 'mapB', width: 200, height: 100});"
				+ " frmMap.add(mapB); frmMap.show();");
		// Idled so the form lays out the map before bounds are asked for.
		TestRuntime.idle();
		TestRuntime.eval("mapB.fitToBounds({northeast: {lat: 10, lon: 20}, southwest: {lat: -10, lon: -20}}); var bb = mapB.getBounds()");
		// The fitted bounds contain the asked box within 1e-6 and touch it on at least one axis.
		assertEquals(true, TestRuntime.eval("var e = 1e-6; bb.northeast.lat > 10 - e && bb.northeast.lon > 20 - e && bb.southwest.lat < e - 10 && bb.southwest.lon < e - 20"
				+ " && (Math.abs(bb.northeast.lon - 20) < 1e-6 || Math.abs(bb.northeast.lat - 10) < 1e-6)"));
		// 200 dp wide at zoom 1: 200 / 512 of 360 degrees
		TestRuntime.eval("mapB.navigateTo(1, false); mapB.navigateToLocation({lat: 0, lon: 30}, false, false); bb = mapB.getBounds()");
		// The span does not depend on the centre's longitude, so moving to lon 30 still gives
		// 140.625 degrees.
		assertEquals(140.625, (Double) TestRuntime.eval("bb.northeast.lon - bb.southwest.lon"), 1e-9);
		TestRuntime.eval("mapB.setBounds({northeast: {lat: 5, lon: 5}, southwest: {lat: -5, lon: -5}}); bb = mapB.getBounds()");
		// The camera, centred at lon 30 before, is held to the plus or minus 5 box and ends
		// centred on its east edge, lon 5.
		assertEquals(5.0, (Double) TestRuntime.eval("(bb.northeast.lon + bb.southwest.lon) / 2"), 1e-9);
	}

	@Test
	public void mapFunctionsComputeFromLocations() throws Exception {
		TestRuntime.boot();
		// the encoded polyline format's own example
		assertEquals("38.5,-120.2;40.7,-120.95;43.252,-126.453", TestRuntime.eval("kony.map.decode('_p~iF~ps|U_ulLnnqC_mqNvxq`@')"
				+ ".map(function(p) { return p.lat + ',' + p.lon; }).join(';')"));
		// a degree of longitude on the equator of the WGS84 ellipsoid
		assertEquals(111319.49, (Double) TestRuntime.eval("kony.map.distanceBetween({lat: 0, lon: 0}, {lat: 0, lon: 1})"), 0.01);
		// The square holds (1,1) and not (1,3); the 1000 m circle holds a point 0.005 degrees
		// north, about 550 m, and not one 0.01 degrees north, about 1100 m.
		assertEquals("true,false,true,false", TestRuntime.eval("var sq = {locations: [{lat: 0, lon: 0}, {lat: 0, lon: 2},"
				+ " {lat: 2, lon: 2}, {lat: 2, lon: 0}]}; var ring = {centerLocation: {lat: 0, lon: 0}, radius: 1000};"
				+ " [kony.map.containsLocation(sq, {lat: 1, lon: 1}), kony.map.containsLocation(sq, {lat: 1, lon: 3}),"
				+ " kony.map.containsLocation(ring, {lat: 0.005, lon: 0}), kony.map.containsLocation(ring, {lat: 0.01, lon: 0})].join()"));
		// distanceBetween with one location and searchRoutes with an empty table both raise 11001.
		assertEquals(11001.0, TestRuntime.eval("try { kony.map.distanceBetween({lat: 0}) } catch (e) { e.code }"));
		assertEquals(11001.0, TestRuntime.eval("try { kony.map.searchRoutes({}) } catch (e) { e.code }"));
	}
}
