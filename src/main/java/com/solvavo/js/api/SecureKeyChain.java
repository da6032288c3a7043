/*
 * Keeps string values in a private SharedPreferences file, encrypting each with an RSA key pair
 * held in the Android keystore and storing the ciphertext as Base64. putSecureEntry encrypts
 * through encryptValue and commits, readSecureEntry decrypts through decryptValue into a LuaTable,
 * and removeSecureEntry deletes a key; each returns numeric status codes or an empty table rather
 * than throwing on caught errors. The preferences, keystore, key entry and both keys are cached in
 * static fields on first use and shared by every call. The keystore alias is a random UUID kept,
 * transformed by KonyJSVM.parseData, under a fixed key in the same preferences file, so the same
 * key pair is found again after restarts.
 */
package com.solvavo.js.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public final class SecureKeyChain
{

    /**
     * Returns an empty table both when nothing is stored under the key and when decryption fails,
     * because decryptValue yields null in either case; only a successful decrypt fills in the
     * identifier and the plaintext.
     */
    static LuaTable readSecureEntry(String uniqueidentifier)
    {
        LuaTable result = new LuaTable();
        String encryptedData = getPreferences().getString(uniqueidentifier, null);
        String secureData = decryptValue(encryptedData);
        if (secureData != null)
        {
            result.setTable("identifier", uniqueidentifier);
            result.setTable("securedata", secureData);
        }
        return result;
    }

    /**
     * Returns 0 after a successful commit, -36 if the commit fails, and -25300 when no value is
     * stored under the key.
     */
    static int removeSecureEntry(String key)
    {
        int result = -36;
        String value = getPreferences().getString(key, null);
        if (value != null)
        {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.remove(key);
            result = editor.commit() ? 0 : -36;
        }
        else
        {
            result = -25300;
        }
        return result;
    }

    /**
     * A null input returns null before the keystore is touched. Otherwise it Base64-decodes the
     * stored text, streams it through an RSA cipher in decrypt mode, and decodes the plaintext as
     * UTF-8; any of the four caught exceptions is logged and null is returned.
     */
    private static String decryptValue(String encrypteddata)
    {
        String decrypteddata = null;
        if (encrypteddata == null)
        {
            return null;
        }
        try
        {
            Cipher clipherInstance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // The private key is cached after first use, and getOrCreateKeyEntry caches the entry
            // it comes from.
            if(privateKey==null)
            {
            	privateKey = getOrCreateKeyEntry().getPrivateKey();
            }
            clipherInstance.init(Cipher.DECRYPT_MODE, privateKey);
            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream( Base64.decode(encrypteddata, Base64.DEFAULT)),
                    clipherInstance);
            BufferedInputStream cis = new BufferedInputStream(
                    cipherInputStream);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int read = 0;
            // Reading until -1 drains the cipher stream, which emits the plaintext only once the
            // whole block has been read and finalized.
            while ((read = cis.read()) != -1)
            {
                stream.write((byte) read);
            }
            // UTF-8 here mirrors the getBytes("UTF-8") call in encryptValue.
            decrypteddata = stream.toString("UTF-8");
        }
        catch (NoSuchAlgorithmException e)
        {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        }
        catch (NoSuchPaddingException e)
        {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        }
        catch (InvalidKeyException e)
        {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        }
        catch (IOException e)
        {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        }
        return decrypteddata;
    }

    /**
     * Encrypts with the public key taken from the keystore entry's certificate and returns the
     * ciphertext as Base64, or null after logging any of the four caught exceptions.
     */
    private static String encryptValue(String value)
    {
        String encryptedValue = null;
        try
        {
            Cipher clipherInstance = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            if(publicKey==null)
            {
            	publicKey = getOrCreateKeyEntry().getCertificate().getPublicKey();
            }
            clipherInstance.init(Cipher.ENCRYPT_MODE, publicKey);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream aes = new CipherOutputStream(outputStream,
                    clipherInstance);
            aes.write(value.getBytes("UTF-8"));
            // close() finalizes the cipher, and that is when the RSA ciphertext block is written
            // to outputStream; reading the buffer before closing would give empty or partial
            // output.
            aes.close();

            // Base64.DEFAULT may insert line breaks, which the Base64.decode call in decryptValue
            // accepts.
            encryptedValue = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
        }
        catch (NoSuchAlgorithmException e)
        {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        }
        catch (NoSuchPaddingException e)
        {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        }
        catch (InvalidKeyException e)
        {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        }
        catch (IOException e)
        {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        }
        return encryptedValue;
    }

    /**
     * On the first call for a preference key it generates a UUID, stores a Base64 form of
     * KonyJSVM.parseData(bytes, 1, 2) and returns the raw UUID. Later calls read that value back,
     * Base64-decode it, apply parseData(..., 0, 2) and decode the bytes as UTF-8, so the same UUID
     * is returned every time.
     */
    private static String getOrCreateIdentifier(String identifier)
    {
        String uniqueidentifier = null;
        String encodedValue = getPreferences().getString(identifier, null);
        if (encodedValue == null)
        {
        	SharedPreferences.Editor editor = getPreferences().edit();
            try
            {
                uniqueidentifier = UUID.randomUUID().toString();
                encodedValue = Base64.encodeToString(KonyJSVM.parseData(uniqueidentifier.getBytes("UTF-8"), 1, 2),Base64.DEFAULT);
                editor.putString(identifier, encodedValue);
                // commit() writes synchronously, so the alias is persisted before a key pair is
                // generated under it.
                editor.commit();
                return uniqueidentifier;
            }
            catch (UnsupportedEncodingException e)
            {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
            }
        }

        // Reached on every call after the first, and also when the create branch throws before
        // returning.
        byte[] byteArr = KonyJSVM.parseData(Base64.decode(getPreferences().getString(identifier, null), Base64.DEFAULT), 0, 2);
        try
        {
            uniqueidentifier = new String(byteArr ,"UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));
        }

        return uniqueidentifier;
    }

    /**
     * Opened lazily by getPreferences and reused by all methods.
     */
    private static SharedPreferences preferences;

    private static SharedPreferences getPreferences()
    {
        if (preferences == null)
        {
            String packagename = KonyMain.getAppContext().getPackageName() + "KonyKeychain";
            // The file name is the decimal hashCode of the package name plus a fixed suffix, so it
            // stays the same for a given package across launches.
            String prefName = new StringBuilder().append(packagename.hashCode()).toString();
            preferences = KonyMain.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    private static KeyStore keyStore;

    private static KeyStore getKeyStore()
    {
        if (keyStore == null)
        {
            try
            {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                // AndroidKeyStore must be loaded, with a null parameter, before aliases or entries
                // can be read.
                keyStore.load(null);
            }
            catch (IOException e)
            {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));

            }
            catch (NoSuchAlgorithmException e)
            {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));

            }
            catch (CertificateException e)
            {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));

            }
            catch (KeyStoreException e)
            {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));

            }
        }
        return keyStore;
    }

    /**
     * Cached key material, filled on first use; privateKeyEntry stays null after a failed lookup,
     * so the next call tries again.
     */
    private static KeyStore.PrivateKeyEntry privateKeyEntry;
    private static PrivateKey privateKey;
    private static PublicKey publicKey;
    
    /**
     * Looks up the alias from getOrCreateIdentifier, generates an RSA pair under it in
     * AndroidKeyStore if none exists, then reads the entry back; caught exceptions are logged and
     * null is returned.
     */
    private static KeyStore.PrivateKeyEntry getOrCreateKeyEntry()
    {
        if (privateKeyEntry == null)
        {

            try
            {
                String keyStoreAlias = getOrCreateIdentifier("keystore_privatekey_alias");
                KeyStore keystore = getKeyStore();
                if (!keystore.containsAlias(keyStoreAlias))
                {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA",
                            "AndroidKeyStore");
                    // the generated key pair is valid for 30 years
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR, 30);
                    // API 18 to 22 use the older KeyPairGeneratorSpec with a fixed subject and
                    // serial number 1; API 23 and later use KeyGenParameterSpec.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    {
                        generator.initialize(new KeyPairGeneratorSpec.Builder(KonyMain.getAppContext()).setAlias(keyStoreAlias)
                                .setSubject(new X500Principal("CN=kony")).setSerialNumber(BigInteger.ONE)
                                .setStartDate(start.getTime())
                                .setEndDate(end.getTime()).build());
                    }
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        // Only decryption with ECB and PKCS#1 padding is authorized for the key,
                        // matching the RSA/ECB/PKCS1Padding transformation that decryptValue uses
                        // with the private key.
                        generator.initialize(new KeyGenParameterSpec.Builder(keyStoreAlias,
                                KeyProperties.PURPOSE_DECRYPT).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                                .setKeyValidityStart(start.getTime())
                                .setKeyValidityEnd(end.getTime()).build());
                    }
                    else
                    {
                        generator.initialize((AlgorithmParameterSpec) null);
                    }
                    // The pair is stored in the keystore under the alias, so the returned object
                    // is not kept and the entry is read back below.
                    generator.generateKeyPair();
                }
                // A null protection parameter is passed, since keystore entries carry no password.
                privateKeyEntry = (KeyStore.PrivateKeyEntry) keystore.getEntry(keyStoreAlias, null);
            }
            catch (KeyStoreException e)
            {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));

            }
            catch (NoSuchAlgorithmException e)
            {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));

            }
            catch (NoSuchProviderException e)
            {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));

            }
            catch (InvalidAlgorithmParameterException e)
            {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));

            }
            catch (UnrecoverableEntryException e)
            {
                KonyApplication.getLogger().log(2, "KonyKeyChainManager", Log.getStackTraceString(e));

            }
        }
        return privateKeyEntry;
    }

    /**
     * Returns -25311 for an over-long value, 0 after a successful commit, and -36 when encryption
     * yields null or the commit fails. An existing entry under the same key is overwritten, and a
     * null value throws NullPointerException at the length check.
     */
    static int putSecureEntry(String key, String value)
    {
        int result = -36;
        // For a 2048-bit key, one PKCS#1 v1.5 block carries at most 256 - 11 = 245 bytes. This
        // check counts UTF-8 bytes.
        if (value.getBytes(Charset.forName("UTF-8")).length > 245)
        {
            // For example, 122 two-byte characters make 244 bytes and pass, while 123 make 246
            // bytes and are rejected.
            return -25311;
        }
        String encryptedValue = encryptValue(value);
        if(encryptedValue!=null){
        	SharedPreferences.Editor editor = getPreferences().edit();
	        // Entries share the preferences file with the stored keystore alias, so a caller key
	        // equal to "keystore_privatekey_alias" would overwrite it.
	        editor.putString(key, encryptedValue);
	        if(editor.commit()){
	        	result = 0;
	        }
        }        
        return result;
    }

}
