/*
 * Supplies TLS sockets to an Apache HTTP client, with trust governed by a process-wide mode read
 * from the NetworkTrustConfig application property. loadTrustConfig sets that mode and
 * loadClientCertificate sets optional client key managers. createSslContext then builds a fresh
 * TLS context from them, reusing trust managers cached on first use. createSocket(Socket, ...)
 * layers TLS over an existing connection, narrows protocols on old SDKs, tries SNI, handshakes and
 * checks the host name. All state is static, and once built the cached trust managers ignore later
 * mode changes, so configuration must be loaded before the first socket.
 */
package app.segment;

import android.os.Build;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.net.KonyAllowAllTrustManager;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpParams;

public final class TlsSocketFactory implements LayeredSocketFactory, SocketFactory {

    /**
     * One shared strict verifier, applied after the handshake in createSocket unless the mode is
     * allow-all or checking has been turned off.
     */
    private static final HostnameVerifier hostnameVerifier = new StrictHostnameVerifier();
    private static String TAG = "KonySSLSocketFactory";

    /**
     * Toggled by setHostnameVerifyEnabled and read on every layered socket, so a change affects
     * the next connection without rebuilding anything.
     */
    private static boolean hostnameVerifyEnabled = true;

    /**
     * Filled on the first createSslContext call outside pinned mode and never cleared. If
     * createTrustManagers returns null (mode 0, or a failure in bundled mode), the field stays
     * null and is rebuilt on each call.
     */
    private static TrustManager[] trustManagers;
    /**
     * Client-certificate key managers passed to every new context; null means no client
     * certificate is offered. Set by loadClientCertificate and cleared by resetKeyManagers.
     */
    private static KeyManager[] keyManagers = null;
    /**
     * Mode codes: 0 is None and also trustMode's starting value, 1 bundled certificates, 2
     * allow-all, 3 pinned. trustMode holds the active code and is written only by loadTrustConfig.
     */
    private static int protocolMode = 0;
    private static int bundledTrustMode = 1;
    private static int allowAllMode = 2;
    private static int pinnedMode = 3;
    private static int trustMode = 0;

    /**
     * On SDK levels below 21, enables every supported protocol whose name lacks "SSL" and every
     * supported suite lacking _NULL_, _anon_ or _EXPORT. For example, {SSLv3, TLSv1, TLSv1.2}
     * becomes {TLSv1, TLSv1.2}. On 21 and above, the enabled lists are only read for logging. The
     * same socket is returned, and a null or non-SSL socket passes through untouched.
     */
    private static Socket configureProtocols(Socket socket) {
        if (socket != null && socket instanceof SSLSocket) {
            SSLSocket sslSock = (SSLSocket)socket;
            String[] supportedProtocols;
            String[] cipherSuites;
            if (KonyMain.mSDKVersion < 21) {
                supportedProtocols = sslSock.getSupportedProtocols();
                cipherSuites = sslSock.getSupportedCipherSuites();
                if (supportedProtocols != null) {
                    supportedProtocols = withoutMatching(supportedProtocols, "SSL");
                    sslSock.setEnabledProtocols(supportedProtocols);
                }

                if (cipherSuites != null) {
                    cipherSuites = withoutMatching(cipherSuites, "_NULL_", "_anon_", "_EXPORT");
                    sslSock.setEnabledCipherSuites(cipherSuites);
                }
            } else {
                supportedProtocols = sslSock.getEnabledProtocols();
                cipherSuites = sslSock.getEnabledCipherSuites();
            }

            KonyApplication.getLogger().log(0, TAG, "Supported Protocols: ");
            String[] names = supportedProtocols;
            int count = supportedProtocols.length;

            int i;
            String name;
            for(i = 0; i < count; ++i) {
                name = names[i];
                KonyApplication.getLogger().log(0, TAG, name + "");
            }

            KonyApplication.getLogger().log(0, TAG, "Supported CipherSuites:");
            names = cipherSuites;
            count = cipherSuites.length;

            for(i = 0; i < count; ++i) {
                name = names[i];
                KonyApplication.getLogger().log(0, TAG, name + "");
            }
        }

        return socket;
    }

