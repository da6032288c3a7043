package com.solvavo.vmintf;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Static entry points into the script VM for the libraries. */
public final class KonyJSVM {

	/** Makes a script object through the constructor at the dotted path and gives its Java peer. */
	public static Object createJSObject(String path, Object[] args) {
		return KonyJavaScriptVM.construct(path, args);
	}

	/** Keeps the script object behind a reference alive until disposePersistent. */
	public static long createPersistent(long jsRef) {
		return KonyJavaScriptVM.createPersistent(jsRef);
	}

	public static void disposePersistent(long jsRef) {
		KonyJavaScriptVM.disposePersistent(jsRef);
	}

	public static void disposeContext(Library[] libraries) {
		KonyJavaScriptVM.disposeContext(libraries);
	}

	/**
	 * Stand-in for the native data codec: mode 1 encodes, 0 decodes what mode 1 gave. It is its own
	 * scheme (AES-CBC under a key made from the package name and keyId, the IV in front), so it
	 * cannot read data that the native codec wrote.
	 */
	public static byte[] parseData(byte[] data, int mode, int keyId) {
		try {
			byte[] key = MessageDigest.getInstance("SHA-256").digest((KonyMain.getAppContext().getPackageName() + "/" + keyId).getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec secret = new SecretKeySpec(key, 0, 16, "AES");
			if (mode == 1) {
				byte[] iv = new byte[16];
				new SecureRandom().nextBytes(iv);
				cipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(iv));
				byte[] body = cipher.doFinal(data);
				byte[] out = Arrays.copyOf(iv, 16 + body.length);
				System.arraycopy(body, 0, out, 16, body.length);
				return out;
			}
			cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(data, 0, 16));
			return cipher.doFinal(data, 16, data.length - 16);
		} catch (GeneralSecurityException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The native engine hooked crash signals of its own code here. On Rhino the VM is Java code:
	 * its faults are Java exceptions, which reach the default uncaught exception handler, so there
	 * is no signal of the VM to hook.
	 */
	public static void registerSignalHandler() {
	}
}
