/*
 * Checks the image list widgets built by script, using a local HTTP server that serves generated
 * PNGs as their items. Each test shows one widget in a form of its own through show. It waits for
 * downloads by polling the image view while the runtime idles, then taps items natively and reads
 * the script's onSelection log and selectedIndex. The server is shared by the whole class: it
 * starts once before the tests and stops after them.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solvavo.android.TestRuntime;
import com.wellato.LocalBackend;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The image list widgets made from script, shown in a form, with images from a local server. */
@RunWith(RobolectricTestRunner.class)
public class ImageListTest {
	/**
	 * Shared by all tests; its handler keeps only the digits of the request path, so '/5.png?x'
	 * returns a 5 by 5 image.
	 */
	private static LocalBackend server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new LocalBackend(new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// an n by n image for /n.png
				int n = Integer.parseInt(exchange.getRequestURI().getPath().replaceAll("\\D", ""));
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				// The encoded image's width is what awaitImage later reads back to tell which
				// download reached a view.
				Bitmap.createBitmap(n, n, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
				LocalBackend.reply(exchange, 200, png.toByteArray());
			}
		});
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Shows widget w made by script in a form of its own; its view. */
	private static View show(String id, String widget, String props) {
		// urls of this widget's own (the query), so no download another test left behind is shared
		TestRuntime.eval("var " + id + "Log = []; var " + id + " = new kony.ui." + widget + "({id: '" + id + "', items: ['"
				+ server.url("/4.png?" + id) + "', '" + server.url("/5.png?" + id) + "', '" + server.url("/6.png?" + id) + "'],"
				+ " onSelection: function(w, i) { " + id + "Log.push(w.id + i); }" + props + "});"
				+ " var " + id + "Form = new kony.ui.Form({id: '" + id + "Form'}); " + id + "Form.add(" + id + "); " + id + "Form.show()");
		// Returns the native view behind the widget, looked up by id inside its form; callers cast
		// it and descend into the view tree of each widget kind.
		return KonyScripts.findForm(id + "Form").getChildWidget(id).getWidget();
	}

	/** Waits for the image's download to reach it. */
	private static void awaitImage(ImageWidget image, int size) throws InterruptedException {
		// Polls up to 1000 times with 5 ms sleeps, about 5 s, until the drawable is a
		// BitmapDrawable holding a bitmap, idling the runtime each round so the download result is
		// delivered; if it never arrives, the cast or the width assertion fails.
		for (int i = 0; i < 1000 && !(image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap() != null); i++) {
			Thread.sleep(5);
			TestRuntime.idle();
		}
		assertEquals(size, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void horizontalStripLoadsSelectsAddsAndRemoves() throws Exception {
		TestRuntime.launch();
		// The strip's row of items sits two levels below the shown view; each item is a container
		// whose first child is the image.
		ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) show("hStrip", "HorizontalImageStrip", "")).getChildAt(0)).getChildAt(0);
		awaitImage((ImageWidget) ((ViewGroup) row.getChildAt(1)).getChildAt(0), 5);
		// Clicking the second item reports index 1, which the script logs as 'hStrip1'.
		row.getChildAt(1).performClick();
		assertEquals("hStrip1", TestRuntime.eval("hStripLog.join()"));
		assertEquals(1.0, TestRuntime.eval("hStrip.selectedIndex"));
		// Removing the first item and appending a 7 px image keeps three items, with the new one
		// at index 2.
		TestRuntime.eval("hStrip.removeAt(0); hStrip.addItem('" + server.url("/7.png?hStrip") + "')");
		assertEquals(3, row.getChildCount());
		awaitImage((ImageWidget) ((ViewGroup) row.getChildAt(2)).getChildAt(0), 7);
		row.getChildAt(2).performClick();
		assertEquals("hStrip1,hStrip2", TestRuntime.eval("hStripLog.join()"));
		TestRuntime.eval("hStrip.removeAll()");
		assertEquals(0, row.getChildCount());
	}

	/** An item tapped reaches the script with its index; the view shows the items added and removed. */
	private static void tapAddRemove(String id, AdapterView<?> view) {
		layout();
		assertEquals(3, view.getChildCount());
		// Passes position and id 2 for the third item; the script logs the widget id followed by
		// that index, such as 'gal2'.
		view.performItemClick(view.getChildAt(2), 2, 2);
		assertEquals(id + "2", TestRuntime.eval(id + "Log.join()"));
		assertEquals(2.0, TestRuntime.eval(id + ".selectedIndex"));
		// Removing index 1 and then adding two items leaves four, so index 3 is the last one
		// added.
		TestRuntime.eval(id + ".removeAt(1); " + id + ".addItem('" + server.url("/8.png?" + id) + "'); " + id + ".addItem('" + server.url("/9.png?" + id) + "')");
		layout();
		assertEquals(4, view.getChildCount());
		view.performItemClick(view.getChildAt(3), 3, 3);
		assertEquals(id + "2," + id + "3", TestRuntime.eval(id + "Log.join()"));
	}

	/**
	 * Runs queued main looper work for 100 ms of fake time, so adapter views lay out their
	 * children before they are counted or clicked.
	 */
	private static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void galleryReportsTheTappedItem() throws Exception {
		TestRuntime.launch();
		tapAddRemove("gal", (AdapterView<?>) show("gal", "ImageGallery", ", caption: 'pic'"));
	}

	@Test
	public void gridReportsTheTappedItem() throws Exception {
		TestRuntime.launch();
		tapAddRemove("grd", (AdapterView<?>) show("grd", "ImageGrid", ""));
	}

	@Test
	public void itemListReportsTheTappedItem() throws Exception {
		TestRuntime.launch();
		// The item list's adapter view is the first child of the shown container; itemWidth and
		// itemHeight set the size of each cell.
		tapAddRemove("lst", (AdapterView<?>) ((ViewGroup) show("lst", "ItemList", ", itemWidth: 20, itemHeight: 20")).getChildAt(0));
	}

	@Test
	public void imageStripReportsSelectionAndEdges() throws Exception {
		TestRuntime.launch();
		// onEdgeReached pushes its atStart flag into the same log that onSelection writes, so the
		// log mixes booleans and selection entries.
		View container = show("strip", "ImageStrip", ", onEdgeReached: function(w, atStart) { stripLog.push(atStart); }");
		HImageStrip strip = (HImageStrip) ((ViewGroup) ((ViewGroup) container).getChildAt(0)).getChildAt(0);
		layout();
		TestRuntime.eval("strip.selectedIndex = 2");
		layout();
		strip.performItemClick(strip.getSelectedView(), 2, 2);
		// The assertions expect the first two entries to be edge reports, first at the start and
		// then at the end, and the last entry to be the tap on index 2.
		assertEquals("true false strip2", TestRuntime.eval("[stripLog[0], stripLog[1], stripLog.pop()].join(' ')"));
		assertEquals(2.0, TestRuntime.eval("strip.selectedIndex"));
		// Removing index 2 before index 0 keeps the second index valid; the one item left is the 5
		// px image that was at index 1.
		TestRuntime.eval("strip.removeAt(2); strip.removeAt(0)");
		layout();
		assertEquals(1, strip.getChildCount());
		awaitImage((ImageWidget) ((ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getChildAt(0), 5);
	}
}
