/*
 * Runs one job: it sets the shared client's response timeout from the job, then posts the job.
 */
package com.wellato.binary.utility;

public class JobManager {

	public static void processJob(Job job) {
		BinaryLogger
				.logDebug("[kony.sync.pollingThread.JobManager]  processing Job : Blob id :"
						+ job.getBlobid());
		BinaryAsyncHttpClient client = BinaryAsyncHttpClient.getInstance();
		client.setNetworkTimeout(job.getNetworkTimeout());
		client.post(job);
	}
}
