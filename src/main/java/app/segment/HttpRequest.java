/*
 * Implements a browser-style HTTP request object for a script VM on top of HttpURLConnection.
 * open2 records the method, URL and credentials and moves to readyState 1, after which
 * setRequestHeader2 collects headers and send either runs doRequest on a new thread (async) or
 * inline. doRequest opens the connection, lets configureConnection apply headers, timeouts, TLS
 * and the optional integrity helper, writes any POST/PUT body, follows redirects by calling
 * itself, reads the body according to its content type, and raises progress and ready-state
 * events. Events run on the UI thread through dispatchEvent and fireOnReadyStateChange, and a
 * worker thread blocks until each handler returns. Script property reads and writes go through
 * getTable and setTable, which compute status, response and constants and turn on* assignments
 * into listeners.
 */
package app.segment;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.util.LuaTableConverter;
import com.solvavo.api.OSLib;
import com.solvavo.api.ui.BlockingTask;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vm.VmCallbackHandler;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Runnable carries the async send, the progress callback receives multipart upload progress, and
 * the connection callbacks turn a lost network into an abort.
 */
public final class HttpRequest extends KonyJSObject implements Runnable , MultipartEntity.ProgressListener, ConnectionListener{

    private String method;
    private String url;
    /**
     * Keyed case-sensitively; setRequestHeader2 joins a repeated key's values with ", ".
     */
    private Hashtable<String, String> requestHeaders = new Hashtable<String, String>();
    private List<NameValuePair> formParams = new ArrayList<NameValuePair>();
    private URL parsedUrl;
    private String username;
    private String password;
    /**
     * Set by open2; abort only acts while this is true.
     */
    private Boolean async = Boolean.valueOf(true);
    private HttpURLConnection connection = null;
    private String responseText;
    /**
     * Text decoded once from the raw response so repeated responseText reads do not consume the
     * stream again.
     */
    private String cachedResponseText;
    private KonyJSONString jsonResponse;
    private String responseType;
    private ContentHolder rawResponse;
    private UploadObject uploadTracker = null;
    /**
     * Reset by open2; decides whether the response path fires progress alone or loadstart followed
     * by progress.
     */
    private boolean loadStartFired = false;
    /**
     * Set by onProgress once upload progress with a known total has fired, so the response path
     * skips its own progress event.
     */
    private boolean progressFired = false;
    private int statusCode;
    /**
     * Reset by send and counted across recursive doRequest calls; the 21st redirect throws.
     */
    private int redirects;
    /**
     * These keys default to lower case; the static block swaps in camel-case names when the
     * runtime asks for them, and getTable compares interned keys against them with ==.
     */
    private static String timeoutKey = "timeout";
    private static String statusKey = "status";
    private static String statusTextKey = "statustext";
    private static String responseTypeKey = "responsetype";
    private static String responseKey = "response";
    private static String readyStateKey = "readystate";
    private static String onReadyStateChangeKey = "onreadystatechange";
    private static String userAgent;
    private static boolean expectContinue;
    /**
     * Runs 0 to 4, matching the UNSENT..DONE constants that getTable returns.
     */
    private int readyState = 0;
    /**
     * Keyed by interned event name; a list may hold the same function more than once.
     */
    private Hashtable<String, ArrayList<Function>> eventListeners = new Hashtable<String, ArrayList<Function>>();
    /**
     * Kept until doRequest finishes so a redirect can resend the same body.
     */
    private Object sendData;// to store user data
    private boolean multipart;
    private boolean cookieSent;
    private static boolean keepAlive;
    /**
     * Set by send and run, cleared by abort; configureConnection and doRequest check it to stop
     * work after an abort.
     */
    private boolean sending = false;   
    /**
     * Both timeouts are held in milliseconds; null leaves the connection's own default.
     */
    private Integer requestTimeout= null;
    private Integer resourceTimeout= null;
    /**
     * True once the raw response stream has been wrapped; setJSObject and close use it to decide
     * whether the connection may be dropped.
     */
    private boolean rawDataCached = false;
    /**
     * Holds the start time until the response arrives, then is overwritten with the elapsed
     * milliseconds for the event logger.
     */
    private long requestStartTime = 0L;
    private VmCallbackHandler mainHandler = null;
    /**
     * Volatile because getStatusCode may run on the script thread while the worker sets it; until
     * it is true the status reads as -1.
     */
    private volatile boolean responseAvailable = false;
    /**
     * A per-request copy, or null when none is configured or the host is not allowed.
     */
    private HttpIntegrityValidator integrityHelper = null;
    private static String integrityStatusKey = "integrityStatus";

    static {
        // camel-case property names when the runtime asks for them
        if (KonyMain.usesCamelCaseProperties()) {
            timeoutKey = "timeout";
            statusKey = "status";
            statusTextKey = "statusText";
            responseTypeKey = "responseType";
            responseKey = "response";
            readyStateKey = "readyState";
            onReadyStateChangeKey = "onReadyStateChange";
        }

        // The user agent ends with the first element of the OS info array.
        OSLib lib = new OSLib();
        userAgent = "URLConnection/android/" + lib.getOsInfo()[0].toString();
        expectContinue = true;
        keepAlive = ConfigReader.isKeepAliveEnabled();
        // This JVM system property sets how many idle connections HttpURLConnection keeps per host
        // for keep-alive.
        System.setProperty("http.maxConnections", "" + ConfigReader.getMaxConnections());
        expectContinue = ConfigReader.isExpectContinueEnabled();
    }

