/*
 * Entries live only in a static map shared by every Store in the process, so unlike the device's
 * store nothing outlasts the process.
 */
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device's "AndroidKeyStore" JCA provider, which Robolectric lacks: a key store
 * kept in memory for the process, and an RSA key pair generator that stores each pair it makes in
 * it under the alias of its KeyGenParameterSpec. Only the members the runtime calls work.
 */
public final class AndroidKeyStoreProvider extends Provider {
	static final Map<String, KeyStore.PrivateKeyEntry> entries = new ConcurrentHashMap<String, KeyStore.PrivateKeyEntry>();

	public AndroidKeyStoreProvider() {
		super("AndroidKeyStore", "1.0", "in-memory stand-in for the Android key store");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyPairGenerator.RSA", Generator.class.getName());
	}

	public static void install() {
		if (Security.getProvider("AndroidKeyStore") == null) {
			Security.addProvider(new AndroidKeyStoreProvider());
		}
	}

	/** The certificate of a generated pair: it only carries the public key. */
	static final class KeyCertificate extends Certificate {
		private final PublicKey key;

		KeyCertificate(PublicKey key) {
			super("X.509");
			this.key = key;
		}

		@Override
		public PublicKey getPublicKey() {
			return key;
		}

		@Override
		public byte[] getEncoded() {
			// This gives the public key's encoding, not a DER certificate as the device's
			// certificates give.
			return key.getEncoded();
		}

		@Override
		public void verify(PublicKey key) {
			// The device's certificate is self-signed and verifiable; this one cannot be verified.
			throw new UnsupportedOperationException();
		}

		@Override
		public void verify(PublicKey key, String sigProvider) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String toString() {
			return "KeyCertificate[" + key.getAlgorithm() + "]";
		}
	}

	public static final class Generator extends KeyPairGeneratorSpi {
		private String alias;
		private int keySize = 2048;

		@Override
		public void initialize(int keysize, SecureRandom random) {
			keySize = keysize;
		}

		@Override
		public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
			if (!(params instanceof KeyGenParameterSpec)) {
				throw new InvalidAlgorithmParameterException("KeyGenParameterSpec needed");
			}
			// Only the alias and key size are read; purposes, digests and authentication rules in
			// the spec have no effect here.
			alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
			if (((KeyGenParameterSpec) params).getKeySize() > 0) {
				keySize = ((KeyGenParameterSpec) params).getKeySize();
			}
		}

		@Override
		public KeyPair generateKeyPair() {
			try {
				KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
				rsa.initialize(keySize);
				KeyPair pair = rsa.generateKeyPair();
				// The private key is an ordinary software RSA key, so its getEncoded gives the key
				// bytes, where the device's returns null.
				entries.put(alias, new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] {new KeyCertificate(pair.getPublic())}));
				return pair;
			} catch (NoSuchAlgorithmException | NoSuchProviderException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static final class Store extends KeyStoreSpi {
		@Override
		public void engineLoad(InputStream stream, char[] password) {
			// The store lives in memory: only load(null) is meaningful.
			if (stream != null) {
				throw new UnsupportedOperationException("the key store has no stream form");
			}
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return entries.containsKey(alias);
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return entries.containsKey(alias);
		}

		/** The device's store hands out its entries without a password. */
		@Override
		public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
			return entries.get(alias);
		}

		@Override
		public Key engineGetKey(String alias, char[] password) {
			KeyStore.PrivateKeyEntry entry = entries.get(alias);
			return entry == null ? null : entry.getPrivateKey();
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			KeyStore.PrivateKeyEntry entry = entries.get(alias);
			return entry == null ? null : entry.getCertificateChain();
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			KeyStore.PrivateKeyEntry entry = entries.get(alias);
			return entry == null ? null : entry.getCertificate();
		}

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(entries.keySet());
		}

		@Override
		public int engineSize() {
			return entries.size();
		}

		@Override
		public void engineDeleteEntry(String alias) {
			entries.remove(alias);
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException();
		}
	}
}
