/*
 * Exercises KNYNetworkUtility's verbs against a local HTTP backend started in each test. Each
 * request's result map or exception lands in results through callback, and body() reads the
 * response bytes from the httpResponse entry. One backend echoes the method, query, X-A header,
 * content type and body, so tests can check what was sent, down to a whole multipart body. Another
 * sends a bodiless 404, and a third checks and returns salted SHA-256 headers for the message
 * integrity feature. stop() clears the integrity properties after each test, since they are set
 * through a static call.
 */
package com.wellato.sdkcommons.Network;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.wellato.LocalBackend;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.wellato.sdkcommons.Network.NetworkCore.KNYNetworkCore;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KNYNetworkUtilityTest {
	private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
	/**
	 * The callback gets a result map or an exception; both are queued together as one pair.
	 */
	private final INetworkCallback callback = (result, exception) -> results.add(new Object[]{result, exception});
	private final HashMap<String, Object> options = new HashMap<String, Object>();
	private final HashMap<String, String> headers = new HashMap<String, String>();
	private LocalBackend backend;

	/**
	 * Every test sends the same X-A header so the echo can show that headers reach the server;
	 * background sync is turned off in the options.
	 */
	private LocalBackend start(HttpHandler handler) throws IOException {
		options.put("context", RuntimeEnvironment.getApplication());
		options.put("backgroundSyncEnabled", false);
		headers.put("X-A", "1");
		return backend = new LocalBackend(handler);
	}

	@After
	public void stop() throws Exception {
		backend.stop();
		// Integrity properties stay set across requests until cleared, so null resets them for the
		// next test.
		KNYNetworkCore.setMessageIntegrityProperties(null);
	}

	private Object[] next() throws InterruptedException {
		return results.poll(10, TimeUnit.SECONDS);
	}

	private String body(Object[] result) {
		return new String(((KNYHttpResponse) ((HashMap) result[0]).get("httpResponse")).getBody(), UTF_8);
	}

	@Test
	public void verbsSendQueryHeadersAndBodies() throws Exception {
		start(ex -> LocalBackend.reply(ex, 200, ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|"
				+ ex.getRequestHeaders().getFirst("X-A") + "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|"
				+ new String(ex.getRequestBody().readAllBytes(), UTF_8)));
		Map<String, String> query = new HashMap<String, String>();
		query.put("q", "a b");
		KNYNetworkUtility.GET(backend.url("/r"), query, headers, callback, options);
		Object[] result = next();
		// Query values are form-encoded, a space becoming '+'; a GET sends no Content-Type and no
		// body.
		assertEquals("GET|q=a+b|1|null|", body(result));
		assertEquals(KNYIntegrityCheckStatus.notRequired, ((HashMap) result[0]).get("IntegrityStatus"));
		KNYNetworkUtility.DELETE(backend.url("/r?x=1"), query, headers, callback, options);
		// The query map is appended after the query already present in the URL.
		assertEquals("DELETE|x=1&q=a+b|1|null|", body(next()));
		HashMap<String, Object> json = new HashMap<String, Object>();
		json.put("a", 1);
		KNYNetworkUtility.PUT(backend.url("/r"), null, headers, KNYRequestContentType.KNYRequestContentTypeJSON, json, callback, options);
		// The map arrives as JSON text, with no Content-Type header seen by the server.
		assertEquals("PUT|null|1|null|{\"a\":1}", body(next()));

		LinkedHashMap<String, Object> meta = new LinkedHashMap<String, Object>();
		meta.put("Content-Type", "application/json");
		meta.put("partContent", "{\"k\":1}");
		meta.put("name", "meta");
		LinkedHashMap<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("Content-Type", "application/octet-stream");
		// A Pair partContent makes a file part: first is the file name, second the bytes.
		data.put("partContent", new Pair<String, byte[]>("f.bin", "xyz".getBytes(UTF_8)));
		data.put("name", "data");
		HashMap<String, Object> multipart = new HashMap<String, Object>();
		multipart.put("parts", new ArrayList<Object>(Arrays.asList(meta, data)));
		KNYNetworkUtility.POST(backend.url("/r"), null, headers, KNYRequestContentType.KNYRequestContentTypeMultipart, multipart, callback, options);
		// A split limit of 5 keeps any '|' in the multipart body from cutting it; field 3 is the
		// Content-Type holding the generated boundary.
		String[] sent = body(next()).split("\\|", 5);
		String boundary = sent[3].substring("multipart/form-data; boundary=".length());
		// The String part goes out as UTF-8 text with 8bit encoding in place of its given type,
		// while the Pair part keeps its type and is sent binary.
		assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"meta\"\r\nContent-Type: text/plain; charset=UTF-8\r\n"
				+ "Content-Transfer-Encoding: 8bit\r\n\r\n{\"k\":1}\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"data\"; "
				+ "filename=\"f.bin\"\r\nContent-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n\r\nxyz\r\n--"
				+ boundary + "--\r\n", sent[4]);

		backend.stop();
		KNYNetworkUtility.GET(backend.url("/r"), null, headers, callback, options);
		// With the server stopped the connection fails, and the callback gets a NetworkException
		// with code 2034.
		assertEquals(2034, ((NetworkException) next()[1]).getErrorCode());
	}

	@Test
	public void errorStatusWithoutBodyIsPassedOn() throws Exception {
		start(ex -> {
			// A length of -1 sends the headers with no body.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		KNYNetworkUtility.GET(backend.url("/gone"), null, headers, callback, options);
		Object[] result = next();
		// An error status is not turned into an exception: the response comes through with its
		// status and an empty body.
		assertEquals(null, result[1]);
		assertEquals(404, ((KNYHttpResponse) ((HashMap) result[0]).get("httpResponse")).getStatusCode());
		assertEquals("", body(result));
	}

	@Test
	public void messageIntegrityHeaderIsSentAndTheResponseChecked() throws Exception {
		start(ex -> {
			String sent = ex.getRequestHeaders().getFirst("X-Check");
			// The header value is 'nonce;checksum'; the server recomputes the checksum from that
			// nonce and the request body.
			String verdict = sent == null ? "none" : sent.substring(sent.indexOf(';') + 1).equals(checksum("Request", sent.substring(0, sent.indexOf(';')),
					ex.getRequestBody().readAllBytes())) ? "ok" : "bad";
			// The reply header uses nonce N2 and a checksum over the verdict, or '0' on /tampered
			// so the client check fails.
			ex.getResponseHeaders().add("X-Check", "N2;" + (ex.getRequestURI().getPath().equals("/tampered") ? "0" : checksum("Response", "N2", verdict.getBytes(UTF_8))));
			LocalBackend.reply(ex, 200, verdict);
		});
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("algo", "SHA256");
		properties.put("salt", "s1");
		properties.put("headerName", "X-Check");
		properties.put("validateResp", true);
		// SHA256 with salt s1 and response checking on; checksum() below uses the same salt.
		KNYNetworkCore.setMessageIntegrityProperties(properties);
		KNYNetworkUtility.POST(backend.url("/r"), null, headers, KNYRequestContentType.KNYRequestContentTypePlain, "hi", callback, options);
		Object[] result = next();
		assertEquals("ok", body(result));
		assertEquals(KNYIntegrityCheckStatus.passed, ((HashMap) result[0]).get("IntegrityStatus"));
		KNYNetworkUtility.GET(backend.url("/tampered"), null, headers, callback, options);
		result = next();
		// The body is still delivered, and only IntegrityStatus marks the failed check.
		assertEquals("ok", body(result));
		assertEquals(KNYIntegrityCheckStatus.failed, ((HashMap) result[0]).get("IntegrityStatus"));
		// skipMessageIntegrity leaves the header off this request, so the server answers 'none'
		// and the response is not checked.
		options.put("skipMessageIntegrity", true);
		KNYNetworkUtility.GET(backend.url("/r"), null, headers, callback, options);
		result = next();
		assertEquals("none", body(result));
		assertEquals(KNYIntegrityCheckStatus.notRequired, ((HashMap) result[0]).get("IntegrityStatus"));

		properties.put("algo", "MD4");
		try {
			// Setting an algorithm other than the accepted ones throws a NetworkException with
			// code 2042.
			KNYNetworkCore.setMessageIntegrityProperties(properties);
			throw new AssertionError("MD4 accepted");
		} catch (NetworkException e) {
			assertEquals(2042, e.getErrorCode());
		}
	}

	private static String checksum(String exchange, String nonce, byte[] body) throws IOException {
		// Hashes 'exchange:s1:nonce:' plus the hex SHA-256 of the body, or EMPTY_BODY when the
		// body is empty; for a GET the server hashes 'Request:s1:<nonce>:EMPTY_BODY'.
		return sha256(exchange + ":s1:" + nonce + ":" + (body.length == 0 ? "EMPTY_BODY" : sha256(body)));
	}

	private static String sha256(Object data) throws IOException {
		try {
			// Takes a String, hashed as UTF-8, or a byte array, and returns uppercase hex.
			byte[] bytes = data instanceof String ? ((String) data).getBytes(UTF_8) : (byte[]) data;
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA256").digest(bytes)) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Digest failures are wrapped in IOException, which the handler lambdas are allowed to
			// throw.
			throw new IOException(e);
		}
	}
}
