/*
 * Wraps a TlsSocketFactory and is what TlsSocketFactory.getSocketFactory returns while the trust
 * mode is 0. Every call passes straight through to the wrapped factory except layered socket
 * creation, which first writes the requested host name into the socket's remote InetAddress by
 * reflection. Each instance builds its own delegate in the constructor.
 */
package app.segment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpParams;

final class HostnameOverrideSocketFactory implements LayeredSocketFactory {

    private TlsSocketFactory delegate;

    HostnameOverrideSocketFactory() {
        this.delegate = new TlsSocketFactory();
    }

    @Override
    public final Socket connectSocket(Socket socket, String host, int port, InetAddress localHost, int localPort, HttpParams params) throws IOException {
        return delegate.connectSocket(socket, host, port, localHost, localPort, params);
    }

    @Override
    public final Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        try {
            // The field is read from InetAddress itself whatever the SDK level. Any reflective
            // failure, such as a missing field, denied access or a null address, is swallowed, so
            // the delegate still runs with the address unchanged.
            Field fieldHostName = InetAddress.class.getDeclaredField("hostName");
            fieldHostName.setAccessible(true);
            fieldHostName.set(socket.getInetAddress(), host);
        } catch (Exception e) {
            // Ignore the error
        }
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public final boolean isSecure(Socket socket) throws IllegalArgumentException {
        return delegate.isSecure(socket);
    }
}
