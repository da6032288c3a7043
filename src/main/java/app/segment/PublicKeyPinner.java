/*
 * Enforces public-key pinning on HTTPS connections, using per-host pins loaded from a JSON asset
 * when the app properties turn it on. loadTrustConfig must run first: it sets the static enabled
 * flag and fills the exact and wildcard pin maps, which every instance shares. verifyPins takes
 * the server chain, validates it through the platform trust manager where the SDK allows, and
 * hashes each certificate's public key. It then accepts the connection if any hash is among the
 * host's exact pins, or else among the wildcard pins for its parent domain. Otherwise it throws.
 */
package app.segment;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.RuntimeState;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PublicKeyPinner {

    private static String TAG = "KonyPublicKeyPinningManager";
    private X509TrustManagerExtensions trustExtensions = null;
    private static boolean pinningEnabled = false;
    /**
     * Keyed by lowercased host name; each value is the set of Base64 SHA-256 key hashes accepted
     * for that host.
     */
    private static HashMap<String, Set<String>> exactPins = new HashMap<String, Set<String>>();
    /**
     * Keyed by the domain left after stripping the leading "*." from a JSON key, lowercased, so
     * "*.Example.COM" is stored under "example.com".
     */
    private static HashMap<String, Set<String>> wildcardPins = new HashMap<String, Set<String>>();
    // Per-host cache of the wildcard pins that apply to that host
    private static HashMap<String,Set<String>> resolvedPins = new HashMap<String, Set<String>>();

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    PublicKeyPinner(){
        // trustExtensions stays null below SDK 17, and also if initTrustExtensions fails.
        if(KonyMain.mSDKVersion >= 17){
            initTrustExtensions();
        }
    }

    /**
     * Returns true when at least one hash in the list is in the set. An empty list or empty set
     * yields false.
     */
    private static boolean containsAny(ArrayList<String> list1, Set<String> set) {
        boolean match = false;
        for (String element : list1) {
            if (set.contains(element)) {
                match = true;
            }
        }
        return match;
    }

    private static ArrayList<String> computePublicKeyHashes(List<X509Certificate> certs) {
        ArrayList<String> publicKeyHashes = new ArrayList<String>();
        try {
            // digest() resets the MessageDigest, so one instance serves every certificate without
            // mixing their bytes.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (X509Certificate cert : certs) {
                // getEncoded on an X.509 public key gives the DER SubjectPublicKeyInfo, so each
                // pin is the Base64 of a 32-byte SHA-256 of that structure (44 characters with
                // padding).
                byte[] publicKeyEncoded = cert.getPublicKey().getEncoded();
                md.update(publicKeyEncoded, 0, publicKeyEncoded.length);
                String publicKeyHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                publicKeyHashes.add(publicKeyHash);
            }
        } catch (NoSuchAlgorithmException e) {
            // If SHA-256 is unavailable the list comes back empty or partial, which makes every
            // pin comparison fail.
            KonyApplication.getLogger().log(0, TAG, Log.getStackTraceString(e));
        }

        return publicKeyHashes;
    }

    private static void loadPinsFromAssets() {
        InputStream keyfile = null;
        int length = -1;
        String jsonFileName = "certs/public_keys.json";

        // Universal apps on tablets read their assets from the "tab/" subfolder.
        if(KonyApplication.isUniversalApp &&  KonyApplication.isTabletDevice){
            jsonFileName = "tab/".concat(jsonFileName);
        }
        try {

            keyfile = KonyMain.getAppContext().getAssets().open(jsonFileName);
            byte[] pinBytes = new byte[keyfile.available()];
            length = keyfile.read(pinBytes);
            keyfile.close();
            if (length == -1) {
                KonyApplication.getLogger().log(2, TAG, "Error while reading " + jsonFileName + ". File is empty");
            } else {
                // The three maps are cleared only after a successful read, so a reload drops
                // earlier pins and any cached wildcard resolutions. A parse error after this point
                // leaves the maps partly filled.
                exactPins.clear();
                wildcardPins.clear();
                resolvedPins.clear();
                String jsonBuffer = new String(pinBytes, "UTF-8");
                JSONObject pinPlayLoad = new JSONObject(jsonBuffer);
                Iterator<?> keys = pinPlayLoad.keys();
                while (keys.hasNext()) {
                    String host = (String)keys.next();
                    // Keys that fail the host-name check are skipped silently along with their
                    // pins.
                    if(HttpIntegrityValidator.isValidHostName(host)){
                        JSONArray pins = pinPlayLoad.getJSONArray(host);
                        int pinSize = pins.length();
                        Set<String> pinSet = new HashSet<String>();
                        for(int i = 0 ; i< pinSize ; i++){
                            pinSet.add(pins.getString(i));
                        }
                        if(host.startsWith("*.")){
                            // Wildcard pins
                            host = host.substring(host.indexOf(".")+1).toLowerCase(Locale.ENGLISH);
                            wildcardPins.put(host,  pinSet);
                        }
                        else{
                            host = host.toLowerCase(Locale.ENGLISH);
                            exactPins.put(host, pinSet);
                        }
                    }

                }
            }
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, TAG, "Error while reading "+jsonFileName + e.getMessage());
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initTrustExtensions() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted CAs.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager x509TrustManager = null;
            TrustManager[] trustManagers = trustManagerFactory
                    .getTrustManagers();

            // The first X509TrustManager found is the one wrapped.
            for (TrustManager trustManager : trustManagers) {
                if (trustManager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }

            trustExtensions = new X509TrustManagerExtensions(x509TrustManager);
        } catch (Exception ex) {
            KonyApplication.getLogger().log(2, TAG,"Error while configuring KonyPublicKeyPinningManager. " + ex.getMessage());
        }
    }

    public static void loadTrustConfig() throws IOException {
        Properties properties = new Properties();
        InputStream propertiesFile = null;
        try {
            // For app type 3 the runtime may supply its own properties stream. If it returns null,
            // the bundled asset is used instead.
            if (KonyMain.getAppType() == 3) {
                propertiesFile = RuntimeState.openPropertiesStream();
            }
            if (propertiesFile == null) {
                if(KonyApplication.isUniversalApp &&  KonyApplication.isTabletDevice)
                    propertiesFile = KonyApplication.getAppContext().getAssets().open("tab/application.properties");
                else
                    propertiesFile = KonyApplication.getAppContext().getAssets().open("application.properties");
            }

            properties.load(propertiesFile);
            String networkTrustConfig = properties.getProperty("NetworkTrustConfig");
            // Pinning turns on only for the exact trimmed value "Allow Pinned". Nothing here sets
            // the flag back to false.
            if (networkTrustConfig != null && networkTrustConfig.trim().equals("Allow Pinned")) {
                pinningEnabled = true;
                loadPinsFromAssets();
            }
        } finally {
            CommonUtil.closeQuietly(propertiesFile);
        }
    }

    static boolean isPinningEnabled() {
        return pinningEnabled;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    final void verifyPins(HttpsURLConnection urlConnection) throws Exception {
        if (pinningEnabled){
            String host = urlConnection.getURL().getHost();
            Certificate[] certs = urlConnection.getServerCertificates();
            X509Certificate[] x509Certs = Arrays.copyOf(certs, certs.length, X509Certificate[].class);
            List<X509Certificate> trustedNodes = null;
            List<X509Certificate> certList = Arrays.asList(x509Certs);
            if(KonyMain.mSDKVersion >= 17){
                // checkServerTrusted validates the presented chain against the system CAs for this
                // host. It throws if the chain is untrusted and otherwise returns the chain it
                // built, so pins are matched against the validated path.
                trustedNodes = trustExtensions.checkServerTrusted(x509Certs, "RSA", host);
            } else
                trustedNodes = certList;
            host = host.toLowerCase(Locale.ENGLISH);
            ArrayList<String> publicKeyHashes = computePublicKeyHashes(trustedNodes);
            boolean flag = false;
            Set<String> pins = exactPins.get(host);
            if(pins != null){
                flag = containsAny(publicKeyHashes, pins);
            }

            // Wildcard pins are consulted only when the exact-host lookup found no match.
            if(!flag){
                String[] domainParts = host.split("\\.");
                int partsLength = domainParts.length;
                if(partsLength >= 2 ){
                    // resolvedPins is shared across threads and instances, so lookup and insertion
                    // happen under its lock.
                    synchronized(resolvedPins){
                        pins = resolvedPins.get(host);
                        // The result is cached even when it is empty, so a host with no wildcard
                        // match is not scanned again.
                        if(pins == null){
                            pins = new HashSet<String>();
                            Set<String> wildCardSet = wildcardPins.keySet();
                            String tmpHost = host;
                            // For "a.b.example.com" the parent "b.example.com" is compared with
                            // the wildcard keys. A two-part host such as "example.com" is compared
                            // as it is, so "*.example.com" pins also apply to it.
                            if(partsLength != 2)
                                tmpHost = host.substring(host.indexOf(".")+1);
                            for(String s : wildCardSet){
                                if(tmpHost.equals(s)){
                                    pins.addAll(wildcardPins.get(s));
                                    break;
                                }
                            }
                            resolvedPins.put(host, pins);
                        }
                        flag = containsAny(publicKeyHashes, pins);
                    }

                }
            }

            if (!flag) {
                // Reached when neither exact nor wildcard pins match, including hosts that have no
                // pins configured.
                throw new SSLPeerUnverifiedException("Pin verification failed\n");
            }
        }

    }


}
