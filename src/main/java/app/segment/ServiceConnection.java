package app.segment;

import java.io.InputStream;
import java.util.Hashtable;

/**
 * An interface to manage the service connection.
 */
public interface ServiceConnection {

	/**
	 * Closes this connection.
	 */
	public void close();

	/**
	 * Sets a connection property.
	 * @param property the property
	 * @param value the property value
	 */
	public void setProperty(final Object property, final Object value);

	/**
	 * Returns an input stream to read service response.
	 * @return an input stream to read service response
	 */
	public InputStream getInputStream();

	/**
	 * Returns an error stream to read service response.
	 * @return an error stream to read service response
	 */
	public InputStream getErrorStream();

	/*
	 * Attempts to set-up a connection.
	 */
	public void connect();

	/**
	 * Sets the request properties
	 * @param properties the request headers
	 */
	public void setRequestHeaders(final Hashtable<Object, Object> properties);

	/**
	 * Retrieves the Error Message in string format
	 */
	public String getErrorMessage();

	/**
	 * Retrieves the Response code
	 * @return The value of the response code
	 */
	public int getResponseCode();

	/**
	 * Retrieves the status code.
	 * @return The value of the status code.
	 */
	public int getStatusCode();

	/**
	 * Sets the header value
	 * @param header header name
	 * @param value header value
	 */
	public void setHeader(final String header, final String value);

	/**
	 * Each implementation decides what counts as success; this interface ties it to no particular
	 * response or status code.
	 */
	public boolean isSuccess();
	
	/**
	 * sets the usage of caches.
	 */
	public void setUseCaches(final boolean usesCaches);

	/**
	 * sets the redirects to be auto followed or not
	 */
	public void setFollowRedirects(final boolean followRedirects);
	
	/**
	 * sets the connect timeout
	 */
	public void setConnectTimeout(final int timeout);
	
	/**
	 * sets the read timeout
	 */
	public void setReadTimeout(final int timeout);
}
