/*
 * Builds, once and only in the constructor, the headers that sign a single PUT of body to the
 * template's endpointUrl. It hashes the body, forms the canonical request over the host,
 * x-amz-content-sha256 and x-amz-date headers, derives the signing key by chained HMACs over the
 * credential scope, and signs. getRequestHeaders returns those headers, and the request sent must
 * use the same host that was signed here. Any failure, from bad JSON to a missing algorithm,
 * becomes BinaryDataException 6006.
 */
package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.exception.BinaryDataException;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Signs an upload to an S3 endpoint with AWS Signature Version 4 (HMAC-SHA256). The endpointUrl
 * comes from the processed template; accessKey, secretKey, region and the optional sessionToken
 * come from the template or else from the upload parameters.
 */
public class S3HMACGenerator {

	public enum OperationType {
		UPLOAD
	}

	/**
	 * Only the constructor fills this map. The getter hands out this same map, so a caller's
	 * changes show up in later calls.
	 */
	private final HashMap<String, String> requestHeaders = new HashMap<String, String>();

	public S3HMACGenerator(HashMap<String, Object> params, String processedTemplate, byte[] body, OperationType operationType) throws BinaryDataException {
		try {
			JSONObject template = new JSONObject(processedTemplate);
			URL url = new URL(template.getString("endpointUrl"));
			String region = value(template, params, "region");
			String sessionToken = value(template, params, "sessionToken");
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			String amzDate = format.format(new Date());
			// The first eight characters are the yyyyMMdd day, so the scope and x-amz-date always
			// agree on the day.
			String scope = amzDate.substring(0, 8) + "/" + region + "/s3/aws4_request";
			String payloadHash = hex(MessageDigest.getInstance("SHA-256").digest(body));
			// Default ports are left out, so https on 443 signs as the bare host while port 8443
			// signs as host:8443.
			String host = url.getHost() + (url.getPort() == -1 || url.getPort() == url.getDefaultPort() ? "" : ":" + url.getPort());
			// The path and query go in as the URL already encodes them. An empty path is signed as
			// a single slash.
			String canonicalRequest = "PUT\n" + (url.getPath().isEmpty() ? "/" : url.getPath()) + "\n"
					+ (url.getQuery() == null ? "" : url.getQuery()) + "\n"
					+ "host:" + host + "\nx-amz-content-sha256:" + payloadHash + "\nx-amz-date:" + amzDate + "\n\n"
					+ "host;x-amz-content-sha256;x-amz-date\n" + payloadHash;
			String stringToSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
					+ hex(MessageDigest.getInstance("SHA-256").digest(canonicalRequest.getBytes(StandardCharsets.UTF_8)));
			// Key derivation starts from AWS4 plus the secret, then applies HMAC in scope order:
			// the day, the region, s3, then aws4_request.
			byte[] key = ("AWS4" + value(template, params, "secretKey")).getBytes(StandardCharsets.UTF_8);
			for (String part : scope.split("/")) {
				key = hmac(key, part);
			}
			requestHeaders.put("x-amz-date", amzDate);
			requestHeaders.put("x-amz-content-sha256", payloadHash);
			// The security token header is sent only when a sessionToken is given, and it is not
			// among the signed headers.
			if (sessionToken != null) {
				requestHeaders.put("x-amz-security-token", sessionToken);
			}
			requestHeaders.put("Authorization", "AWS4-HMAC-SHA256 Credential=" + value(template, params, "accessKey") + "/" + scope
					+ ", SignedHeaders=host;x-amz-content-sha256;x-amz-date, Signature=" + hex(hmac(key, stringToSign)));
		} catch (Exception e) {
			throw new BinaryDataException(6006, "Unable to sign the upload request", e, null);
		}
	}

	public HashMap<String, String> getRequestHeaders() {
		return requestHeaders;
	}

	private static String value(JSONObject template, HashMap<String, Object> params, String key) {
		// The template wins over params whenever it has the key.
		Object value = template.has(key) ? template.opt(key) : params.get(key);
		return value == null ? null : value.toString();
	}

	private static byte[] hmac(byte[] key, String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
	}

	private static String hex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			// Each byte becomes two lowercase hex digits. %02x prints a negative byte as its
			// unsigned value, so -1 becomes ff.
			builder.append(String.format("%02x", b));
		}
		return builder.toString();
	}
}