    /**
     * Case-sensitive substring filter that keeps input order. A value is dropped if it contains
     * any marker, so TLS_RSA_WITH_NULL_SHA goes while TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 stays.
     * With no markers, everything is kept.
     */
    private static String[] withoutMatching(String[] values, String... markers) {
        List<String> kept = new ArrayList<String>();
        for (String value : values) {
            boolean match = false;
            for (String marker : markers) {
                if (value.contains(marker)) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                kept.add(value);
            }
        }
        return kept.toArray(new String[kept.size()]);
    }

    /**
     * Acts only when the first argument is a Boolean. Otherwise nothing changes and neither
     * refresher runs.
     */
    public static void setHostnameVerifyEnabled(Object[] inputArgs) {
        if (inputArgs != null && inputArgs.length > 0 && inputArgs[0] instanceof Boolean) {
            hostnameVerifyEnabled = ((Boolean)inputArgs[0]).booleanValue();
            ConfigRefresher.refresh();
            ConfigRefresher2.refresh();
        }

    }

    /**
     * Chooses the properties source in order: the runtime stream for app type 3, then, if that
     * gave nothing, the tab/ asset for universal apps on tablets, else the root asset. A missing
     * or unrecognised NetworkTrustConfig leaves trustMode as it was. Read errors propagate, but
     * the stream is always closed in the finally block.
     */
    public static void loadTrustConfig() throws IOException {
        InputStream in = null;

        try {
            Properties props = new Properties();
            String config;
            if (KonyMain.getAppType() == 3) {
                in = com.solvavo.android.RuntimeState.openPropertiesStream();
            }

            if (in == null) {
                if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
                    in = KonyApplication.getAppContext().getAssets().open("tab/application.properties");
                } else {
                    in = KonyApplication.getAppContext().getAssets().open("application.properties");
                }
            }

            props.load(in);
            config = props.getProperty("NetworkTrustConfig");
            if (config != null) {
                String trimmedConfig = config.trim();
                int mode = -1;
                // Each case re-checks with equals, so only the exact strings None, All, Allow
                // Bundled and Allow Pinned select a mode. Matching is case-sensitive and done
                // after trimming, so " Allow Pinned " gives 3, while "all" leaves mode at -1 and
                // the second switch does nothing.
                switch(trimmedConfig.hashCode()) {
                    case 2433880:
                        if (trimmedConfig.equals("None")) {
                            mode = 0;
                        }
                        break;
                    case 65921:
                        if (trimmedConfig.equals("All")) {
                            mode = 2;
                        }
                        break;
                    case -474051061:
                        if (trimmedConfig.equals("Allow Bundled")) {
                            mode = 1;
                        }
                        break;
                    case -1842314033:
                        if (trimmedConfig.equals("Allow Pinned")) {
                            mode = 3;
                        }
                }

                switch(mode) {
                    case 0:
                        trustMode = 0;
                        break;
                    case 1:
                        trustMode = bundledTrustMode;
                        break;
                    case 2:
                        trustMode = allowAllMode;
                        break;
                    case 3:
                        trustMode = pinnedMode;
                }
            }
        } finally {
            CommonUtil.closeQuietly(in);
        }

    }

    /**
     * Creates a new TLS context per call, so the current key managers always apply. Pinned mode
     * passes null trust managers, which makes the context use the platform's default trust. Any
     * failure is rethrown as an IOException carrying only the original message.
     */
    static SSLContext createSslContext() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            TrustManager[] trustManagerToUse = null;
            if (trustMode != pinnedMode) {
                if (trustManagers == null) {
                    trustManagers = createTrustManagers();
                }

                trustManagerToUse = trustManagers;
            }

            context.init(keyManagers, trustManagerToUse, null);
            return context;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Maps the mode to trust managers. In bundled mode on SDK 11 and above, the result is the
     * default-algorithm managers over the bundled store, or null on an algorithm or keystore
     * error. On older SDKs it is one KeyStoreTrustManager, which is a null element if its
     * construction fails. Allow-all returns the library's single instance, and every other mode
     * returns null.
     */
    private static TrustManager[] createTrustManagers() {
        if (trustMode == bundledTrustMode) {
            if (KonyMain.mSDKVersion >= 11) {
                String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();

                try {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(defaultAlgorithm);
                    factory.init(loadCertificateStore());
                    return factory.getTrustManagers();
                } catch (NoSuchAlgorithmException e) {
                    KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
                } catch (KeyStoreException e) {
                    KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
                }

                return null;
            } else {
                KeyStoreTrustManager trustManager = null;

                try {
                    trustManager = new KeyStoreTrustManager(loadCertificateStore());
                } catch (NoSuchAlgorithmException e) {
                    KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
                } catch (KeyStoreException e) {
                    KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
                }

                return new TrustManager[]{trustManager};
            }
        } else {
            return trustMode == allowAllMode ? new TrustManager[]{KonyAllowAllTrustManager.getInstance()} : null;
        }
    }

    /**
     * Starts from an empty store of the default type and adds each file under certs, prefixed with
     * tab/ for universal tablet apps. Entries are named ca0, ca1 and so on in listing order.
     * Errors are only logged: the store comes back null if creation failed, or holding the
     * certificates parsed before the failing file.
     */
    private static KeyStore loadCertificateStore() {
        KeyStore keyStore = null;

        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load((InputStream)null, (char[])null);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            String[] certFiles;
            String baseLoc = "";
            if (KonyApplication.isUniversalApp && KonyApplication.isTabletDevice) {
                baseLoc = "tab/";
            }

            // list returns bare file names, so each path is rebuilt with the same prefix; on a
            // tablet, cert x.pem is read from tab/certs/x.pem.
            certFiles = KonyMain.getAppContext().getAssets().list(baseLoc + "certs");

            for(int i = 0; i < certFiles.length; ++i) {
                String certFile = "certs/" + certFiles[i];
                BufferedInputStream caInput = new BufferedInputStream(KonyMain.getAppContext().getAssets().open(baseLoc + certFile));

                Certificate ca;
                try {
                    ca = certificateFactory.generateCertificate(caInput);
                } finally {
                    // Closed even when parsing throws, but a bad file still ends the loop through
                    // the outer catch, so later files are skipped.
                    caInput.close();
                }

                keyStore.setCertificateEntry("ca" + i, ca);
            }
        } catch (CertificateException e) {
            KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
        } catch (IOException e) {
            KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
        } catch (KeyStoreException e) {
            KonyApplication.getLogger().log(0, TAG, "" + e.getMessage());
        }

        return keyStore;
    }

    /** False in the All trust mode or after setHostnameVerifyEnabled(false). */
    static boolean isHostnameVerified() {
        return trustMode != allowAllMode && hostnameVerifyEnabled;
    }

    /**
     * Synchronized with loadClientCertificate so a reset cannot interleave with a load. Contexts
     * created afterwards offer no client certificate, while sockets already open keep theirs.
     */
    public static synchronized void resetKeyManagers() {
        keyManagers = null;
    }

    /**
     * Returns a new factory on each call. Mode 0 gets the host-name-overriding wrapper, and every
     * other mode gets this class directly.
     */
    public static SocketFactory getSocketFactory() {
        return trustMode == 0 ? new HostnameOverrideSocketFactory() : new TlsSocketFactory();
    }

    /**
     * Expects a script table with "pass" as a String and "cert" as either a ContentHolder stream
     * or a Base64 String of a PKCS#12 file; the same password unlocks both the store and the key.
     * Wrong value types throw a script error, and a non-table argument fails the cast. Returns
     * true only once new key managers are installed. A null stream or any I/O, keystore,
     * algorithm, certificate or key-recovery failure returns false and keeps the previous
     * managers.
     */
    public static synchronized boolean loadClientCertificate(Object objClientCert) {
        boolean flag = false;
        InputStream certificateStream = null;
        String keyPass;
        try {
            LuaTable table = (LuaTable)objClientCert;
            Object certificate = table.map.get("cert");
            Object certificateKeyPass = table.map.get("pass");
            if (!(certificateKeyPass instanceof String)) {
                KonyApplication.getLogger().log(0, TAG, "Invalid argument type pass for kony.net.loadClientCertificate()");
                throw new LuaError(100, "Error", "Invalid type of arguments for kony.net.loadClientCertificate() method");
            }

            keyPass = String.valueOf(certificateKeyPass);
            if (certificate instanceof ContentHolder) {
                certificateStream = ((ContentHolder)certificate).getInputStream();
            } else {
                if (!(certificate instanceof String)) {
                    KonyApplication.getLogger().log(0, TAG, "Invalid argument type cert for kony.net.loadClientCertificate()");
                    throw new LuaError(100, "Error", "Invalid type of arguments for kony.net.loadClientCertificate() method");
                }

                byte[] certBytes = Base64Codec.decode((String)certificate);
                certificateStream = new ByteArrayInputStream(certBytes);
            }

            if (certificateStream == null) {
                // The finally block still runs on this early return, and closing a null stream is
                // left to closeQuietly.
                return flag;
            }

            String storeType = "pkcs12";
            KeyStore keyStore = KeyStore.getInstance(storeType);
            keyStore.load(certificateStream, keyPass.toCharArray());
            String algorithm = KeyManagerFactory.getDefaultAlgorithm();
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(algorithm);
            keyManagerFactory.init(keyStore, keyPass.toCharArray());
            keyManagers = keyManagerFactory.getKeyManagers();
            flag = true;
        } catch (IOException e) {
            KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
        } catch (KeyStoreException e) {
            KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
        } catch (NoSuchAlgorithmException e) {
            KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
        } catch (CertificateException e) {
            KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
        } catch (UnrecoverableKeyException e) {
            KonyApplication.getLogger().log(0, TAG, e.getMessage() + "");
        } finally {
            CommonUtil.closeQuietly(certificateStream);
        }
        return flag;
    }

    /**
     * Performs no connecting and ignores every argument except the socket, which is returned as
     * given, so the caller must pass an already connected socket.
     */
    @Override
    public final Socket connectSocket(Socket socket, String host, int port, InetAddress localHost, int localPort, HttpParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
        return socket;
    }

    /**
     * Below SDK 14, returns an unconnected SSL socket from a fresh context with protocol filtering
     * applied; at 14 and above, it returns null.
     */
    @Override
    public final Socket createSocket() throws IOException {
        if (Build.VERSION.SDK_INT < 14) {
            return configureProtocols(createSslContext().getSocketFactory().createSocket());
        } else {
            return null;
        }
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        try {
            // Picks the class that declares hostName by SDK level: InetAddress before 24, its
            // holder class from 24 on. The value is then set on the socket's remote address, and
            // any reflective failure is swallowed.
            Class c = Build.VERSION.SDK_INT < 24 ? InetAddress.class : Class.forName("java.net.InetAddress$InetAddressHolder");
            Field fieldHostName = c.getDeclaredField("hostName");
            fieldHostName.setAccessible(true);
            fieldHostName.set(socket.getInetAddress(), host);
        } catch (Exception e) {
            // Ignore the error
        }
        // The fresh context picks up the current key managers and the cached trust managers, so a
        // certificate loaded or reset between calls takes effect here.
        SSLSocketFactory factory = createSslContext().getSocketFactory();
        Socket foo = factory.createSocket(socket, host, port, autoClose);
        // The return value is not needed because configureProtocols changes the socket in place.
        configureProtocols(foo);

        if (foo instanceof SSLSocket) {
            KonyApplication.getLogger().log(0, TAG, "Checking if SNI is supported on this device with API level " + Build.VERSION.SDK_INT);
            try {
                // setHostname is looked up on the runtime class of the socket. If it is absent or
                // the call fails, the handshake proceeds without SNI and only a log line records
                // it.
                Method m = foo.getClass().getMethod("setHostname", String.class);
                m.invoke(foo, host);
                KonyApplication.getLogger().log(0, TAG, "Added SNI Support");
            } catch (Exception ex) {
                KonyApplication.getLogger().log(0, TAG, "SNI Support not available on this device");
            }

            SSLSocket sslSocket = (SSLSocket) foo;
            // The handshake is forced here so the session, and with it the peer certificate,
            // exists before the host-name check; handshake failures propagate as IOExceptions.
            sslSocket.startHandshake();
            SSLSession session = sslSocket.getSession();
            if (session != null) {
                // A host mismatch throws unless the session reports SSL_NULL_WITH_NULL_NULL, the
                // placeholder suite of a session without a negotiated suite. In that case the
                // mismatch is only logged and the socket is still returned.
                if (trustMode != allowAllMode
                        && hostnameVerifyEnabled
                        && !hostnameVerifier.verify(host, session)) {
                    if (session.getCipherSuite().compareTo("SSL_NULL_WITH_NULL_NULL") != 0) {
                        KonyApplication.getLogger().log(0, TAG, "Connection is using SSL/TLS protocol: " + session.getProtocol() + " using cipher suit: " + session.getCipherSuite());
                        throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
                    }
                    KonyApplication.getLogger().log(0, TAG, "Cannot verify hostname: " + host);
                }

                KonyApplication.getLogger().log(0, TAG, "Connection is using SSL/TLS protocol: " + session.getProtocol() + " connected to host: " + session.getPeerHost() + " using cipher suit: " + session.getCipherSuite());
            } else {
                // A missing session always fails the connection, whatever the trust mode.
                throw new SSLException("Cannot verify SSL socket without session");
            }
        } else {
            // A socket that is not an SSLSocket is returned without a handshake or host check.
            KonyApplication.getLogger().log(0, TAG, "Socket created is not instance of SSLSocket on this device with API level " + Build.VERSION.SDK_INT);
        }

        return foo;
    }

    @Override
    public final boolean isSecure(Socket socket) throws IllegalArgumentException {
        // Reports every socket as secure, whatever is passed in.
        return true;
    }

    /**
     * Wraps the platform's X509 trust managers built over the bundled store. Server chains must
     * pass every wrapped manager. When they do not, the chain is reordered from its root and
     * retried, and if the order was already right, the chain is accepted when it is
     * signature-linked to a certificate held in the bundled store.
     */
    static final class KeyStoreTrustManager implements X509TrustManager {
        private final TrustManager[] delegateTrustManagers;
        private final KeyStore keyStore;

        /**
         * The store may be null when loadCertificateStore failed early;
         * TrustManagerFactory.init(null) then falls back to the platform's default trust store.
         */
        public KeyStoreTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
            this.keyStore = keyStore;
            TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
            factory.init(keyStore);
            this.delegateTrustManagers = factory.getTrustManagers();
        }

        @Override
        public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                TrustManager[] delegates = this.delegateTrustManagers;
                // All delegates must accept the chain; the first CertificateException moves to the
                // recovery path below with that exception kept as originalException.
                int count = delegates.length;

                for(int i = 0; i < count; ++i) {
                    TrustManager trustManager = delegates[i];
                    ((X509TrustManager)trustManager).checkServerTrusted(chain, authType);
                }
            } catch (CertificateException originalException) {
                // Rebuild the chain starting from its root and retry, or accept it if one of its certificates is bundled
                try {
                    // The ordered chain is filled from the end: the root goes in the last slot,
                    // then each child one slot lower, so slot 0 ends up holding the leaf.
                    X509Certificate[] orderedChain = new X509Certificate[chain.length];
                    List certificatesList = Arrays.asList(chain);
                    X509Certificate rootCertificate = null;
                    int found = chain.length - 1;
                    Iterator certIterator = certificatesList.iterator();

                    while(certIterator.hasNext()) {
                        X509Certificate certificate = (X509Certificate)certIterator.next();
                        X509Certificate issuer = null;
                        Iterator issuerIterator = certificatesList.iterator();

                        while(true) {
                            if(issuerIterator.hasNext()) {
                                issuer = (X509Certificate)issuerIterator.next();
                                if(!issuer.getSubjectDN().equals(certificate.getIssuerDN())) {
                                    continue;
                                }
                            } else {
                                issuer = null;
                            }

                            if(issuer == null || issuer.equals(certificate)) {
                                rootCertificate = certificate;
                            }
                            break;
                        }

                        if(rootCertificate != null) {
                            break;
                        }
                    }

                    // If no root was found, rootCertificate is null and the next DN lookup throws,
                    // which the outer catch turns back into originalException.
                    orderedChain[found] = rootCertificate;
                    X509Certificate current = rootCertificate;

                    // Walks down from the root, each time taking the first other certificate
                    // issued by the current one. Continuing the example, R's child is I, placed in
                    // slot 1, and I's child is L, placed in slot 0, giving [L, I, R].
                    while(true) {
                        X509Certificate child = null;
                        certIterator = certificatesList.iterator();

                        while(certIterator.hasNext()) {
                            X509Certificate cert = (X509Certificate)certIterator.next();
                            Principal subject = current.getSubjectDN();
                            if(cert.getIssuerDN().equals(subject) && !cert.equals(current)) {
                                child = cert;
                                break;
                            }
                        }

                        // Stops when no child remains or slot 0 is filled. A different order is
                        // retried once through recursion. If the reordered chain still fails, the
                        // recursive call finds its chain already in order and goes on to the
                        // bundled-certificate scan.
                        if(child == null || found <= 0) {
                            if(!Arrays.equals(chain, orderedChain)) {
                                this.checkServerTrusted(orderedChain, authType);
                                return;
                            }

                            // Scans from the leaf upward for the first certificate stored in the
                            // bundled key store and accepts the chain once the certificates below
                            // it verify. If none is stored, the original failure is rethrown.
                            int index = 0;

                            while(true) {
                                if(index >= chain.length) {
                                    throw originalException;
                                }

                                X509Certificate candidate = orderedChain[index];
                                boolean aliasFound = this.keyStore.getCertificateAlias(candidate) != null;
                                if(aliasFound) {
                                    // With anchor index 0, the leaf itself is bundled and the loop
                                    // in verifyChainTo checks nothing further.
                                    verifyChainTo(orderedChain, index);
                                    return;
                                }

                                ++index;
                            }
                        }

                        current = child;
                        orderedChain[--found] = current;
                    }
                } catch (Exception ex) {
                    // Any failure in recovery, including verifyChainTo errors and a failed
                    // recursive retry, is logged at level 2 and replaced by the exception from the
                    // first check.
                    KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(ex));
                    throw originalException;
                }
            }

        }

        /**
         * Checks every certificate below the anchor: it must be currently valid and signed by the
         * next key, and every one except the leaf must be a CA, since getBasicConstraints returns
         * -1 otherwise. With anchor 2, slot 0 is checked against 1 and slot 1 against 2, and the
         * anchor itself is not checked.
         */
        private static void verifyChainTo(X509Certificate[] chain, int anchorIndex) throws GeneralSecurityException {
            for (int i = 0; i < anchorIndex; ++i) {
                chain[i].checkValidity();
                if (i > 0 && chain[i].getBasicConstraints() < 0) {
                    throw new CertificateException("Issuer is not a CA certificate");
                }
                chain[i].verify(chain[i + 1].getPublicKey());
            }
        }

        @Override
        public final X509Certificate[] getAcceptedIssuers() {
            // A new empty array on each call; the bundled store's certificates are not listed.
            return new X509Certificate[0];
        }
    }
}
