/*
 * Runs the binary-data tasks end to end against a local HTTP backend that imitates the data
 * service. File creation returns an id and an upload template, chunk posts are captured, commit
 * and delete echo their query, listing returns one record, and a few paths give fixed replies or
 * errors. input() builds the context each task needs. run() starts a task and waits for its first
 * state at or past Ended. callback and uploadCallbacks turn every notification into a line in
 * events, so the tests compare the backend's request log, the captured bytes and these lines.
 */
package com.wellato.binarydatamanager;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.wellato.LocalBackend;
import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.ITaskListener;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.TaskFramework.Core.TaskEvent;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.callback.BinaryCallback;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.constants.CallbackType;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.ChunkedFileDownloaderTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.subtasks.UploadCommitterTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks.BinaryDeletionTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks.BinaryListTask;
import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.tasks.BinaryUploaderTask;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.uploadHandlers.BytesUploadHandlerTask;
import com.wellato.binarydatamanager.uploadHandlers.MultipartUploadHandlerTask;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BinaryDataTasksTest {
	/**
	 * Path of the file records: creation (POST), commit (PUT), delete (DELETE) and listing (GET)
	 * all use it.
	 */
	private static final String FILE = "/services/data/v1/Svc/objects/File";
	/**
	 * Filled from task and server threads while the test thread reads, so copy-on-write lists are
	 * used.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final List<byte[]> chunks = new CopyOnWriteArrayList<byte[]>();
	private LocalBackend backend;

	private final BinaryCallback callback = new BinaryCallback() {
		@Override
		public void execute(CallbackType type, Map<String, Object> details) {
			// Progress events log only their operationState; other types log all details through a
			// TreeMap, whose sorted keys keep the logged strings stable to compare.
			events.add(type + " " + (type == CallbackType.Progress ? details.get("operationState") : new TreeMap<String, Object>(details)));
		}
	};

	private final IBinaryUploadCallbacks uploadCallbacks = new IBinaryUploadCallbacks() {
		public void onBytesUploadStarted(String name, HashMap context) {
			events.add("started " + name + " " + context);
		}

		public void onBytesUploadCompleted(String name, String body, HashMap context) {
			events.add("completed " + name + " " + body);
		}

		public void onUploadFailure(String name, BinaryDataException e, KNYHttpResponse response, HashMap context) {
			// Logs the outer and inner error codes, casting the cause to BinaryDataException as
			// the refused multipart case produces.
			events.add("failed " + name + " " + e.getErrorCode() + " " + ((BinaryDataException) e.getCause()).getErrorCode());
		}
	};

	@Before
	public void start() throws IOException {
		backend = new LocalBackend(ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			String request = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
			String query = String.valueOf(ex.getRequestURI().getQuery());
			if (request.equals("POST " + FILE)) {
				// The creation reply gives file_id F1 and an upload template pointing chunk posts
				// at /data/v1/Svc/binary, and echoes the request body under 'sent'.
				reply(ex, "{\"opstatus\":0,\"file_id\":\"F1\",\"upload_template\":\"{\\\"relativepath\\\":\\\"/data/v1/Svc/binary\\\"}\","
						+ "\"sent\":" + new String(body, UTF_8) + "}");
			} else if (request.equals("POST /services/data/v1/Svc/binary")) {
				String text = new String(body, ISO_8859_1);
				// Keeps only the part's bytes, from after the 'binary' header line and blank line
				// (10 characters) up to the last CRLF before the closing boundary; ISO-8859-1 maps
				// each byte to one char, so string indexes equal byte offsets.
				chunks.add(Arrays.copyOfRange(body, text.indexOf("binary\r\n\r\n") + 10, text.lastIndexOf("\r\n--")));
				reply(ex, "{\"opstatus\":0}");
			} else if (request.equals("PUT " + FILE) || request.equals("DELETE " + FILE)) {
				// Commit and delete return their query string under 'done', which then shows up in
				// the Success events.
				reply(ex, "{\"opstatus\":0,\"done\":\"" + query + "\"}");
			} else if (request.equals("GET " + FILE)) {
				// A filter containing 'evil' makes the listed file name '../evil.bin'.
				reply(ex, "{\"opstatus\":0,\"records\":[{\"file_id\":\"F1\",\"file_name\":\"" + (query.contains("evil") ? "../evil.bin" : "a.bin")
						+ "\",\"download_template\":\"{\\\"relativepath\\\":\\\"/data/v1/Svc/binary/F1\\\"}\"}]}");
			} else if (request.equals("PUT /services/proxy")) {
				// A 502 with an HTML body, so the commit gets an answer that is not JSON.
				LocalBackend.reply(ex, 502, "<html>Bad gateway</html>");
			} else if (request.equals("GET /services/data/v1/Svc/binary/F1")) {
				reply(ex, "hello");
			} else if (request.equals("PUT /bucket/o.bin")) {
				// Replies 201 with four '|'-joined fields: whether the Authorization header has
				// the AK credential prefix, the content SHA-256 header, the x-up header and the
				// body.
				LocalBackend.reply(ex, 201, ex.getRequestHeaders().getFirst("Authorization").startsWith("AWS4-HMAC-SHA256 Credential=AK/")
						+ "|" + ex.getRequestHeaders().getFirst("x-amz-content-sha256") + "|" + ex.getRequestHeaders().getFirst("x-up") + "|" + new String(body, UTF_8));
			} else {
				// Any other request gets its own body back; the multipart test reads what it sent
				// this way.
				LocalBackend.reply(ex, 200, body);
			}
		});
	}

	@After
	public void stop() {
		backend.stop();
	}

	private static void reply(HttpExchange ex, String json) throws IOException {
		LocalBackend.reply(ex, 200, json);
	}

	/**
	 * Context shared by all the tasks: the service URL, the application context, options with
	 * background sync off and 1000-byte chunks, and both callback objects.
	 */
	private Map<String, Object> input() {
		Map<String, Object> input = new HashMap<String, Object>();
		input.put("url", backend.url("/services/data/v1/Svc"));
		input.put("applicationContext", RuntimeEnvironment.getApplication());
		HashMap<String, Object> options = new HashMap<String, Object>();
		options.put("backgroundSyncEnabled", false);
		// For the 2500-byte upload this means three chunks of 1000, 1000 and 500 bytes.
		options.put("chunkSize", 1000);
		input.put("options", options);
		input.put("Callback", callback);
		input.put("BinaryUploadCallbacks", uploadCallbacks);
		return input;
	}

	private static TaskState run(Task task) throws InterruptedException {
		final BlockingQueue<TaskState> done = new LinkedBlockingQueue<TaskState>();
		// Subscribes before start so no state change is missed; the first state at or after Ended
		// in enum order is taken as the result, and null comes back after ten seconds without one.
		task.subscribeForTaskUpdates(new ITaskListener() {
			@Override
			public void taskEventReceived(TaskEvent event) {
				if (event.getCurrentTaskState().ordinal() >= TaskState.Ended.ordinal()) {
					done.add(event.getCurrentTaskState());
				}
			}
		});
		task.start();
		return done.poll(10, TimeUnit.SECONDS);
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			// Keys must be Strings, and an odd argument count fails on pairs[i + 1].
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	public void fileIsUploadedInChunksAndCommitted() throws Exception {
		byte[] content = new byte[2500];
		for (int i = 0; i < content.length; i++) {
			// 1000 is not a multiple of 251, so each chunk starts at a different point of the
			// pattern and a misplaced or reordered chunk changes the joined bytes.
			content[i] = (byte) (i % 251);
		}
		File file = File.createTempFile("upload", ".bin");
		Files.write(file.toPath(), content);
		BinaryUploaderTask upload = new BinaryUploaderTask();
		upload.getInputContext().putAll(input());
		upload.getInputContext().put("uploadParams", map("headers", map("X-T", "1"), "metadata", map("file_name", "a.bin"),
				"file", map("filePath", file.getPath())));
		assertEquals(TaskState.Ended, run(upload));
		String chunk = "POST /services/data/v1/Svc/binary?file_id=F1&chunk_sequence=";
		// Expected order: create, three chunk posts numbered from 1, then the commit carrying
		// file_id.
		assertEquals(Arrays.asList("POST " + FILE, chunk + 1, chunk + 2, chunk + 3, "PUT " + FILE + "?file_id=F1"), backend.log);
		byte[] uploaded = new byte[0];
		// Joins the captured chunks in arrival order to compare them with the file.
		for (byte[] part : chunks) {
			uploaded = Arrays.copyOf(uploaded, uploaded.length + part.length);
			System.arraycopy(part, 0, uploaded, uploaded.length - part.length, part.length);
		}
		assertArrayEquals(content, uploaded);
		// One Started, one InProgress per chunk, one Ended, then Success with the commit reply;
		// JSON numbers come back as doubles, hence opstatus=0.0.
		assertEquals(Arrays.asList("Progress UploadStarted", "Progress UploadInProgress", "Progress UploadInProgress", "Progress UploadInProgress",
				"Progress UploadEnded", "Success {done=file_id=F1, file_id=F1, opstatus=0.0}"), events);
	}

	@Test
	public void commitAnsweredByAnHtmlPageFails() throws Exception {
		UploadCommitterTask commit = new UploadCommitterTask();
		commit.getInputContext().putAll(input());
		commit.getInputContext().putAll(map("file_id", "F1", "commitUrl", backend.url("/services/proxy"), "metadata", map("file_name", "a.bin")));
		// The HTML answer leaves the commit Errored with code 6006.
		assertEquals(TaskState.Errored, run(commit));
		assertEquals(6006, ((BinaryDataException) commit.getError()).getErrorCode());
	}

	@Test
	public void filesAreListedDownloadedAndDeleted() throws Exception {
		final BinaryListTask list = new BinaryListTask(false);
		final ChunkedFileDownloaderTask download = new ChunkedFileDownloaderTask();
		// A container in which list runs before download; the dependency passes list's output to
		// download as input.
		Task fileTask = new Task("F1") {{
			addSubTask(list);
			addSubTask(download);
			addDependencyBetween(list, download);
		}};
		fileTask.getInputContext().putAll(input());
		fileTask.getInputContext().put("filter", "file_id eq 'F1'");
		assertEquals(TaskState.Ended, run(fileTask));
		Context app = RuntimeEnvironment.getApplication();
		// The file is saved in a downloads folder beside the app's files directory and named after
		// the record's file_name.
		assertEquals(app.getFilesDir().getParent() + "/downloads/a.bin", fileTask.getOutputContext().get("filePath"));
		assertEquals("hello", new String(Files.readAllBytes(new File(app.getFilesDir().getParent(), "downloads/a.bin").toPath()), UTF_8));

		BinaryDeletionTask delete = new BinaryDeletionTask();
		delete.getInputContext().putAll(input());
		delete.getInputContext().put("requestContext", map("file_id", "F1"));
		assertEquals(TaskState.Ended, run(delete));
		String filter = "?$filter=file_id eq 'F1'";
		// Listing and deleting both send the filter as $filter; the download fetches the
		// template's relative path with type=bytes.
		assertEquals(Arrays.asList("GET " + FILE + filter, "GET /services/data/v1/Svc/binary/F1?type=bytes", "DELETE " + FILE + filter), backend.log);
		// Only the delete reports through callback; the list and download add no lines to events.
		assertEquals("[Success {done=$filter=file_id eq 'F1', opstatus=0.0, requestContext={file_id=F1}}]", events.toString());
	}

	@Test
	public void downloadOutsideTheDownloadsDirectoryIsRefused() throws Exception {
		final BinaryListTask list = new BinaryListTask(false);
		final ChunkedFileDownloaderTask download = new ChunkedFileDownloaderTask();
		Task fileTask = new Task("F1") {{
			addSubTask(list);
			addSubTask(download);
			addDependencyBetween(list, download);
		}};
		fileTask.getInputContext().putAll(input());
		fileTask.getInputContext().put("filter", "file_id eq 'evil'");
		// The listed name '../evil.bin' would put the file outside downloads, and the whole
		// container fails with code 11001.
		assertEquals(TaskState.Errored, run(fileTask));
		assertEquals(11001, ((BinaryDataException) fileTask.getError()).getErrorCode());
	}

	@Test
	public void redirectTemplateUploadsBytesAndMultipart() throws Exception {
		BytesUploadHandlerTask bytes = new BytesUploadHandlerTask("up1");
		bytes.getInputContext().putAll(input());
		// objectName fills ${objectName} in the endpoint URL; a 309 template with HMACDigest auth
		// makes the handler PUT the raw bytes with signed headers.
		bytes.getInputContext().putAll(map("uploadParams", map("objectName", "o.bin"), "rawBytes", "raw!".getBytes(UTF_8), "Context", new HashMap(map("n", 1)),
				"redirectionTemplate", "{\"opstatus\":0,\"httpStatusCode\":309,\"Auth\":\"HMACDigest\",\"endpointUrl\":\"" + backend.url("/bucket/${objectName}")
						+ "\",\"headers\":{\"x-up\":\"1\"},\"accessKey\":\"AK\",\"secretKey\":\"SK\",\"region\":\"r1\"}"));
		assertEquals(TaskState.Ended, run(bytes));
		// Lowercase hex SHA-256 of the body, which the backend should see in x-amz-content-sha256.
		StringBuilder sha = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest("raw!".getBytes(UTF_8))) {
			sha.append(String.format("%02x", b));
		}
		// started logs the Context map; completed logs the backend's '|'-joined checks: prefix
		// found, digest, x-up, body.
		assertEquals(Arrays.asList("started up1 {n=1}", "completed up1 true|" + sha + "|1|raw!"), events);

		events.clear();
		// Auth none, with a requestBody whose meta value uses ${tag} and whose file part uses
		// ${fileContent}; /form echoes the body back.
		String template = "{\"opstatus\":0,\"httpStatusCode\":309,\"Auth\":\"none\",\"endpointUrl\":\"" + backend.url("/form")
				+ "\",\"requestBody\":{\"meta\":{\"k\":\"${tag}\"},\"file\":\"${fileContent}\"}}";
		MultipartUploadHandlerTask multipart = new MultipartUploadHandlerTask("up2");
		multipart.getInputContext().putAll(input());
		multipart.getInputContext().putAll(map("uploadParams", map("tag", "T"), "rawBytes", "raw!".getBytes(UTF_8), "fileName", "p.bin", "redirectionTemplate", template));
		assertEquals(TaskState.Ended, run(multipart));
		String sent = events.get(1);
		// The echoed form must hold the meta part with the tag filled in, and a file part named
		// after fileName that contains the raw bytes.
		assertEquals(true, sent.startsWith("completed up2 --") && sent.contains("name=\"meta\"") && sent.contains("{\"k\":\"T\"}")
				&& sent.contains("name=\"file\"; filename=\"p.bin\"") && sent.contains("\r\n\r\nraw!\r\n"));

		events.clear();
		MultipartUploadHandlerTask refused = new MultipartUploadHandlerTask("up3");
		refused.getInputContext().putAll(input());
		// The same template with status 200 instead of 309 is refused: outer code 6006 with cause
		// 6008, after a started event whose context is null because none was given.
		refused.getInputContext().putAll(map("uploadParams", map(), "rawBytes", new byte[1], "redirectionTemplate", template.replace("309", "200")));
		assertEquals(TaskState.Errored, run(refused));
		assertEquals(Arrays.asList("started up3 null", "failed up3 6006 6008"), events);
	}
}
