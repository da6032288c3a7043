/*
 * Checks that JobManager posts blob upload jobs to a local HTTP backend and reports each outcome
 * through the universal success and error callbacks. The backend records the X-H header and the
 * URL-decoded form body of each request. It answers with JSON whose d.error is true only for the
 * /fail path. callback turns each result table into a 'kind blobid statusCode requestState' line
 * in results. next polls that queue while idling the main looper, so callbacks posted to the
 * looper get delivered.
 */
package com.wellato.binary.utility;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.wellato.LocalBackend;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JobManagerTest {
	/**
	 * Callbacks add lines here while the test thread polls; a blocking queue lets the two threads
	 * hand off.
	 */
	private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();

	private Function callback(final String kind) {
		return new Function() {
			@Override
			public Object[] execute(Object[] args) {
				// The callback's first argument is the result table, from which blobid, statusCode
				// and requestState are read.
				Hashtable result = (Hashtable) args[0];
				results.add(kind + " " + result.get("blobid") + " " + result.get("statusCode") + " " + result.get("requestState"));
				return null;
			}
		};
	}

	private String next() throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about ten seconds, idling the main looper each round so
		// callbacks posted to it run; poll returns null if nothing arrived.
		for (int i = 0; i < 1000 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return results.poll();
	}

	private static LuaTable table(Object... pairs) {
		LuaTable table = new LuaTable();
		// Arguments alternate key and value, so an odd count fails on pairs[i + 1].
		for (int i = 0; i < pairs.length; i += 2) {
			table.setTable(pairs[i], pairs[i + 1]);
		}
		return table;
	}

	@Test
	public void blobJobsArePostedAndReportedToTheUniversalCallbacks() throws Exception {
		final List<String> received = new CopyOnWriteArrayList<String>();
		LocalBackend backend = new LocalBackend(ex -> {
			String form = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), UTF_8), "UTF-8");
			received.add(ex.getRequestHeaders().getFirst("X-H") + " " + form);
			// d.error is true only for /fail, so that job counts as failed even though the status
			// is 200.
			LocalBackend.reply(ex, 200, "{\"d\":{\"error\":" + ex.getRequestURI().getPath().equals("/fail") + "}}");
		});
		RegisteredCallbackUtility.setUniversalSucessCallbackHandler(callback("ok"));
		RegisteredCallbackUtility.setUniversalErrorCallbackHandler(callback("error"));
		File file = File.createTempFile("blob", ".img");
		Files.write(file.toPath(), "img".getBytes(UTF_8));
		LuaTable objects = new LuaTable();
		// One sync object holding a filePath and an extra field that must pass through unchanged.
		objects.add(table("filePath", file.getPath(), "at", "12:30"));
		LuaTable params = table("req", table("d", table("syncobjects", objects)));

		JobManager.processJob(new Job(table("blobid", "b1", "blobname", "img", "url", backend.url("/blob"), "httpheaders", table("X-H", "1"),
				"params", params, "uploadrequest", true, "requestType", 74.0, "networktimeout", 5000.0)));
		assertEquals("ok b1 200 74.0", next());
		// The recorded line is the X-H value '1', a space, then 'req=' and the params JSON; sent
		// is its first sync object.
		JSONObject sent = new JSONObject(received.get(0).substring("1 req=".length())).getJSONObject("d").getJSONArray("syncobjects").getJSONObject(0);
		// 'aW1n' is the Base64 of the file's bytes 'img', placed under the blobname key in place
		// of filePath.
		assertEquals("aW1n", sent.getString("img"));
		assertEquals("12:30", sent.getString("at"));
		assertFalse(sent.has("filePath"));

		JobManager.processJob(new Job(table("blobid", "b2", "blobname", "img", "url", backend.url("/fail"), "params", params,
				"uploadrequest", true, "requestType", "202")));
		assertEquals("error b2 200 202", next());
		// Without httpheaders X-H arrives as null, and this second post carries an empty 'img'
		// value.
		assertEquals(true, received.get(1).startsWith("null req=") && received.get(1).contains("\"img\":\"\""));
		backend.stop();
	}
}
