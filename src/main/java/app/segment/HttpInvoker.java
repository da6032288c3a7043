/*
 * Sends one GET or POST request through HttpURLConnection and turns the reply into a result pair,
 * or into a ServiceException that carries an app error code. A caller builds an instance with a
 * URL, adds parameters and headers with setProperty, setHeader and setRequestHeaders, calls
 * connect(), and then passes the instance to processResponse. processResponse reads and closes the
 * body, checks integrity hashes when they are configured, and follows redirects by building and
 * connecting a new instance recursively. connect() never throws; it records failures in errorCode
 * and errorMessage, and getStatusCode maps HTTP statuses onto the same code space. The static
 * state, including the response cache and the user agent, is set up once and shared by every
 * instance.
 */
package app.segment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.OSLib;
import com.solvavo.vm.LuaNil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CacheResponse;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class HttpInvoker implements ServiceConnection, ConnectionListener {
	/**
	 * Built once in the static block from the first entry of the OS info array;
	 * configureConnection sends it on every request.
	 */
	private static String userAgent;
	/**
	 * When true, the static block sets the http.maxConnections system property, which the
	 * platform's HttpURLConnection pool reads.
	 */
	private static boolean connectionPooling = true;
	/**
	 * Stays null if cache installation failed, and then connect() skips the conditional-request
	 * lookup for GET.
	 */
	private static HttpResponseCache responseCache = null;
	/**
	 * When set, requests whose options method is post or put get an Expect: 100-continue header.
	 */
	private static boolean expectContinue;
	/**
	 * Decoded into localHost during static initialisation; a request to that host skips the
	 * connectivity check in connect().
	 */
	private static String encodedLocalHost = "MTI3LjAuMC4x";
	/**
	 * Keeps its initial value if decoding fails, and in that case the connectivity check is
	 * applied to every host.
	 */
	private static String localHost = "";
	/**
	 * Size in megabytes; the static block multiplies it by 1024 * 1024, so the default of 10 gives
	 * a cache of 10485760 bytes.
	 */
	private static long cacheSizeMb = 10L;

	/**
	 * Selects the Connection request header: Keep-Alive when true, close when false.
	 */
	private static boolean keepAlive;

	private String url;
	private String errorMessage;
	HttpURLConnection connection;
	private URL requestUrl;
	/**
	 * 1 means GET and 0, the constructor default, means POST; configureConnection sets no method
	 * for any other value, and connect() treats every non-1 value as a POST with a body.
	 */
	private int requestMethod;
	private boolean followRedirects;
	/**
	 * Lets processResponse follow 301 and 307 in addition to 302, which it always follows.
	 */
	private boolean redirectAllowed;
	/**
	 * Hop count; each redirect instance receives the count of its parent plus one.
	 */
	private int redirects;
	/**
	 * -1 means no error was recorded; processResponse throws as soon as it sees any other value.
	 */
	private int errorCode;
	private boolean multipart;
	private List<NameValuePair> params;
	private Hashtable<String, String> headers;
	private boolean useCache;
	private boolean hasCookies;
	/**
	 * 1 makes processResponse return the body as raw bytes; any other value returns it as a
	 * String.
	 */
	private int responseType;
	private Hashtable<Object, Object> options;
	private String defaultMethod;
	private String serviceId;
	/**
	 * Cache entry found for a GET; getErrorStream serves its body when the server answers 304.
	 */
	private CacheResponse cachedResponse;
	/**
	 * Response code read at the end of connect(); processResponse bases its redirect decision on
	 * this stored value.
	 */
	private int status;
	private URI requestUri;
	/**
	 * Per-request copy of the integrity settings; null when validation is off or the host is not
	 * allowed.
	 */
	private HttpIntegrityValidator integrity;
	private boolean aborted;
	/**
	 * Body stream opened at the end of connect(); processResponse reads it fully and then closes
	 * it.
	 */
	InputStream inputStream;
	private static final String SERVICE_INVOKER = "ServiceInvokerURLConn";
	
	

	static {
		new OSLib();
		// Only the first element of getOsInfo() is used, turned into text and appended to the
		// fixed prefix.
		userAgent = "URLConnection/android/" + new OSLib().getOsInfo()[0].toString();
		keepAlive = ConfigReader.isKeepAliveEnabled();
		connectionPooling = ConfigReader.isConnectionPoolingEnabled();
		// The property must be set before connections are opened so the pool picks up the limit.
		if (connectionPooling) {
			System.setProperty("http.maxConnections", ConfigReader.getMaxConnections() + "");
		}
		expectContinue = ConfigReader.isExpectContinueEnabled();

		try {
			byte[] decodedBytes = Base64Codec.decode(encodedLocalHost);
			localHost = new String(decodedBytes);
		} catch (Exception e) {
			KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "unable to decode local host ip");
		}

		cacheSizeMb = ConfigReader.getCacheSizeMb();
		// Cached responses are stored in an "http" subdirectory of the app cache directory.
		File responseCacheDirectory = new File(KonyMain.getAppContext().getCacheDir(), "http");

		// On API 14 and later the install call is made directly; on older levels the class and
		// method are looked up by reflection, so a missing class ends in the catch and
		// responseCache stays null.
		if (Build.VERSION.SDK_INT >= 14) {
			try {
				// Support for response cache in android 4.0+
				responseCache = HttpResponseCache.install(responseCacheDirectory, cacheSizeMb * 1024 * 1024);
				KonyApplication.getLogger().log(0x00000004, "ServiceInvokerURLConn",
						"HTTP response cache installation successful with size(MB) = :" + cacheSizeMb);
			} catch (Exception httpResponseCacheNotAvailable) {
				KonyApplication.getLogger().log(0x00000004, "ServiceInvokerURLConn",
						"HTTP response cache installation failed:" + httpResponseCacheNotAvailable);
			}
		} else {
			try {
				responseCache = (HttpResponseCache) Class.forName("android.net.http.HttpResponseCache").getMethod("install", new Class[] {
						File.class, long.class }).invoke(null, new Object[] { responseCacheDirectory, cacheSizeMb * 1024 * 1024 });
				KonyApplication.getLogger().log(0x00000004, "ServiceInvokerURLConn",
						"HTTP response cache installation successful with size(MB) = :" + cacheSizeMb);
			} catch (Exception e) {
				KonyApplication.getLogger().log(0x00000004, "ServiceInvokerURLConn", "HTTP response cache installation failed:" + e);
			}
		}
	}

	/**
	 * Defaults to POST (requestMethod 0) with errorCode and status at -1, so that nothing counts
	 * as failed or answered until connect() runs.
	 */
	public HttpInvoker(String url) {
		connection = null;
		requestMethod = 0;
		followRedirects = false;
		redirectAllowed = false;
		errorCode = -1;
		params = new ArrayList<NameValuePair>();
		headers = new Hashtable<String, String>();
		useCache = false;
		options = null;
		defaultMethod = null;
		serviceId = null;
		cachedResponse = null;
		status = -1;
		requestUri = null;
		integrity = null;
		this.url = url;
		KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "URL is -- " + url);
		// When an activity context exists, this instance registers as its connection listener;
		// close() unregisters it.
		KonyMain act = KonyMain.getActivityContext();
		if (act != null)
			act.registerConnectionListener(this);
	}

	public HttpInvoker(String url, boolean useCache) {
		this(url);
		this.useCache = useCache;
	}

	/**
	 * Requires connect() to have produced a connection; it is called only from processResponse
	 * after that check has passed.
	 */
	private String getResponseHeader(String key) {
		return connection.getHeaderField(key);
	}

	/**
	 * Builds an application/x-www-form-urlencoded body in UTF-8; for example [("a","1
	 * 2"),("b",null)] gives "a=1+2&b=", because a null value still writes the key and "=".
	 */
	private static String encodeParams(List<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder buffer = new StringBuilder();
		boolean first = true;
		String key;
		String value;
		for (NameValuePair pair : params) {
			if (first) {
				first = false;
			} else {
				buffer.append("&");
			}
			key = pair.getName();
			value = pair.getValue();
			if (key != null) {
				buffer.append(URLEncoder.encode(key, "UTF-8"));
				buffer.append("=");
				if (value != null) {
					buffer.append(URLEncoder.encode(value, "UTF-8"));
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Produces the map returned or attached to exceptions by processResponse, with the keys
	 * responsecode, url, and, when available, headers and integrityStatus.
	 */
	private HashMap<String, Object> buildResultMap() {
		HashMap<String, Object> result = new HashMap<String, Object>();

		if (connection != null) {
			CookieManager2.getCookieStore(url).getCookies();
		}
		result.put("cookies", null);

		int respCode;
		Double value;
		// The raw HTTP code is used only when a body stream was opened and the code can be read;
		// otherwise getStatusCode supplies the mapped app code, for example 1016 after an unknown
		// host.
		if (connection != null && inputStream != null && (respCode = getResponseCode()) != -1) {
			value = new Double(respCode);
		} else {
			value = new Double(getStatusCode());
		}
		result.put("responsecode", value);

		result.put("url", url);
		if (connection != null) {
			HashMap<Object, Object> headersMap = getHeaderMap();
			result.put("headers", headersMap);
		}

		if (integrity != null) {
			result.put("integrityStatus", integrity.getValidationResult());
		}

		return result;
	}

	/**
	 * Returns the options "method" entry in lower case, or "" when options are missing, the entry
	 * is nil, or it is not a String.
	 */
	private String getMethod2() {
		String m = "";
		if (options != null) {
			Object o = options.get("method");
			if (o != null && o != LuaNil.nil && o instanceof String) {
				m = ((String) o).toLowerCase(Locale.ENGLISH);
			}
		}
		return m;
	}

	/**
	 * Applies all request settings before any bytes are sent, which HttpURLConnection requires;
	 * returns false with errorCode set to 1005 or 1012 so that connect() stops.
	 */
	private boolean configureConnection() {
		if (!useCache) {
			connection.setRequestProperty("Cache-Control", "no-cache");
			connection.setUseCaches(false);
		}

		hasCookies = false;
		try {
			// The URI is kept for cookie application here and for the cache lookup in connect().
			requestUri = new URI(requestUrl.toString());
			String methodName = null;
			if (requestMethod == 1) {
				methodName = "GET";
				connection.setRequestMethod("GET");
			} else if (requestMethod == 0) {
				methodName = "POST";
				connection.setRequestMethod("POST");
			}
			KonyApplication.getLogger().log(0, SERVICE_INVOKER , "http request method is " + methodName);
		} catch (URISyntaxException e1) {
			KonyApplication.getLogger().log(0, SERVICE_INVOKER , "" + e1.getMessage());
			errorCode = 1005;
			errorMessage = "Invalid input url";
			return false;
		} catch (ProtocolException e1) {
			KonyApplication.getLogger().log(0, SERVICE_INVOKER , "" + e1.getMessage());
			errorCode = 1012;
			errorMessage = "Request Failed";
			return false;
		}

		// Caller headers are applied after the cache header, so a caller-supplied Cache-Control
		// replaces the no-cache value.
		if (headers.size() > 0) {
			Enumeration<String> h = headers.keys();
			do {
				if (!h.hasMoreElements()) {
					break;
				}
				String n = h.nextElement();
				KonyApplication.getLogger().log(0, SERVICE_INVOKER , "Header Set is -- " + "Name = " + n);
				connection.setRequestProperty(n, headers.get(n));
				// A Cookie header set by the caller marks the request as carrying cookies.
				if (n.equals("Cookie")) {
					hasCookies = true;
				}
			} while (true);
		}

		// Cookies are applied only when the caller explicitly set a Cookie header.
		if (hasCookies) {
			CookieManager2.applyCookies(requestUri);
		}

		String method = getMethod2();
		if (expectContinue && ((method.equals("post")) || (method.equals("put")))) {
			connection.setRequestProperty("Expect", "100-continue");
		}

		String urlString = requestUrl.toString();
		// An https URL is configured through SslConfigurator, and the socket factory is set
		// explicitly on the connection.
		if (urlString.startsWith("https://")) {
			SslConfigurator.configure((HttpsURLConnection) connection);
			((HttpsURLConnection) connection).setSSLSocketFactory(SslConfigurator.getSocketFactory());
		}

		// The timeout option is given in seconds and may be fractional: "2.5" becomes 2500 ms. An
		// unparsable value keeps the default of 180000 ms (three minutes). The same value is used
		// for both connect and read.
		int timeout = 180000;
		if (options != null) {
			Object o = options.get("timeout");
			if (o != null) {
				try {
					double dblTimeout = Double.parseDouble(o.toString());
					timeout = (int) (dblTimeout * 1000);
				} catch (NumberFormatException nfe) {

				}
			}

		}
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		// followRedirects controls only the platform's automatic redirects; processResponse
		// follows redirects manually.
		connection.setInstanceFollowRedirects(followRedirects);

		if (keepAlive) {
			connection.setRequestProperty("Connection", "Keep-Alive");
		} else {
			connection.setRequestProperty("Connection", "close");
		}

		connection.setRequestProperty("User-Agent", userAgent);
		if (ConfigReader.isGzipEnabled()) {
			connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
		}

		// A fresh copy is taken for each request, because the nonce and the validation result
		// belong to this exchange.
		integrity = HttpIntegrityValidator.copy();
		if (integrity != null) {
			if (!integrity.isHostAllowed(requestUrl.getHost())) {
				// It indicates don't attach integrity headers with request and
				// validate response.
				integrity = null;
			}
		}
		return true;
	}

	/**
	 * Returns one value per header name, or null when there is no connection or no header map.
	 */
	private HashMap<Object, Object> getHeaderMap() {
		if (connection == null) {
			return null;
		}

		Map<String, List<String>> rh = connection.getHeaderFields();
		if (rh == null) {
			return null;
		}

		int length = rh.size();
		HashMap<Object, Object> ht = new HashMap<Object, Object>();
		// Loops by index up to the number of distinct names; getHeaderField(name) gives the last
		// value of a repeated header, and index entries with a null key, such as the status line,
		// are skipped.
		for (int i = 0; i < length; i++) {
			String n = connection.getHeaderFieldKey(i);
			String v = connection.getHeaderField(n);
			if (n != null) {
				ht.put(n, v);
			}
		}
		return ht;
	}

	/**
	 * The flag is set before any closing happens, so isAborted() reports a cancel even while the
	 * close is still queued.
	 */
	public final void abort() {
		aborted = true;
		// On the thread of KonyMain.getMainHandler() the connection is closed at once; from any other thread
		// the close is posted as a ConnectionCloser.
		if (Thread.currentThread() == KonyMain.getMainHandler().getThread()) {
			if (connection != null) {
				connection.disconnect();
				CommonUtil.closeQuietly(inputStream);
			}
		} else {
			KonyMain.getMainHandler().post(new ConnectionCloser(this));
		}
	}

	@Override
	public final void close() {
		abort();
		// close() aborts first, then unregisters this instance from the activity context.
		KonyMain actContext = KonyMain.getActivityContext();
		if (actContext != null) {
			actContext.unregisterConnectionListener(this);
		}
	}

	@Override
	public final InputStream getErrorStream() {
		// On a 304 the fresh stream has no body, so the body stored by the cache entry is
		// returned, wrapped for gzip if the cached Content-Encoding says so; if that fails, or on
		// any other status, the stream opened in connect() or a newly opened one is returned.
		status = getResponseCode();
		if (status == 304 && this.cachedResponse != null) {
			try {
				InputStream body = cachedResponse.getBody();
				List<String> valueList = cachedResponse.getHeaders().get("Content-Encoding");
				String value = (valueList != null) ? valueList.get(0) : null;
				if (value != null && value.equalsIgnoreCase("gzip")) {
					body = new GZIPInputStream(body);
				}
				KonyApplication.getLogger().log(0, SERVICE_INVOKER , "Read data from cache.");
				return body;
			} catch (Exception e) {
				KonyApplication.getLogger().log(0, SERVICE_INVOKER , "Failed to read data from cache.");
				KonyApplication.getLogger().log(0x00000002, SERVICE_INVOKER , Log.getStackTraceString(e));
			}
		}
		if (inputStream != null) {
			return inputStream;
		} else {
			return getInputStream();
		}
	}

	@Override
	public final InputStream getInputStream() {
		// Each call opens a stream from the connection; statuses of 400 or above, or -1, read the
		// error stream, since getInputStream throws for them. A gzip Content-Encoding is unwrapped
		// here. Returns null when there is no connection or opening fails.
		if (connection != null) {
        	int status = getResponseCode();
			try {
				InputStream instream;
				if (status >= 400 || status < 0) {
					instream = connection.getErrorStream();
				} else {
					instream = connection.getInputStream();
				}

				String contentEncoding = connection.getHeaderField("Content-Encoding");
				if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
					instream = new GZIPInputStream(instream);
				}

				return instream;
			} catch (Exception e) {
				KonyApplication.getLogger().log(0, SERVICE_INVOKER , "" + e.getMessage());
			}
			return null;
		} else {
			return null;
		}
	}

	@Override
	public final int getResponseCode() {
		// Returns -1 when there is no connection or the code cannot be read, for example after a
		// timeout.
		if (connection != null) {
			try {
				return connection.getResponseCode();
			} catch (Exception e) {
				KonyApplication.getLogger().log(0, SERVICE_INVOKER , "Failed reading response code " + e.getMessage());
			}
		}
		return -1;
	}

	@Override
	public final int getStatusCode() {
		// Maps an HTTP status onto app codes: 200 stays 200, 302 becomes 1001, 404 becomes 1012,
		// 405 becomes 1007, 408 becomes 1014, 500 becomes 1000, and 503 becomes 1001. With no
		// connection, or an unreadable code, it returns errorCode.
		int status = -1;
		if (connection != null) {
			status = getResponseCode();
			KonyApplication.getLogger().log(0, SERVICE_INVOKER , "HTTP ResponseCode = " + status);
                	if (status == -1)
                		return errorCode;
                	else if (status >= 300 && status < 400) {
				errorMessage = "Service unavailable. Please try later";
				return 1001;
			} else if (status >= 400 && status <= 500) {
				if (status == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
					errorMessage = "Request Timed out";
					return 1014;
				} else if (status == HttpURLConnection.HTTP_BAD_METHOD) {
					errorMessage = "Invalid method provided";
					return 1007;
				} else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
					errorMessage = "Unknown Error while connecting";
					return 1000;
				} else {
					errorMessage = "Request Failed";
					return 1012;
				}
			} else if (status <= 500) {
				return status;
			} else {
				errorMessage = "Service unavailable. Please try later";
				return 1001;
			}
		}
		return errorCode;
	}

	@Override
	public final String getErrorMessage() {
		// A failed request with a recorded message returns that message; otherwise the body is
		// read and returned as text, which consumes a freshly opened stream.
		if (!isSuccess() && errorMessage != null) {
			return errorMessage;
		}
		byte response[] = HttpIntegrityValidator.readStreamOrNull(getInputStream());
		if (response != null) {
			return new String(response);
		}
		return null;
	}

	public final boolean isAborted() {
		// True once abort() ran; a failed connect (no connection) is an error, not a cancel.
		return aborted;
	}

	@Override
	public final boolean isSuccess() {
		// Only 200 and 304 count as success; every other code, including redirects, goes to the
		// failure branch of processResponse.
		if (connection == null) {
			return false;
		}

		int code = getResponseCode();
		if (code == 200 || code == 304) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final void connect() {
		// A null URL fails immediately with 1005, before any cookie or connection state is
		// touched.
		if (url == null) {
			errorCode = 1005;
			errorMessage = "Invalid input url";
			return;
		}
		requestUrl = null;
		String serverUrl = url;
		URL url1 = null;
		if (requestMethod == 1) {
			StringBuffer urlBuff = new StringBuffer(url);
			if (params.size() > 0) {
				urlBuff.append(url.indexOf('?') >= 0 ? '&' : '?');
			}
			for (int i = 0; i < params.size(); i++) {
				NameValuePair p = params.get(i);
				try {
					urlBuff.append(URLEncoder.encode(String.valueOf(p.getName()), "UTF-8") + "=" + URLEncoder.encode(String.valueOf(p.getValue()), "UTF-8") + "&");
				} catch (UnsupportedEncodingException e) {
					KonyApplication.getLogger().log(0, SERVICE_INVOKER , "" + e.getMessage());
					errorCode = 1012;
					errorMessage = "Request Failed";
					return;
				}
			}

			serverUrl = urlBuff.toString();
			KonyApplication.getLogger().log(0, SERVICE_INVOKER , "fullUrl = " + serverUrl);
		}
		try {
			url1 = new URL(serverUrl);
		} catch (MalformedURLException e1) {
			KonyApplication.getLogger().log(0, SERVICE_INVOKER , "" + e1.getMessage());
			errorCode = 1005;
			errorMessage = "Invalid input url";
			return;
		}
		requestUrl = url1;

		// The cookie handler is process-wide, so each connect replaces it with one bound to this
		// URL's store before the connection opens.
		CookieStore cs = CookieManager2.getCookieStore(requestUrl.toString());
		CookieHandler.setDefault(new CookieManager2(cs, CookiePolicy.ACCEPT_ORIGINAL_SERVER));

		try {
			// If opening fails, errorCode stays -1, but processResponse still throws because
			// connection is null.
			connection = (HttpURLConnection) url1.openConnection();
		} catch (Exception e1) {
			KonyApplication.getLogger().log(0x00000002, SERVICE_INVOKER , Log.getStackTraceString(e1));
			KonyApplication.getLogger().log(0, SERVICE_INVOKER , "Serviceinvoker HttpURLConnection.openConnection failed");
			return;
		}

		if (connection == null) {
			return;
		}

		if (!configureConnection())
			return;

		if (connection == null) {
			return;
		}

		boolean hasLocalHost = false;
		String host = url1.getHost();
		if (host != null && host.equals(localHost)) {
			hasLocalHost = true;
		}

		// Connectivity is checked after the connection is configured but before anything is sent;
		// a failure records 1011.
		if (!hasLocalHost && !com.solvavo.api.NetworkType.isConnected(3)) {
			errorCode = 1011;
			errorMessage = "Device has no WIFI or mobile connectivity. Please try the operation after establishing connectivity.";
			KonyApplication.getLogger().log(0, SERVICE_INVOKER , "Device has no WIFI or mobile connectivity");
			return;
		}

		byte requestOutput[] = null;
		HttpEntity multipartEntity = null;
		if (requestMethod == 1) {
			Matcher m = Pattern.compile("(http|https)://(\\S+):(\\S+)@(\\S+)?").matcher(serverUrl);
			if (m.matches()) {
				StringBuilder sb = new StringBuilder();
				sb.append(m.group(2)).append(":").append(m.group(3));
				String authInfo = Base64.encodeToString(sb.toString().getBytes(), Base64.NO_WRAP);
				connection.setRequestProperty("Authorization", "Basic " + authInfo);
			}

			if (EventLogger.isActive()) {
				EventLogger.notifyTableEvent(serverUrl, null, serviceId);
			}

			String contentMD5 = null;
			// request hash
			if (integrity != null) {
				// A GET has no body, so its request hash is computed from the empty-body marker.
				contentMD5 = HttpIntegrityValidator.getEmptyBodyMarker();
				String requestHash = integrity.createRequestHash(contentMD5);
				connection.setRequestProperty(integrity.getHeaderName(), integrity.getNonce() + ";" + requestHash);
			}

			try {
				// Conditional request headers from the cached response
				if (useCache && responseCache != null) {
					HttpResponseCache cache = HttpResponseCache.getInstalled();

					if (cache != null) {
						cachedResponse = cache.get(requestUri, "GET", new HashMap<String, List<String>>());
						if (cachedResponse != null) {
							Map<String, List<String>> respHeader = cachedResponse.getHeaders();
							List<String> etagNames = respHeader.get("ETag");
							String etag = (etagNames != null) ? etagNames.get(0) : null;

							/**
							 * If cached data has eTag then set it to UrlConnection
							 */
							if (etag != null) {
								connection.addRequestProperty("If-None-Match", etag);
							}

							/**
							 * If cached data has lastModified data then set it to UrlConnection
							 */
							if (respHeader.containsKey("Last-Modified")) {
								List<String> lastModifiedData = respHeader.get("Last-Modified");
								if (lastModifiedData != null && !lastModifiedData.isEmpty()) {
									String lastModified = lastModifiedData.get(0);
									if (lastModified != null) {
										connection.addRequestProperty("If-Modified-Since", lastModified);
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				KonyApplication.getLogger().log(0,SERVICE_INVOKER , String.format("Cannot read from cache.", url));
			}

		} else {
			String postContent = null;
			try {
				// In multipart mode the entity is built before connecting, so its Content-Type,
				// including the boundary, can be set as a request header.
				if (multipart) {
					MultipartBuilder multipart = new MultipartBuilder();
					multipart.addParams(params);
					multipartEntity = multipart.build();
					connection.setDoOutput(true);
					connection.addRequestProperty(multipartEntity.getContentType().getName(), multipartEntity.getContentType().getValue());
					// request hash
					if (integrity != null) {
						String digestHex = integrity.createDefaultRequestHash();
						KonyApplication.getLogger().log(0, SERVICE_INVOKER , "bMultiPart =  true");
						String requestHash = digestHex;
						connection.setRequestProperty(integrity.getHeaderName(), integrity.getNonce() + ";" + requestHash);
					}
				} else {
					// With no parameters, postContent stays null, and nothing is written unless
					// stringToBytes returns bytes for it.
					if (params.size() > 0) {
						postContent = encodeParams(params);
					}

					requestOutput = CommonUtil.stringToBytes(postContent);
					// request hash
					if (integrity != null) {
						// An empty body falls back to the empty-body marker; otherwise the hex
						// digest of the exact bytes that will be written is hashed.
						int contentLength = requestOutput != null ? requestOutput.length : 0;
						String contentMD5 = HttpIntegrityValidator.getEmptyBodyMarker();
						if (contentLength != 0) {
							contentMD5 = integrity.digestHex(requestOutput);
						}
						KonyApplication.getLogger().log(0,SERVICE_INVOKER , "Post contentLength = " + contentLength);
						String requestHash = integrity.createRequestHash(contentMD5);
						connection.setRequestProperty(integrity.getHeaderName(), integrity.getNonce() + ";" + requestHash);
						KonyApplication.getLogger().log(0, SERVICE_INVOKER , "req checksum = " + requestHash);
					}
				}
			} catch (UnsupportedEncodingException err) {
				KonyApplication.getLogger().log(0, SERVICE_INVOKER , "" + err.getMessage());
				KonyApplication.getLogger().log(0x00000002, SERVICE_INVOKER , Log.getStackTraceString(err));
				errorCode = 1012;
				errorMessage = "Request Failed";
				return;
			}

			if (EventLogger.isActive()) {
				EventLogger.notifyTableEvent(serverUrl, null, serviceId);
			}
		}
		OutputStream os = null;
		try {
			if (requestMethod == 1) {
				// For GET, connect() sends the request. For POST, getOutputStream below starts it
				// instead.
				connection.connect();
			} else {
				// Getting the output stream starts the POST (it needs doOutput); the body is
				// written, flushed and closed before the response code is read.
				connection.setDoOutput(true);
				os = connection.getOutputStream();

				if (multipart) {
					if (multipartEntity != null) {
						multipartEntity.writeTo(os);
					} else {
						KonyApplication.getLogger().log(0, SERVICE_INVOKER , "MultipartEntitiy is null !! ");
					}
				} else {
					if (requestOutput != null) {
						os.write(requestOutput);
					}
				}
				os.flush();
				CommonUtil.closeQuietly(os);
			}

			// The status is read before the body stream, so that getInputStream chooses between
			// the error and normal streams.
			status = connection.getResponseCode();
			inputStream = getInputStream();
		} catch (SocketTimeoutException lre) {
			KonyApplication.getLogger().log(0, SERVICE_INVOKER , "SocketTimeoutException = " + lre.getMessage());
			KonyApplication.getLogger().log(0x00000002, SERVICE_INVOKER , Log.getStackTraceString(lre));
			errorCode = 1015;
			errorMessage = "Cannot find host";
		} catch (UnknownHostException ee) {
			KonyApplication.getLogger().log(0, SERVICE_INVOKER , "" + ee.getMessage());
			errorCode = 1016;
			errorMessage = "Cannot connect to host";
		} catch (IOException ee) {
			KonyApplication.getLogger().log(0, SERVICE_INVOKER , "" + ee.getMessage());
			KonyApplication.getLogger().log(0x00000002, SERVICE_INVOKER , Log.getStackTraceString(ee));
			errorCode = 1000;
			errorMessage = "Unknown Error while connecting";
		} catch (Exception ee) {
			KonyApplication.getLogger().log(0, SERVICE_INVOKER , "" + ee.getMessage());
			KonyApplication.getLogger().log(0x00000002, SERVICE_INVOKER , Log.getStackTraceString(ee));
			errorCode = 1000;
			errorMessage = "Unknown Error while connecting";
		}finally{
			CommonUtil.closeQuietly(os);
		}

	}

	@Override
	public final void setHeader(String key, String value) {
		// Stored until connect(), where configureConnection applies each header; a "Cookie" key
		// also triggers cookie application.
		headers.put(key, value);
	}

	@Override
	public final void setProperty(Object key1, Object value1) {
		KonyApplication.getLogger().log(0, SERVICE_INVOKER , "key is ---" + key1);
		String key = key1.toString();
		// A key starting with "filename=" switches the request to multipart. The value is parsed
		// as a URI and resolved to a file path through the MediaStore DATA column when the content
		// resolver can answer; otherwise the URI's own path is used.
		if (key.startsWith("filename=")) {
			// Set Multipart variable to true.
			multipart = true;
			String value = value1.toString();
			Uri uri = Uri.parse(value);
			String filePath = uri.getPath();

			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor;
			String picturePath = null;
			Context appCtx = KonyMain.getAppContext();
			if (appCtx != null)
				cursor = appCtx.getContentResolver().query(uri, proj, null, null, null);
			else
				cursor = null;

			if (cursor != null) {
				try {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.moveToFirst()) {
						picturePath = cursor.getString(column_index);
					}
				} finally {
					cursor.close();
				}
			}
			if (picturePath != null) {
				filePath = picturePath;
			} else if (filePath == null) {
				filePath = null;
			}
			params.add(new BasicNameValuePair(key, filePath));
		} else {
			// The service id used for event logging is recorded only while the event logger is
			// active.
			if (EventLogger.isActive() && key.equalsIgnoreCase("serviceID")) {
				serviceId = value1.toString();
			}

			String val = null;
			// Non-string values are sent through toString(), and StringBuffer contents are copied
			// into a String.
			if (value1 instanceof String) {
				val = (String) value1;
			} else if (value1 instanceof StringBuffer) {
				val = new String((StringBuffer) value1);
			} else {
				val = value1.toString();
			}
			params.add(new BasicNameValuePair(key, val));
		}
	}

	@Override
	public final void setRequestHeaders(Hashtable<Object, Object> options) {
		// Only a method of "get" switches to GET; any other value leaves requestMethod as it was,
		// which is POST by default.
		this.options = options;
		String method = getMethod2();
		if (method.equals("get")) {
			requestMethod = 1;
		}
	}

	@Override
	public final void setFollowRedirects(boolean redirect) {
		// Affects only the manual redirect rule in processResponse, not
		// setInstanceFollowRedirects.
		this.redirectAllowed = redirect;
	}

	@Override
	public final void onDisconnected() {
		// Called when the activity signals a disconnect, through the listener registered in the
		// constructor.
		abort();
	}

	@Override
	public final void setUseCaches(boolean useCache) {
		followRedirects = useCache;
	}

	@Override
	public final void setConnectTimeout(int requestMethod) {
		this.requestMethod = requestMethod;
	}

	@Override
	public final void setReadTimeout(int responseType) {
		this.responseType = responseType;
	}

	@Override
	public final void release() {
	}

	/**
	 * Returns {result, resultMap}, where result is bytes or a String depending on responseType, or
	 * throws ServiceException with the result map attached. It must be called after connect();
	 * when following a redirect it calls itself on a new instance.
	 */
	public static Object[] processResponse(HttpInvoker connection) throws ServiceException {
		HashMap<String, Object> resultMap = null;
		Object result = null;
		byte resultData[] = null;
		// Any failure recorded by connect(), or a missing connection, is thrown before the body is
		// touched.
		if (connection.connection == null || connection.errorCode != -1) {
			ServiceException se = new ServiceException(connection.getStatusCode(), connection.getErrorMessage());
			se.setResultData(connection.buildResultMap());
			throw se;
		}
		try {
			// The body is read completely and the stream is always closed, including when the read
			// fails, which is reported as 1011 "Network error".
			resultData = HttpIntegrityValidator.readAllBytes(connection.inputStream);
		} catch (Exception e) {
			KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "" + e.getMessage());
			connection.errorCode = 1011;
			connection.errorMessage = "Network error";
			ServiceException se = new ServiceException(connection.getStatusCode(), connection.getErrorMessage());
			se.setResultData(connection.buildResultMap());
			throw se;
		}
		finally
		{
			CommonUtil.closeQuietly(connection.inputStream);
		}
		if (resultData != null) {
			if (connection.responseType == 1) {
				result = resultData;
			} else {
				result = new String(resultData);
			}
		}
		// On success, resultMap is built only when a body was read, or when response integrity was
		// validated.
		if (connection.isSuccess()) {
			if (result != null) {
				resultMap = connection.buildResultMap();
			}
			if (result != null) {
				String key = null;
				String value = null;
				Map<String, List<String>> headers = connection.connection.getHeaderFields();
				int size;
				/**
				 * Iterate over headers only if they are present
				 */
				if (headers != null) {
					size = headers.size();
					for (int i = 0; i < size; i++) {
						if (connection.connection.getHeaderField(i) != null) {
							value = connection.connection.getHeaderField(connection.connection.getHeaderField(i));
							if (!(value == null)) {
								key = connection.connection.getHeaderField(i);
								KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "Response Header - " + "Name  = " + key + " Value = " + value);
							}
						}
					}
				}
			}

			// For raw data only the header checksum is verified; otherwise the header checksum is
			// checked against the bytes read.
			if (connection.integrity != null && connection.integrity.isValidateResponse()) {
				if (HttpRequest.getResponseType(connection.connection) == "rawdata") {
					KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "HTTP_RESPONSE_TYPE_RAWDATA case");
					String checksum = connection.getResponseHeader(connection.integrity.getHeaderName());
					connection.integrity.verifyResponseHash(checksum);
				} else {
					String checksum = connection.getResponseHeader(connection.integrity.getHeaderName());
					if (resultData != null) {
						KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "response contentLength = " + resultData.length);
					} else {
						KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "response is Empty ");
					}
					if (checksum != null) {
						KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "Checksum Byte array Length = " + checksum.length());
					} else {
						KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "response Checksum is Empty ");
					}
					connection.integrity.verifyResponseBody(checksum, resultData);
				}
				resultMap = connection.buildResultMap();
			}
		} else {
			// A redirect is followed only for 302, or for 301 and 307 when redirectAllowed is set,
			// and for at most 20 hops; every other failure status, or a missing connection, ends in
			// the ServiceException below.
			if (connection.connection == null || connection.redirects == 20
					|| (connection.status != HttpURLConnection.HTTP_MOVED_TEMP && (!connection.redirectAllowed || (connection.status != HttpURLConnection.HTTP_MOVED_PERM && connection.status != 307)))) {
				// Bodies with statuses outside 300–309 are still integrity-checked before the
				// exception is thrown.
				if (connection.integrity != null && connection.integrity.isValidateResponse()) {
					String type = HttpRequest.getResponseType(connection.connection);
					int status = connection.status;
					if (status < 300 || status > 309) {
						String checksum = connection.getResponseHeader(connection.integrity.getHeaderName());
						if (type == "rawdata") {
							KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "Service failure HTTP_RESPONSE_TYPE_RAWDATA case");
							connection.integrity.verifyResponseHash(checksum);
						} else {
							if (resultData != null) {
								KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "response contentLength = " + resultData.length);
							} else {
								KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "response is Empty ");
							}
							if (checksum != null) {
								KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "Checksum Byte array Length = " + checksum.length());
							} else {
								KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "response Checksum is Empty ");
							}
							connection.integrity.verifyResponseBody(checksum, resultData);
						}
					}
				}

				CommonUtil.closeQuietly(connection.inputStream);
				ServiceException se = new ServiceException(connection.getStatusCode(), connection.getErrorMessage());
				se.setResultData(connection.buildResultMap());
				throw se;
			} else {
				// The header is looked up by both capitalisations, and the capitalised form is
				// preferred.
				String newLoc = connection.connection.getHeaderField("Location");
				String headerValue = connection.connection.getHeaderField("location");
				if (newLoc == null) {
					newLoc = headerValue;
				}

				KonyApplication.getLogger().log(0, "ServiceInvokerURLConn", "Redirection Location = " + newLoc);
				try {
					// Parsing only tests whether the location is absolute; a MalformedURLException
					// means it is relative.
					new URL(newLoc);
				} catch (MalformedURLException mee) {
					/**
					 * Relative location: prefix it with the part of the original url before its path.
					 */
					String path = connection.requestUrl.getPath();
					if (!path.equals("")) {
						int indx = connection.url.indexOf(path);
						newLoc = connection.url.substring(0, indx) + newLoc;
					} else {
						newLoc = connection.url + newLoc;
					}
				}

				// The new instance copies the redirect settings, responseType and requestMethod,
				// but not params, headers, options or useCache, so the redirected request carries
				// none of them.
				HttpInvoker obj = new HttpInvoker(newLoc);
				obj.followRedirects = connection.followRedirects;
				obj.responseType = connection.responseType;
				obj.redirectAllowed = connection.redirectAllowed;
				obj.redirects = connection.redirects + 1;
				obj.requestMethod = connection.requestMethod;
				CommonUtil.closeQuietly(connection.inputStream);
				try {
					obj.connect();
					Object tempRes[] = processResponse(obj);
					result = tempRes[0];
					resultMap = (HashMap<String, Object>) tempRes[1];
				} finally {
					// The redirect instance registered itself in its constructor and is never
					// closed, so it is unregistered here whether processResponse returns or
					// throws.
					KonyMain act = KonyMain.getActivityContext();
					if (act != null) {
						act.unregisterConnectionListener(obj);
					}
				}
			}
		}
		return new Object[] { result, resultMap };
	}

}
