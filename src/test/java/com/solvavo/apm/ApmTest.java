/*
 * Verifies that the performance-monitoring client posts its events as JSON to a local HTTP server.
 * setUp starts the server, which queues each posted body, installs a default uncaught-exception
 * handler that queues the throwable, and boots the runtime; tearDown undoes both and stops the
 * server. Each test initialises a client through script with the server's URL and an event list,
 * triggers events from Java or script, and takes posts in arrival order with nextEvent. nextEvent
 * also checks the app, session and user ids on each post it takes.
 */
package com.solvavo.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestRuntime;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.wellato.LocalBackend;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.segment.EventLogger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ApmTest {
	/**
	 * Bodies the server received, in arrival order; filled from the server's thread and drained by
	 * the test.
	 */
	private final BlockingQueue<JSONObject> posts = new LinkedBlockingQueue<JSONObject>();
	/**
	 * Throwables that reached the test's default handler after the crash reporter passed them on.
	 */
	private final BlockingQueue<Throwable> chained = new LinkedBlockingQueue<Throwable>();
	/**
	 * The handler in place before this test, restored in tearDown.
	 */
	private Thread.UncaughtExceptionHandler original;
	private LocalBackend metrics;

	@Before
	public void setUp() throws Exception {
		metrics = new LocalBackend(new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					// The \A delimiter makes next() return the whole body; a body that is not JSON
					// becomes an IOException for the server.
					posts.add(new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()));
				} catch (Exception e) {
					throw new IOException(e);
				}
				LocalBackend.reply(exchange, 200, "{}");
			}
		});
		// crashes chain to this handler, never to the default one
		KonyAPMCrashReporter.unregister();
		// Read after the reporter is unregistered, and put back in tearDown.
		original = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				chained.add(e);
			}
		});
		TestRuntime.boot();
	}

	@After
	public void tearDown() {
		// The reporter is unregistered before the saved handler is restored.
		KonyAPMCrashReporter.unregister();
		Thread.setDefaultUncaughtExceptionHandler(original);
		metrics.stop();
	}

	private String init(String client, String events) {
		// Returns getMetricsService so a caller can check the URL taken from the service doc; the
		// client name becomes a global, so each call uses a new one.
		return (String) TestRuntime.eval("var " + client + " = new kony.apm.ApmClient(); " + client
				+ ".initWithServiceDoc('app1', 'session7', {metricsService: '" + metrics.url("/metrics") + "', events: " + events + "});"
				+ client + ".setClientParams({userid: 'u1'}); " + client + ".getMetricsService()");
	}

	private JSONObject nextEvent(String type) throws Exception {
		// Waits up to ten seconds; a timed-out poll gives null, and getString on it fails the
		// test.
		JSONObject post = posts.poll(10, TimeUnit.SECONDS);
		assertEquals("app1", post.getString("appid"));
		assertEquals("session7", post.getString("sessionid"));
		assertEquals("u1", post.getString("userid"));
		// Only the first event of each post is read.
		JSONObject event = post.getJSONArray("events").getJSONObject(0);
		assertEquals(type, event.getString("eventtype"));
		return event;
	}

	@Test
	public void formAndServiceEventsGoToTheMetricsService() throws Exception {
		assertEquals(metrics.url("/metrics"), init("apmEvents", "['FormEntry', 'ServiceRequest', 'CustomMark']"));
		EventLogger.notifyWidgetEvent(null, "Gesture", "frmHome"); // not enabled: dropped
		EventLogger.notifyWidgetEvent(null, "FormPreShow", "frmHome");
		// The serviceID in the query becomes the subeventtype "login".
		EventLogger.notifyTableEvent("http://127.0.0.1/middleware/MWServlet?serviceID=login", null, null);
		EventLogger.notifyWidgetEvent(null, "CustomMark", "frmHome"); // unmapped: checked by its own name

		// Events are taken in the order they were sent; the Gesture one never arrives.
		assertEquals("frmHome", nextEvent("FormEntry").getString("formid"));
		assertEquals("login", nextEvent("ServiceRequest").getString("subeventtype"));
		nextEvent("CustomMark");
	}

	@Test
	public void appLoadAfterTheStartAndAppTransitionOnPauseAreSentWithTheirDurations() throws Exception {
		init("apmApp", "['AppLoad', 'AppTransition']");
		KonyMain.launchState = null; // an earlier test in this sandbox may have launched the app
		// setup runs the activity through create, start and resume, after which the AppLoad event
		// is expected.
		ActivityController<KonyMain> app = Robolectric.buildActivity(KonyMain.class).setup();
		TestRuntime.idle();
		assertTrue(new JSONObject(nextEvent("AppLoad").getString("metadata")).getLong("appLoadDuration") >= 0);
		// Pausing the activity produces the AppTransition event with its foreground duration.
		app.pause();
		assertTrue(new JSONObject(nextEvent("AppTransition").getString("metadata")).getLong("foregroundDuration") >= 0);
	}

	@Test
	public void uncaughtScriptErrorIsSentAsErrorEvent() throws Exception {
		init("apmErrors", "['Error']");
		// Thrown at the top level of an eval, which the expected errfile "test" and errline 1
		// reflect.
		TestRuntime.eval("function failing() { throw new Error('script boom'); } failing();");
		JSONObject meta = new JSONObject(nextEvent("Error").getString("metadata"));
		assertEquals("Error: script boom test 1", meta.getString("errmsg") + " " + meta.getString("errfile") + " " + meta.getInt("errline"));
	}

	@Test
	public void crashIsSavedAndSentAsCrashEventOnNextStart() throws Exception {
		// With an empty event list the crash below is not posted in this run; it is saved to a
		// file.
		init("apmFirstRun", "[]");
		Thread crashing = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("boom");
			}
		}, "crasher");
		crashing.start();
		crashing.join();
		// The reporter saves the report, then chains to the test handler, so the throwable reaches
		// the chained queue.
		assertEquals("boom", chained.poll(10, TimeUnit.SECONDS).getMessage());
		File report = new File(KonyMain.getAppContext().getFilesDir(), "crashreport");
		assertTrue(report.exists());
		KonyAPMCrashReporter.CrashReport saved = KonyAPMCrashReporter.loadPendingCrashReport();
		assertEquals("session7", saved.sessionId);
		assertEquals(-1.0, saved.batteryLevel, 0); // no battery intent on this device

		// Initialising a second client acts as the next start: it finds the saved report and posts
		// it as a Crash event.
		init("apmNextRun", "[]");
		JSONObject crash = nextEvent("Crash");
		assertEquals("java.lang.IllegalStateException", crash.getString("subeventtype"));
		JSONObject meta = new JSONObject(crash.getString("metadata"));
		assertEquals("java.lang.IllegalStateException: boom", meta.getString("errmsg"));
		// The report text names the crashing thread, here "crasher".
		assertTrue(meta.getString("errcrashreport").contains("Thread : crasher"));
		// The file may be deleted only after the post, so it is polled for up to about five
		// seconds, 100 times 50 ms.
		for (int i = 0; i < 100 && report.exists(); i++) {
			Thread.sleep(50);
		}
		assertFalse(report.exists());
	}
}
