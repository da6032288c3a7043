/*
 * Copies the script's job table into plain Java fields once, when the job is built, so later
 * readers use the getters and never touch the Lua table. The no-argument constructor leaves the
 * strings null, the download flag false, the timeout zero and both maps empty.
 */
package com.wellato.binary.utility;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Map;

/**
 * One on-demand blob request, read from the script's job table: blobid, blobname (the image
 * column), url, httpheaders, params (the posted payload), uploadrequest (false for a download),
 * networktimeout (ms) and requestType (the request state).
 */
public class Job {

	private String blobid;
	private String imageColumnName;
	private String url;
	private String reqState;
	private boolean isDownload;
	private int networkTimeout;
	private Map<String, String> headers = new HashMap<String, String>();
	private Map<String, Object> payload = new HashMap<String, Object>();

	public Job() {
	}

	public Job(LuaTable job) {
		blobid = string(job, OnDemandUtilityConstants.JOB_BLOBID);
		imageColumnName = string(job, OnDemandUtilityConstants.JOB_BLOBNAME);
		url = string(job, OnDemandUtilityConstants.JOB_URL);
		reqState = string(job, OnDemandUtilityConstants.REQUEST_TYPE);
		// Only a boolean true under uploadrequest marks an upload. A missing, nil, false or
		// non-boolean value makes the job a download.
		isDownload = !Boolean.TRUE.equals(job.getTable(OnDemandUtilityConstants.UPLOAD_REQUEST));
		Object timeout = job.getTable(OnDemandUtilityConstants.NETWORK_TIMEOUT);
		// A missing or non-numeric timeout becomes 0. A fractional value such as 1500.7 is cut to
		// 1500 by intValue.
		networkTimeout = timeout instanceof Number ? ((Number) timeout).intValue() : 0;
		Object table = job.getTable(OnDemandUtilityConstants.JOB_HTTP_HEADERS);
		if (table instanceof LuaTable) {
			for (Object key : ((LuaTable) table).getKeys()) {
				// Keys and values become strings, so two keys with the same string form keep only
				// the later value.
				headers.put(key.toString(), String.valueOf(((LuaTable) table).getTable(key)));
			}
		}
		table = job.getTable(OnDemandUtilityConstants.JOB_HTTP_PARAMS);
		if (table instanceof LuaTable) {
			for (Object key : ((LuaTable) table).getKeys()) {
				// Payload values keep their Lua types, unlike header values.
				payload.put(key.toString(), ((LuaTable) table).getTable(key));
			}
		}
	}

	private static String string(LuaTable table, String key) {
		Object value = table.getTable(key);
		// Only LuaNil counts as absent. Any other value, a number included, comes back as its
		// string form.
		return value == LuaNil.nil ? null : value.toString();
	}

	public String getBlobid() {
		return blobid;
	}

	public String getImageColumnName() {
		return imageColumnName;
	}

	public String getUrl() {
		return url;
	}

	public String getReqState() {
		return reqState;
	}

	public boolean getIsDownload() {
		return isDownload;
	}

	public int getNetworkTimeout() {
		return networkTimeout;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public Map<String, ?> getPayload() {
		return payload;
	}
}