    /**
     * Registers for network connect and disconnect callbacks and reads timeouts from an optional
     * option table in the first parameter.
     */
    public HttpRequest(Object[] lstParams, long lpJSObject) {
    	
    	mainHandler = KonyMain.getVmCallbackHandler();
        this.jsHandle = KonyJSVM.createPersistent(lpJSObject);
        KonyMain context = KonyMain.getActivityContext();
        if (context != null) {
			context.registerConnectionListener(this);
		}
    	        
        // Without an option table in the first parameter both timeouts stay null.
        if (lstParams.length > 0 && lstParams[0] instanceof LuaTable) {
			LuaTable option = (LuaTable) lstParams[0];
			// The cast assumes a Double; a missing option gives null and leaves that timeout
			// unset.
			Object convertType = CommonUtil.convertType(option.getTable("timeoutIntervalForRequest"), 1);
			// Kept in milliseconds: 2.5 seconds becomes 2500.
			this.requestTimeout = convertType != null ? (int)((Double) convertType * 1000) : null;
			convertType = CommonUtil.convertType(option.getTable("timeoutIntervalForResource"), 1);
			this.resourceTimeout = convertType != null ? (int)((Double) convertType * 1000) : null;
		}
        
        // Starts in UNSENT.
        readyState = 0;
        fireEvent("readystatechange");
        
    }

    // Used by the release tasks once the request has finished.
    void releaseJsHandle() {
        this.jsHandle = 0L;
    }

    void completeUpload() {
        // Reads through super so that the getTable override does not create an upload object here.
        Object upload = super.getTable("upload");
        if (upload != null && upload != LuaNil.nil) {
            ((UploadObject) upload).dispose();
        }
    }

    /**
     * Builds the event table handed to listeners. The type is interned so == matches the literals.
     * Only loadstart, progress and load carry sizes: ("progress", 512, 2048) gives loaded 512 and
     * total 2048 with lengthComputable true, while a total of 0 or less reports false with both
     * sizes 0.
     */
    private static LuaTable createProgressEvent(String eventType, long currentSize, long totalSize) {
        String eventName = eventType.intern();
        LuaTable event = new LuaTable();
        event.setTable("type", eventName);
        if (eventName == "loadstart" || eventName == "progress" || eventName == "load") {
			if (totalSize > 0) {
				event.setTable("lengthComputable", true);
				event.setTable("loaded", currentSize);
				event.setTable("total", totalSize);
			} else {
				event.setTable("lengthComputable", false);
				event.setTable("loaded", 0);
				event.setTable("total", 0);
			}

		}
        
        
        return event;

    }

    /**
     * Maps the Content-Type to one of four literals, which are interned, so callers compare them
     * with ==. "application/json; charset=utf-8" contains application/json and gives json;
     * "text/html" gives document; a missing or unknown type gives rawdata. With no connection the
     * result is "".
     */
    public static String getResponseType(HttpURLConnection connection2) {
        if (connection2 == null) {
            return "";
        }
        String type = connection2.getContentType();

        if (type == null) {
            return "rawdata";
        } else if (type.contains("application/text") || type.contains("text/plain")) {
            return "text";
        } else if (type.contains("application/json")) {
            return "json";
        } else if (type.contains("application/xml") || type.contains("text/xml") || type.contains("text/html")|| type.contains("application/rss+xml")) {
            return "document";
        } else {
            return "rawdata";
        }
    }

    /**
     * URL-encodes the pairs in UTF-8 and joins them with "&": ("a","1 2") and ("b",null) give
     * "a=1+2&b=". A pair with a null name adds only its separator.
     */
    private static String encodeForm(List<NameValuePair> params) throws UnsupportedEncodingException {

        boolean first = true;
        StringBuilder result = new StringBuilder();
        for (NameValuePair pair : params) {
            if (first)
                first = false;
            else
                result.append("&");

            String name = pair.getName();
            String value = pair.getValue();
            if (name != null) {
                result.append(URLEncoder.encode(name, "UTF-8"));
                result.append("=");
                if (value != null) {
                    result.append(URLEncoder.encode(value, "UTF-8"));
                }
            }
        }

        return result.toString();

    }

    private void fireEvent(String eventType) {
        this.fireEventListeners(eventType, 0, 0);
    }

    private static int effectivePort(URL u) {
        return u.getPort() != -1 ? u.getPort() : u.getDefaultPort();
    }

    // Credentials and cookie headers only follow a redirect to the same scheme, host and port.
    private void retainCredentialsFor(String location) {
        URL target;
        try {
            target = new URL(location);
        } catch (MalformedURLException e) {
            return;
        }
        if (parsedUrl != null
                && parsedUrl.getProtocol().equalsIgnoreCase(target.getProtocol())
                && String.valueOf(parsedUrl.getHost()).equalsIgnoreCase(String.valueOf(target.getHost()))
                && effectivePort(parsedUrl) == effectivePort(target)) {
            return;
        }
        this.username = null;
        this.password = null;
        // Removing through the iterator avoids a ConcurrentModificationException while the key set
        // is walked.
        for (Iterator<String> it = requestHeaders.keySet().iterator(); it.hasNext();) {
            String key = it.next();
            if (key.equalsIgnoreCase("Authorization") || key.equalsIgnoreCase("Proxy-Authorization")
                    || key.equalsIgnoreCase("Cookie")) {
                it.remove();
            }
        }
    }

