/*
 * Shows that a request made without background sync turned off is queued as job work instead of
 * being sent right away. A shadow JobScheduler records each enqueued JobWorkItem; the test hands
 * the item's intent to a KNYHttpJobIntentService itself and then sees the response arrive. A
 * second test checks how KNYHttpServiceParameters reads its options.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import com.wellato.LocalBackend;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KNYHttpJobIntentServiceTest.RecordingJobScheduler.class)
public class KNYHttpJobIntentServiceTest {
	/**
	 * Static so the shadow the runner installs and the test reach the same list; copy-on-write
	 * because enqueue and the test's reads may be on different threads.
	 */
	static final List<JobWorkItem> work = new CopyOnWriteArrayList<JobWorkItem>();

	/** Keeps the work the app enqueues, which the system would hand to the job service. */
	@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
	public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
		@Implementation
		public int enqueue(JobInfo job, JobWorkItem item) {
			work.add(item);
			// Records the item, then still runs the default shadow enqueue.
			return super.enqueue(job, item);
		}
	}

	@Test
	public void backgroundRequestRunsInTheJobService() throws Exception {
		LocalBackend backend = new LocalBackend(ex -> LocalBackend.reply(ex, 200, "pong"));
		HashMap<String, Object> options = new HashMap<String, Object>();
		options.put("context", RuntimeEnvironment.getApplication());
		final BlockingQueue<HashMap> results = new LinkedBlockingQueue<HashMap>();
		KNYNetworkUtility.GET(backend.url("/ping"), null, null, (result, e) -> results.add(result), options);
		// Waits up to about five seconds for the request to be enqueued.
		for (int i = 0; i < 500 && work.isEmpty(); i++) {
			Thread.sleep(10);
		}
		// No result within 200 ms shows that nothing is sent before the service handles the work.
		assertNull(results.poll(200, TimeUnit.MILLISECONDS));
		KNYHttpJobIntentService service = Robolectric.buildService(KNYHttpJobIntentService.class).create().get();
		// Handles the recorded work directly on the test thread instead of waiting for system
		// dispatch.
		service.onHandleWork(work.get(0).getIntent());
		assertEquals("pong", new String(((KNYHttpResponse) results.poll(10, TimeUnit.SECONDS).get("httpResponse")).getBody(), UTF_8));
		// The backend received exactly one request.
		assertEquals("[GET /ping]", backend.log.toString());
		backend.stop();
	}

	@Test
	public void allCertificatesAreTrustedOnlyWhenAsked() {
		KNYHttpServiceParameters parameters = new KNYHttpServiceParameters();
		HashMap<String, Object> options = new HashMap<String, Object>();
		parameters.setOptions(options);
		assertFalse(parameters.canTrustAllCertificates());
		// new String gives a distinct object, so this shows the option is compared by value, not
		// by identity.
		options.put("allowableCertificates", new String("all"));
		assertTrue(parameters.canTrustAllCertificates());
		// With no backgroundSyncEnabled option set, running in the background is the default.
		assertTrue(parameters.isRunInBackground());
	}
}