    /**
     * Applies everything that must be set before connecting. It returns false when the request was
     * aborted or the URI or method was rejected, and doRequest then returns before sending
     * anything.
     */
    private boolean configureConnection(String requestURL) {
        StringBuffer str = new StringBuffer(requestURL);

        try {
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setUseCaches(false);
                              
             
            // Credentials come from open2; an Authorization entry in requestHeaders is set later
            // and replaces this value.
            if (this.username != null && this.password != null) {
                String credentials = Base64.encodeToString((this.username + ":" + this.password).getBytes(), Base64.NO_WRAP);
                String authorizationString = "Basic " + credentials;
                connection.setRequestProperty("Authorization", authorizationString);
            }
            
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "" + str.toString());
            
            // java.net.URI is stricter than URL, so a string URL accepts (one with a space, say)
            // ends here in the URISyntaxException catch.
            URI uri = new URI(str.toString());

            // Only these five methods are set; any other name leaves HttpURLConnection's default
            // of GET.
            if (method.equals("DELETE")) {
                connection.setRequestMethod("DELETE");
            } else if (method.equals("GET")) {
                connection.setRequestMethod("GET");
            } else if (method.equals("HEAD")) {
                connection.setRequestMethod("HEAD");
            } else if (method.equals("POST")) {
                connection.setRequestMethod("POST");
            } else if (method.equals("PUT")) {
                connection.setRequestMethod("PUT");
            }           
            
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn","http request method is " + method);

            if (requestTimeout != null) {
           		// Milliseconds from the constructor's options in seconds. When unset, the
           		// connection keeps its default.
           		connection.setConnectTimeout(requestTimeout);
           		KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "setConnectionParams : timeoutIntervalForRequest : setConnectTimeout :: " + requestTimeout);
           	}
           	if (resourceTimeout != null) {
           		connection.setReadTimeout(resourceTimeout);
           		KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "setConnectionParams : timeoutIntervalForResource : setReadTimeout :: " + resourceTimeout);
           	}
           	// A timeout property set before send takes effect now that the connection exists.
           	if (super.getTable(timeoutKey) != LuaNil.nil) {
           		setTable(timeoutKey, super.getTable(timeoutKey));
           	}

            
            // HTTPS connections get the configured TLS settings and socket factory before
            // connecting.
            if (uri.toString().startsWith("https://")) {
                SslConfigurator.configure((HttpsURLConnection) connection);
                ((HttpsURLConnection) connection).setSSLSocketFactory(SslConfigurator.getSocketFactory());
            }
            
            connection.setRequestProperty("Connection", keepAlive ? "Keep-Alive" : "close");
            connection.setRequestProperty("User-Agent", userAgent);
            
            
            // The Expect header goes only with POST and PUT, the methods that write a body.
            if (expectContinue && (method.equals("POST") || method.equals("PUT"))) {
                connection.setRequestProperty("Expect", "100-continue");
            }
                                                
            // Integrity checking is dropped for hosts the validator does not allow, so later steps
            // just test for null.
            integrityHelper = HttpIntegrityValidator.copy();
            if(null != integrityHelper){
                if(!integrityHelper.isHostAllowed(parsedUrl.getHost())){
               	 integrityHelper = null;
                }
            }
            

            if (ConfigReader.isGzipEnabled()) {
                connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
            }

            cookieSent = false;
            // Script headers are applied last, so they replace the defaults above with the same
            // name.
            if (requestHeaders.size() > 0) {
                for (Enumeration<String> keys = requestHeaders.keys(); keys.hasMoreElements();) {
                	String key = keys.nextElement();
                	KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "Header Set is -- Name = " + key + " Value = " + requestHeaders.get(key));
                	// skip content-type when multi-part is present
                	if (multipart && key.equalsIgnoreCase("Content-Type")) {
						continue;
					}
                    connection.setRequestProperty(key, requestHeaders.get(key));
                    // Only the exact key "Cookie" counts; "cookie" is still sent but leaves
                    // cookieSent false.
                    if (key.equals("Cookie")) {
                        cookieSent = true;
                    }
                }
            }

            if (cookieSent) {
                CookieManager2.applyCookies(uri);
            }

            // An abort that ran while the connection was being set up ends the request here.
            if (!sending) {
                return false;
            }
            
            if(EventLogger.isActive()){
        		EventLogger.notifyTableEvent(url, (Hashtable) null, (String) null);
        	}
            
            // Redirects are handled in doRequest so credentials can be stripped on a change of
            // origin and 303 can switch to GET.
            connection.setInstanceFollowRedirects(false);
            return true;
        } catch (URISyntaxException e) {
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "" + e.getMessage());
        } catch (ProtocolException e) {
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "" + e.getMessage());
        }
        return false;
    }
    
    /**
     * Dispatch the currently prepared XHR event.
     * 
     * If the call is made in the UI thread, the XHR event is invoked directly.
     * Otherwise the message is posted to the UI thread and the current thread
     * is blocked until the callback is complete.
     */
    private void dispatchEvent(Object fn, LuaTable luaTable) {
        
    	// A property that was never set reads as nil, and there is nothing to call.
    	if (fn == LuaNil.nil)
    		return;
    	
        // The message carries the function in obj and this request plus the event table in the
        // bundle under "this" and "key0".
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = fn;

        Bundle data = new Bundle(2);
        data.putSerializable("this", this);
        data.putSerializable("key0", luaTable);
        msg.setData(data);

        if (Thread.currentThread() == mainHandler.getThread()) {
            // The caller is in the UI thread. Invoke the callback directly.
            try {
            	KonyJavaScriptVM vm = new KonyJavaScriptVM();
				vm.dispatchMessage(msg);
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(e));
			}
            return;
        }

        // Post the message to the main thread and wait for it to be completed.
        BlockingTask task = new BlockingTask(new UrlConnMessageTask(this, msg));
        mainHandler.post(task);
        task.waitForCompletion();
    }

    /**
     * Invoke all event listeners and upload event listeners for the given event
     */
    private void fireEventListeners(String eventType, long currentSize, long totalSize) {
    	KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", " raising eventlistener callback event type ::" + eventType);

        // One event table is shared by all request listeners for this call; upload listeners get a
        // table of their own.
        ArrayList<Function> fns = eventListeners.get(eventType);
        LuaTable luaTable = null;
        
        if (fns != null && fns.size() > 0) {
            luaTable = createProgressEvent(eventType, currentSize, totalSize);
            
            for (Object fn : fns) {
                dispatchEvent(fn, luaTable);
            }
        }

        // read the stored upload object directly so that none gets created here
        Object store = super.getTable("upload");
        if (store != null && store != LuaNil.nil) {
            UploadObject uo = (UploadObject) store;
            fns = uo.getListeners(eventType);
            if (fns != null && fns.size() > 0) {
            	LuaTable uploadTable = createProgressEvent(eventType, currentSize, totalSize);
                for (Object fn : fns) {
                    dispatchEvent(fn, uploadTable);
                }
            }
        }
    }

    /**
     * A rawdata connection stays open because the response stream may still be read through the
     * response property; setJSObject disconnects it later if it never was.
     */
    private void close() {
        if (responseType != "rawdata" && connection != null) {
            connection.disconnect();
        }
        
        KonyMain context = KonyMain.getActivityContext();
        if (context != null) {
			context.unregisterConnectionListener(this);
		}
    }

    /**
     * The handler is read through getTable, so it is whatever the ready-state property holds; it
     * is called with this request as its only argument.
     */
    private void fireOnReadyStateChange() {
        Object fn = this.getTable(onReadyStateChangeKey);

        if (fn == LuaNil.nil)
        return;
        
        // The caller is not in the UI thread. Post it and wait for completion.
        if (Thread.currentThread() != mainHandler.getThread()) {
            BlockingTask task = new BlockingTask(new UrlConnCallbackTask(this, fn));
            mainHandler.post(task);
            task.waitForCompletion();

        } else {
            // Caller is in the UI thread. Invoke the callback immediately.
            try {
            	((Function) fn).execute(new Object[] { this });
            } catch (Exception e) {
            	KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Uses the statusCode field, so it must run after the status has been read; -1 picks the error
     * stream. A gzip Content-Encoding wraps the stream to decompress it, and any failure gives
     * null.
     */
    private InputStream getResponseStream() {
        if (connection == null)
            return null;
        try {
            InputStream stream = null;
            // getInputStream throws for error responses, so those use the error stream.
            if (statusCode < 400 && statusCode >= 0) {
                stream = connection.getInputStream();
            } else {
                stream = connection.getErrorStream();
            }
            String contentEncoding = connection.getHeaderField("Content-Encoding");
            if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                stream = new GZIPInputStream(stream);
            }
            return stream;
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "" + e.getMessage());
        }
        return null;
    }

    /**
     * Gives -1 before a response is available and 0 when reading the code throws; any code it
     * reads is also stored as the status property.
     */
    private int getStatusCode() {
        int statusCode = -1;
        if (null != connection && responseAvailable) {
            statusCode = 0;
            try {
                statusCode = connection.getResponseCode();
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(e));
            }
            super.setTable(statusKey, statusCode);
        }
        return statusCode;
    }

    /**
     * Stores the message as statusText even when it is null.
     */
    private String getStatusMessage() {
        String statusMsg = null;        
        if (null != connection) {
            try {
    			statusMsg = connection.getResponseMessage();
    		} catch (Exception e) {
    			KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(e));
    		}
    	}
        super.setTable(statusTextKey, statusMsg);
        return statusMsg;
    }

    /**
     * Runs one request on the calling thread and calls itself for each redirect. Events fire from
     * here, so on an async request the handlers run on the UI thread while this worker waits.
     */
    private void doRequest(final Object formData) {
        if (url == null)
            return;

        try {
            // Parsed again because a redirect changes url before the recursive call.
            parsedUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new LuaError(0, "Syntax Error", "Invalid Url for HttpRequest.open() " + url);
        }

        // CookieHandler.setDefault is process-wide, so every later HttpURLConnection uses this
        // request's cookie store until another request replaces it.
        CookieHandler manager = new CookieManager2(CookieManager2.getCookieStore(parsedUrl.toString()), CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        CookieHandler.setDefault(manager);

        MultipartBodyBuilder builder = null;
        OutputStream outputStream = null;
        // Cleared so getTable and abort see no connection or response while this one is being
        // opened.
        connection = null;
        responseAvailable = false;

        try {
            connection = (HttpURLConnection) parsedUrl.openConnection();
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "HttpURLConnection.openConnection failed");
            KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(e));
            // Returning before the try block means no load or loadend event fires for a failed
            // open.
            return;
        }

        if (connection == null) {
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "HttpURLConnection.openConnection failed");
            return;
        }
       
        requestStartTime = System.currentTimeMillis();

        // Also outside the try, so an aborted or misconfigured request ends with no completion
        // events.
        if (!configureConnection(url)) {
            return;
        }

        try {
        	// == works because open2 interns the method and redirects assign a literal.
        	if (method == "GET" || method == "HEAD" || method == "DELETE") {
        		if(integrityHelper != null){
        			// Requests without a body hash the empty-body marker; the header value is the
        			// nonce, a semicolon, then the hash.
        			String requestChecksumValue = integrityHelper.createRequestHash(HttpIntegrityValidator.getEmptyBodyMarker());
        			
        			connection.setRequestProperty(integrityHelper.getHeaderName(), integrityHelper.getNonce()+";"+requestChecksumValue);
        			
        			KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "integrity req header = " + integrityHelper.getHeaderName() + 
        					" value = " + integrityHelper.getNonce()+";"+ requestChecksumValue);
        		}
		        connection.connect();
		        // Pins are checked after connect, before any body is written or the response read.
		        if (connection instanceof HttpsURLConnection && PublicKeyPinner.isPinningEnabled()) {
					PublicKeyPinner pinner = new PublicKeyPinner();
					pinner.verifyPins((HttpsURLConnection) connection);
				}
			}
        	else if (method == "POST" || method == "PUT") {
        		byte[] content = null;
        		cookieSent = false;
        		String requestChecksumValue=null;
                HttpEntity entity = null;
                if (formData != null) {
                    if (multipart) {
						// The files come from a parameter object or from a single content object
						// passed to send.
						builder = new MultipartBodyBuilder();
						if (formData instanceof RequestParams2) {
							RequestParams2 params = (RequestParams2) formData;
							builder.setFilesFrom(params);
						} else {
							builder.setSingleFile((ContentHolder) formData);
						}
						// Passing this makes the entity report upload progress to onProgress while
						// writeTo runs.
						entity = new MultipartEntity(builder.buildEntity(), this);
						connection.setDoOutput(true);
						// Chunked mode with 0 uses the default chunk size, since the multipart
						// length is not known in advance.
						connection.setChunkedStreamingMode(0);
						connection.addRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
						if (integrityHelper != null) {
	        				// A multipart body gets the default request hash rather than a digest
	        				// of its bytes.
	        				requestChecksumValue = integrityHelper.createDefaultRequestHash();
	        				KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "MultiPart =  true");
	        				connection.setRequestProperty(integrityHelper.getHeaderName(), integrityHelper.getNonce()+";"+ requestChecksumValue);
						}
					} else {
						String data = null;
						// A String body is sent as is and a parameter object is form-encoded; any
						// other type leaves data null.
						if (formData instanceof String) {
							data = (String) formData;
						} else if (formData instanceof RequestParams2) {
							RequestParams2 params = (RequestParams2) formData;
							formParams = params.getPairs();
							if (formParams.size() > 0) {
								data = encodeForm(formParams);
							}
						}
						content = CommonUtil.stringToBytes(data);
						if (integrityHelper != null) {
							String body = HttpIntegrityValidator.getEmptyBodyMarker();
							int contentLength = 0;
							if(content != null ){
								contentLength = content.length;
							}
							// An empty body hashes the same marker as GET; otherwise the hash
							// covers the hex digest of the bytes.
							if(contentLength != 0){
								body = integrityHelper.digestHex(content);
							}

							KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "Post contentLength = " + contentLength);
							requestChecksumValue = integrityHelper.createRequestHash(body);
							connection.setRequestProperty(integrityHelper.getHeaderName(), integrityHelper.getNonce() + ";" + requestChecksumValue);
						}
					}
                } else if (integrityHelper != null) {					
                	KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "formData is null ");
					requestChecksumValue = integrityHelper.createRequestHash(HttpIntegrityValidator.getEmptyBodyMarker());
					connection.setRequestProperty(integrityHelper.getHeaderName(), integrityHelper.getNonce() + ";" + requestChecksumValue);
				}
                if (integrityHelper != null) {
                	KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "integrity req header = " + integrityHelper.getHeaderName() 
                			+ " value = " + integrityHelper.getNonce() + ";" + requestChecksumValue);
                }
                // Without doOutput getOutputStream below throws.
                connection.setDoOutput(true);
                connection.connect();
                if (connection instanceof HttpsURLConnection && PublicKeyPinner.isPinningEnabled()) {
					PublicKeyPinner pinner = new PublicKeyPinner();
					pinner.verifyPins((HttpsURLConnection) connection);
				}
                // getOutputStream must follow setDoOutput; for non-chunked bodies
                // HttpURLConnection buffers the bytes until the response is read.
                outputStream = connection.getOutputStream();       
                
                if (multipart) {
                	if (entity != null) {
                		entity.writeTo(outputStream);
                	} else {
                		KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "MultipartEntitiy is null !! ");
                	}
				} else if (content != null) {
					outputStream.write(content);
				}
                outputStream.flush();
                CommonUtil.closeQuietly(outputStream);
            } else {
                // Other methods stop here; the finally block still fires the completion events.
                return;
            }
        	
            // An abort during the upload clears sending, which skips response handling; the
            // finally block then finishes the events.
            if (sending) {
                responseAvailable = true;
                // The label lets an empty text body leave the block early.
                processResponse:
                if (connection != null) {                	
					// A read timeout thrown here reaches the SocketTimeoutException catch below.
					connection.getResponseCode();
					statusCode = getStatusCode();
					
					if(EventLogger.isActive()){
						JSONObject metaData = null;
						
						try{
							requestStartTime = System.currentTimeMillis() - requestStartTime;
							
							metaData = new JSONObject();
							metaData.put("httpcode", statusCode);
							metaData.put("resptime", requestStartTime);
							EventLogger.notifyEvent(url, null, metaData);
							
						}catch(Exception e){
							KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(e));
						}
						
					}
					
					// A 4xx or 5xx fires error and then still goes on to read the body and fire
					// load.
					if (statusCode >= 400 && statusCode <= 599) {
                		fireEvent("error");
                	}
					// Handle Redirection
					if (statusCode == 301 || statusCode == 302 || statusCode == 303 || statusCode == 307) {
						// redirects is reset only by send, so the count covers the whole chain;
						// the ProtocolException reaches the IOException catch and fires error.
						if (++redirects > 20) {
							throw new ProtocolException("Server redirected too many times (20)");
						}
						String location = null;
						String locationUpper = getResponseHeader("Location");
						String locationLower = getResponseHeader("location");
						location = (null == locationUpper) ? locationLower : locationUpper;
						KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "Redirection Location = " + location);
						// if redirection location is not equal to full URI then compute full URI to be redirected
						try {
							new URL(location);
						} catch (MalformedURLException x) {
							String path = parsedUrl.getPath();
							if (!path.equals("")) {
								int index = url.indexOf(path);
								String paramterTemp = url.substring(0, index);
								location = paramterTemp + location;
							}else{
								location = url + location;
							}
						}
						// Credentials are stripped before url changes, since the check compares
						// against parsedUrl of the current request.
						retainCredentialsFor(location);
						connection.disconnect();
						url = location;
						// 303 resends as GET; the other codes resend the same method and body,
						// which is why sendData is kept until the end.
						if (statusCode == 303) {
							method = "GET";
						}
						doRequest(sendData);	
					}else{
                	

	                    // HEADERS_RECEIVED is reported only for async requests.
	                    if (async) {
	                        readyState = 2;
	                        fireEvent("readystatechange");
	                        fireOnReadyStateChange();
	                    }
	                    
	                    responseType = getResponseType(connection);
	                    // Raw data is not read here; the body stays on the connection for the
	                    // response property, so only the header hash can be checked.
	                    if (responseType == "rawdata") {
	                    	//checksum check on response header if Checksumvalidation is enable for this Service
							if (integrityHelper != null && integrityHelper.isValidateResponse()) {
								// Hashes are checked for 304 and for any code outside 300 to 309;
								// a 200 is checked, a 300 is not.
								if (statusCode == 304 || statusCode < 300 || statusCode > 309) {
									KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "HTTP_RESPONSE_TYPE_RAWDATA case");
									String checksum = getResponseHeader(integrityHelper.getHeaderName());		
									integrityHelper.verifyResponseHash(checksum);
								}
							}
						}else {
	                    	// Text, JSON and document bodies are read whole so responseText can be
	                    	// built and the body hash checked.
	                    	byte[] responseBody = HttpIntegrityValidator.readStreamOrNull(getResponseStream());
	                    	//checksum check for non zero response body
							if (integrityHelper != null && integrityHelper.isValidateResponse()) {
								if (statusCode == 304 || statusCode < 300 || statusCode > 309) {
									String checksum = getResponseHeader(integrityHelper.getHeaderName());
									
									if(null != responseBody){
										KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "response contentLength = " + responseBody.length);
									} else {
										KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "response is Empty ");
									}
									if(null != checksum){
										KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "Checksum Byte array Length = " + checksum.length());
									} else {
										KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "response Checksum is Empty ");
									}
									integrityHelper.verifyResponseBody(checksum, responseBody);
								}
							}
							// Leaving here skips the LOADING and DONE steps below; the finally
							// block fires load, loadend and readystatechange.
							if (responseBody == null) {
								// without a body the remaining events are left to the finally block
								break processResponse;
							}
							// Decoded with the platform default charset, not the one named in
							// Content-Type.
							responseText = new String(responseBody);
	                    }

	                    if (async) {
	                        readyState = 3;
	                        // When no upload progress fired, the first pass after open2 fires only
	                        // progress and marks loadStartFired; loadStartFired already set gives
	                        // loadstart then progress.
	                        if (!progressFired) {
	                            if (!loadStartFired) {
	                                this.fireEvent("progress");
	                                loadStartFired = true;
	                            } else {
	                                this.fireEvent("loadstart");
	                                fireEvent("progress");
	                            }
	                        }
	                        fireOnReadyStateChange();
	                        fireEvent("readystatechange");
	                    }

	                    // An abort while the body was read drops the connection and any response;
	                    // readyState stays 3, so the finally block reports DONE.
	                    if (!sending) {
	                        if (connection != null) {
	                            connection.disconnect();
	                        }
	                        responseText = null;
	                        if (rawResponse != null) {
	                            rawResponse.clear();
	                            rawResponse = null;
	                            rawDataCached = false;
	                        }
	                    } else {
	                        readyState = 4;
	                        this.fireEvent("load");
	                        this.fireEvent("loadend");
	                        fireOnReadyStateChange();
	                        fireEvent("readystatechange");
	                        // A handler run above may call open2, which sets readyState back to 1;
	                        // the release and close are then skipped for the reopened request.
	                        if(readyState == 4) {
	                            if(jsHandle != 0L) {
	                            	mainHandler.post(new ReleaseUrlConnRequestAltTask(this));
	                                this.close();
	                            }
	                        }
	                    }
	                }
                }
                // Headers are logged only when a text body was read.
                if (responseText != null) {
                    // Log the response headers
	                Map<String, List<String>> headerFields = connection.getHeaderFields();
	                if (headerFields != null) {
	                    int keysize = headerFields.size();
	                    for(int i=0; i< keysize; i++) {
			            	String headerKey = connection.getHeaderFieldKey(i);
			            	String headerValue = connection.getHeaderField(i);
			            	if ((headerKey != null) && (headerValue != null)) {
			            		KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "Response Header - Name  = " + headerKey + " Value = " + headerValue);
			            	}
			            	
	            		}
	                }
               }
            } else {
                return;
            }

        } catch (SocketTimeoutException ste){
         	KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "SocketTimeoutException = " + ste.getMessage());
         	this.fireEvent("timeout");
        } catch (IOException io) {
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "" + io.getMessage());
            // Skipped after an abort or once DONE was reported, so the error events fire at most
            // once here.
            if (sending && readyState != 4) {
                readyState = 4;
                this.fireEvent("error");
                this.fireEvent("loadend");
                fireOnReadyStateChange();
                fireEvent("readystatechange");
            }
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(e));
        } finally {
            CommonUtil.closeQuietly(outputStream);
            if(readyState != 4){
	           	readyState = 4;
	            this.fireEvent("load");
	            this.fireEvent("loadend");
	            fireOnReadyStateChange();
	            fireEvent("readystatechange");
            }
            if (readyState == 4) {
                if (jsHandle != 0L) {
                	mainHandler.post(new ReleaseUrlConnRequestTask(this));
                    this.close();
                }
            }
            // Releases the file streams the multipart builder opened.
            if (builder != null) {
                builder.closeStreams();
            }
        }

        // Reached only without an early return: the parameters are cleared and the body dropped so
        // a later redirect cannot reuse them.
        if (formData != null && formData instanceof RequestParams2) {
            ((RequestParams2) formData).clear();
        }
        formParams = null;
        sendData = null;
    }

    @Override
    public void onProgress(long currentSize, long totalSize) {
        if (totalSize > 0) {
            fireEventListeners("progress", currentSize, totalSize);
            progressFired = true;
        }
    }

    /**
     * Starts a new request on this object. It clears the cached response and integrity state but
     * keeps requestHeaders. The method is interned so doRequest can compare it with ==, an invalid
     * URL throws a script error, and readyState becomes 1 before readystatechange, loadstart and
     * the ready-state handler fire.
     */
    public final void open2(String method, String requestURL, Boolean isAsync, String username, String password) {
    	integrityHelper = null;
    	responseText = null;
    	jsonResponse = null;
    	cachedResponseText = null;
        KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn","open invoked on TID = " + Thread.currentThread().getId() +" requestUrl = "+ requestURL);
        
    	

        loadStartFired = false;
        if (rawResponse != null) {
            rawResponse.clear();
            rawResponse = null;
            rawDataCached = false;
        }
        this.method = method;
        this.method = this.method.intern();
        this.url = requestURL;
        try {
            this.parsedUrl = new URL(this.url);
        } catch (MalformedURLException e) {
            throw new LuaError(0, "Syntax Error", "Invalid Url for HttpRequest.open()");
        }

        this.async = isAsync;
        this.username = username;
        this.password = password;
        KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn","isAsync = " + isAsync +" requestUrl = "+parsedUrl);
           

        this.readyState = 1;
        this.fireEvent("readystatechange");
        this.fireEvent("loadstart");
        this.fireOnReadyStateChange();

    }

    /**
     * Acts only for async requests that have a connection. Disconnecting makes a blocked read on
     * the worker throw, and clearing sending keeps doRequest from reporting success.
     */
    public final void abort() {
        if (async && connection != null) {
            connection.disconnect();
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn", "abort disconnect called on a previous connection on TID = "
                                                               + Thread.currentThread().getId()+ " requestUrl = "+ parsedUrl);

            sending = false;
            this.fireEvent("abort");            
        }
    }

    /**
     * Reads from the current connection, which after a redirect is the last one opened.
     */
    public final String getResponseHeader(String header) {
        return connection.getHeaderField(header);
    }

    /**
     * Values that are not functions and names outside the eight listed events are ignored. Adding
     * the same function twice calls it twice.
     */
    public final void addEventListener(String eventType, Object fn) {

        if (!(fn instanceof Function)) {
            return;
        }

        eventType = eventType.intern();
        Function func = (Function) fn;

        // Interned above, so == matches the literals.
        if (eventType == "loadstart" || eventType == "progress" || eventType == "load" || eventType == "loadend" || eventType == "readystatechange"
                || eventType == "timeout" || eventType == "error" || eventType == "abort") {
            ArrayList<Function> event = eventListeners.get(eventType);
            if (event == null) {
                event = new ArrayList<Function>();
                eventListeners.put(eventType, event);
            }
            event.add(func);
        }
    }

    @Override
    public void onConnected() {
    }

    /**
     * Removes only the first matching entry; Hashtable lookup uses equals, so the name needs no
     * interning here.
     */
    public final void removeEventListener(String eventType, Object fn) {
        ArrayList<Function> event = eventListeners.get(eventType);
        if (event == null) {
            return;
        }
        event.remove(fn);
    }

    /**
     * Builds a table of all response headers; entries with a null key are skipped. Values of a
     * repeated name are joined: Set-Cookie a=1 and Set-Cookie b=2 give "a=1, b=2".
     */
    public final LuaTable getAllResponseHeaders() {
        LuaTable response = null;
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        if (headerFields != null) {
            response = new LuaTable();
            // A repeated header has one index per value, so the fields are read up to the first
            // missing index rather than the number of keys.
            String headerValue;
            for (int index = 0; (headerValue = connection.getHeaderField(index)) != null; index++) {
                String headerKey = connection.getHeaderFieldKey(index);
                if (headerKey != null && headerValue != null) {
                    Object existing = response.getTable(headerKey);
                    if ((existing != LuaNil.nil) && (existing != null)) {
                        headerValue = ((String) existing).concat(", " + headerValue);   
                    }
                    response.setTable(headerKey, headerValue);
                }
            }
        }
        return response;
    }

    /**
     * On the UI thread abort runs directly; on any other thread it runs on a new thread, and only
     * when a connection exists.
     */
    public final void abortInBackground() {
    	Looper mainLooper = KonyMain.getMainHandler().getLooper();
        if (Thread.currentThread() == mainLooper.getThread()) {
            abort();
        } else {        	
            if (connection != null) {
            	Thread abortThread = new Thread(new UrlConnAbortTask(this));
            	abortThread.start();
            }
        }
    }
    
    /**
     * Keys are interned so they can be compared with the static key names and literals using ==.
     * Reading status queries the connection every time, and response builds its value lazily from
     * the response type.
     */
    @Override
    public final Object getTable(Object key) {
        key = ((String) key).intern();
        if (key == statusKey) {
            return getStatusCode();
        } else if (key == statusTextKey) {
            return getStatusMessage();
        } else if (key == responseTypeKey) {
            if (responseType == null) {
                return super.getTable(key);
            } else {
                return responseType;
            }
        } else if (key == responseKey) {
            if (connection == null) {
                return null;
            }

            // The JSON wrapper is built once from responseText and reused until open2 clears it.
            if (responseType == "json") {
                if (jsonResponse == null && responseText != null) {
                    jsonResponse = new KonyJSONString(responseText, null);
                } 
                return (KonyJSONString)jsonResponse;
            } else if (responseType == "rawdata") {
                // The stream is wrapped only once; rawDataCached then keeps setJSObject from
                // disconnecting.
                if (rawResponse == null) {
                    InputStream stream = getResponseStream();
                    if (stream == null)
                        return null;
                    rawResponse = (ContentHolder) KonyJSVM.createJSObject("kony.types.RawBytes",
                            new Object[] { stream, 1006 });
                    rawDataCached = true;
                }
                return (ContentHolder)rawResponse;
            } else {            	
                return responseText;
            }
        } else if (key == readyStateKey) {
            // Script numbers are doubles, so readyState and the state constants are returned as
            // Double.
            return new Double(readyState);
		} else if (key == integrityStatusKey) {
			if (integrityHelper != null) {
						return integrityHelper.getValidationResult();
			} else {
				// 0 is returned when no integrity helper applies to this request.
				return 0;
			}
        } else if (key == "responseText") {
            if (responseType == "rawdata") {
                if (cachedResponseText != null) {
                    return cachedResponseText;
                }
                if (rawResponse == null) {
                    InputStream stream = getResponseStream();
                    if (stream == null)
                        return null;
                    rawResponse = (ContentHolder) KonyJSVM.createJSObject("kony.types.RawBytes",
                            new Object[] { stream, 1006 });
                    rawDataCached = true;
                }

                // Decoded once from the raw object and cached, so later reads do not read the
                // stream again.
                cachedResponseText = rawResponse.readTextFromStream();
                return cachedResponseText;
            } else {
                return responseText;
            }
        } else if (key == "upload") {
            Object upload = super.getTable("upload");
            if (upload != null && upload != LuaNil.nil) {
                return upload;
            } else {
                // Created on first read and stored, so listeners added to it are found by
                // fireEventListeners.
                uploadTracker = UploadObject.create();
                super.setTable("upload", uploadTracker);
                return uploadTracker;
            }
        } else if (key == "DONE") {
            return new Double(4);
        } else if (key == "LOADING") {
            return new Double(3);
        } else if (key == "HEADERS_RECEIVED") {
            return new Double(2);
        } else if (key == "OPENED") {
            return new Double(1);
        } else if (key == "UNSENT") {
            return new Double(0);
        }
        return super.getTable(key);
    }
    
    /**
     * Needs readyState 1, the state set by open2. Keys are case-sensitive, so "Accept" and
     * "accept" stay separate, and setting "Accept" to a then to b sends "a, b".
     */
    public final void setRequestHeader2(String key, String value) {
        if (readyState != 1) {
            throw new LuaError(0, "InvalidStateError", "HttpRequest's setRequestHeader() called before HttpRequest's open()");
        }
        String header = requestHeaders.get(key);
        if(null != header){
        	value = header +", "+ value;
        }        
        requestHeaders.put(key, value);        
    }

    /**
     * Needs readyState 1 and no send in progress. It sets up the body and multipart flag, then
     * runs the request on a new thread when async or on the calling thread otherwise.
     */
    public final void send(Object data) {
        KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn","send invoked on TID = " + Thread.currentThread().getId() +" requestUrl = "+ url);
           

        if (readyState != 1) {
            throw new LuaError(0, "InvalidStateError", "HttpRequest's send method called before HttpRequest's open");
        }
        if (sending) {
            throw new LuaError(0, "InvalidStateError", "HttpRequest's send method called without HttpRequest's open");
        }

        // Drops a raw response left from a previous request on this object.
        if (rawResponse != null) {
            rawResponse.clear();
            rawResponse = null;
            rawDataCached = false;
        }

        sendData = data;
        redirects = 0;
        // set multipart for file uploads
        if (sendData instanceof RequestParams2) {
            RequestParams2 rm = (RequestParams2) sendData;
            Hashtable<String, ContentHolder> files = rm.getFiles();
            if (files != null && files.size() > 0) {
                multipart = true;
            }
        } else if (sendData instanceof ContentHolder) {
            multipart = true;
        } else if (sendData instanceof LuaTable) {
            // Script tables are converted to Java objects before doRequest sees them.
            sendData = LuaTableConverter.convert((LuaTable) sendData);
        }

        // Set before the thread starts so a second send throws at once.
        sending = true;
        if (async) {
            new Thread(this).start();
        } else {
            sending = true;
            doRequest(this.sendData);
        }
    }

    @Override
    public void onDisconnected() {
        // A lost network aborts a request in progress.
        this.abortInBackground();
    }

    @Override
    public void run() {
        // abort disconnects a connection left from an earlier send on this object; if there is one
        // it also fires abort and clears sending, which is set again next.
        this.abort();
        sending = true;
        doRequest(this.sendData);        
    }

    /**
     * Drops the connection once a rawdata response has been completed without its stream being
     * wrapped, since nothing will read it later.
     */
    @Override
    public final void setJSObject(long lpJSObject) {
        super.setJSObject(lpJSObject);
        // release the connection when raw data is expected but its stream was never handed out
        if (responseType == "rawdata" && !rawDataCached && connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public final void setTable(Object key, Object value) {
        // The value is stored first so the timeout branch and later getTable calls can read it
        // back.
        super.setTable(key, value);
        key = ((String) key).intern();
        // Applies once a connection exists; configureConnection applies an earlier one. Values are
        // seconds: 2.5 gives 2500 ms, and a non-numeric value gives 180000 ms. Both the read and
        // connect timeouts are set.
        if (connection != null && key == timeoutKey) {
            Double dVal = null;
            int timeout = 3 * 60 * 1000;
            Object objVal = super.getTable(timeoutKey);
            // The value is converted to a Double before scaling, so a numeric string such as "2.5"
            // may also give 2500 ms if convertType accepts it.
            if ((dVal = (Double) CommonUtil.convertType(objVal, 1)) != null) {
                timeout = (int) (dVal * 1000);
            }
            connection.setReadTimeout(timeout);
            connection.setConnectTimeout(timeout);
            KonyApplication.getLogger().log(0, "KonyHttpRequestURLConn","setTimeout :: setReadTimeout & setConnectTimeout :: " + timeout);
            return;
        }

        // Assigning a handler adds a listener rather than replacing one, so assigning twice calls
        // both. The ready-state property itself is called by fireOnReadyStateChange, not added.
        if (key == "onloadstart") {
            this.addEventListener("loadstart", value);
        } else if (key == "onprogress") {
            this.addEventListener("progress", value);
        } else if (key == "onload") {
            this.addEventListener("load", value);
        } else if (key == "onloadend") {
            this.addEventListener("loadend", value);
        } else if (key == "onreadystatechange" && key != onReadyStateChangeKey) {
            this.addEventListener("readystatechange", value);
        } else if (key == "ontimeout") {
            this.addEventListener("timeout", value);
        } else if (key == "onerror") {
            this.addEventListener("error", value);
        } else if (key == "onabort") {
            this.addEventListener("abort", value);
        }
    }   

}
