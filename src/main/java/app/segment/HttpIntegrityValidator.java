/*
 * Holds a process-wide integrity configuration, built from a Lua table by configure, and gives
 * each request its own copy for signing requests and checking response hashes. configure checks
 * every field on a fresh object and only then publishes it, so a failed call leaves the previous
 * configuration in place. A request hash combines salt, a newly generated nonce and a body string.
 * Response checks recompute a hash from salt, that same nonce and either the nonce or the response
 * body's digest, so a create method must run before a verify method.
 */
package app.segment;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HttpIntegrityValidator {

	private static String TAG = "KonyHTTPIntegrityUtil";
	/**
	 * Accepted names, matched case-insensitively; configure stores the spelling from this array,
	 * not the caller's.
	 */
	private static String[] digestAlgorithms = { "MD5",	"SHA1",	"SHA224", "SHA256", "SHA384", "SHA512" };
	/**
	 * Set only by a successful configure and cleared by reset; while null, copy returns null.
	 */
	private static HttpIntegrityValidator instance = null;
	/**
	 * Stands in for a digest when the response body is null or empty.
	 */
	private static String EMPTY_BODY_MARKER = "EMPTY_BODY";
	/**
	 * One host label of letters, digits and hyphens, at least one character long.
	 */
	private static Pattern hostNamePattern = Pattern.compile("[a-zA-Z0-9\\-]+");
	private static final char[]	HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	/**
	 * Keeps uppercase letters and digits of a UUID string, so the hyphens are dropped.
	 */
	private static Pattern uuidCharPattern = Pattern.compile("[A-Z0-9]");

	/**
	 * Reads the stream to its end in 1024-byte chunks. Returns null for a null stream and an empty
	 * array for an empty one. Both streams are closed even when a read throws, and the IOException
	 * still propagates.
	 */
	static byte[] readAllBytes(InputStream inputStream) throws IOException {

		byte[] buffer = null;

		if (inputStream != null) {

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			try {
				int read = 0;
				byte temp_buffer[] = new byte[1024];
				while ((read = inputStream.read(temp_buffer)) != -1) {
					os.write(temp_buffer, 0, read);
				}
				os.flush();
				buffer = os.toByteArray();

			} finally {
				CommonUtil.closeQuietly(os);
				CommonUtil.closeQuietly(inputStream);
			}
		}

		return buffer;
	}

	public static void configure(Object[] params) {


		// Required keys are checked for presence first with code 101, then for type and value with
		// code 100. A missing key is therefore reported before a wrongly typed one.
		if (params == null || params.length <= 0 || !(params[0] instanceof LuaTable)) {
			throw new LuaError(101, "Error", "Invalid number of Arguments");
		}

		LuaTable table = (LuaTable) params[0];

		// extract algorithm
		Object algorithm = table.getTable("algo");
		if (algorithm == LuaNil.nil) {
			throw new LuaError(101, "Error",
					"Missing argument " + "algo");
		}

		// extract salt
		Object objSalt = table.getTable("salt");
		if (objSalt == LuaNil.nil) {
			throw new LuaError(101, "Error",
					"Missing argument " + "salt");
		}

		// extract headerName
		Object objHeaderName = table.getTable("headerName");
		if (objHeaderName == LuaNil.nil) {
			throw new LuaError(101, "Error",
					"Missing argument " + "headerName");
		}

		// extract validateResp
		Object objValidateResp = table.getTable("validateResp");
		if (objValidateResp == LuaNil.nil) {
			throw new LuaError(101, "Error",
					"Missing argument " + "validateResp");
		}

		// extract hostNamesList
		Object objHostNamesList = table.getTable("hostNamesList");

		// Every field is filled on this new object, so any exception below leaves the shared
		// instance untouched.
		HttpIntegrityValidator instanceVar = new HttpIntegrityValidator();

		// Extract algo
		if (!(algorithm instanceof String)) {
	        throw new LuaError(100, "Error", "Invalid argument " + "algo");
	    }
        String digestAlgorithm = algorithm.toString().trim();
    	
    	// SHA224 is rejected on SDK levels below 21 before the general name check runs.
    	if(digestAlgorithm.equalsIgnoreCase("SHA224") && KonyMain.mSDKVersion < 21) {
    		throw new LuaError(100, "Error", "Invalid argument " + "algo" + "." +
                    "SHA224 Not supported below API level 21");
    }
        
        boolean validAlgorithm = false;
        for(String algo : digestAlgorithms){
            if(digestAlgorithm.equalsIgnoreCase(algo)){
                instanceVar.algorithm = algo;
                validAlgorithm = true;
                break;
            }
        }

        if(!validAlgorithm){
            throw new LuaError(100, "Error", "Invalid argument " + "algo");
        }
        
        // Probing the provider here makes an unavailable digest fail at configure time rather than
        // on the first hash.
        try{
            // check if this algorithm is supported within JDK
            MessageDigest.getInstance(instanceVar.algorithm);
        }
        catch(NoSuchAlgorithmException e){
            throw new LuaError(100, "Error", "Invalid argument "
                            + "algo" + ". This algorithm is not supported on this device\n" + e);
        }

		// extract salt
		if (!(objSalt instanceof String)) {
			throw new LuaError(100, "Error",
			        "Invalid argument " + "salt");
		}

		String salt = objSalt.toString().trim();
		// An overlong salt is cut to 1024 characters rather than rejected, and an empty salt is
		// accepted.
		instanceVar.salt = (salt.length() > 1024) ? salt.substring(0, 1024) : salt;

		// header name
		if (!(objHeaderName instanceof String)) {
			throw new LuaError(100, "Error", "Invalid argument "
			                        + "headerName");
		}

		String hdrName = objHeaderName.toString().trim();
		// The name is trimmed before this check, so only an empty or all-whitespace name is an
		// error; over 64 characters is truncated.
		if (hdrName.length() > 64) {
			hdrName = hdrName.substring(0, 64);
		} else if (hdrName.equals("")) {
			throw new LuaError(100, "Error", "Invalid argument "
					                    + "headerName");
		}

		instanceVar.headerName = hdrName;

		// validate response
		if (!(objValidateResp instanceof Boolean)) {
			throw new LuaError(100, "Error", "Invalid argument "
					                        + "validateResp");
		}

		instanceVar.validateResponse = (Boolean) objValidateResp;

  		// hostNamesList is optional: when the key is absent the list stays empty, which
  		// isHostAllowed treats as allowing every host. Each element in the table's list part must
  		// be a non-empty string that passes isValidHostName.
  		if (objHostNamesList instanceof LuaTable) {
			LuaTable hostNamesTable = (LuaTable) objHostNamesList;

			for (Object object : hostNamesTable.list) {

				if (!(object instanceof String)) {
					throw new LuaError(100, "Error", "Invalid argument "
                            + "hostNamesList" + ". Invalid value " + object);
				}

				String hName = object.toString().trim();
				
				if(hName.equals("")){
					throw new LuaError(100, "Error", "Invalid argument "
	                        + "hostNamesList" + ".Empty string ");
				}

				if(!isValidHostName(hName)){
				    throw new LuaError(100, "Error", "Invalid argument " +
                            "hostNamesList" + ". hostName = " + hName );
				}
  				instanceVar.hostNames.add(hName);
			}
		}

		else if (objHostNamesList != LuaNil.nil) {

			throw new LuaError(100, "Error", "Invalid argument "
					                        + "hostNamesList");
		}

		instance = instanceVar;

	}

	// a host name needs at least two labels, an optional leading "*." is ignored
	static boolean isValidHostName(String host){
		String domain = host;
		if(host.startsWith("*.")){
			domain = host.substring(2);
		}
		// For example, "*.example.com" becomes "example.com" with two labels and is valid.
		// "localhost" has one label and fails. "a..b" yields an empty label that the pattern
		// rejects.
		String[] labels = domain.split("\\.");
		if(labels.length <= 1){
			return false;
		}

		for(String label : labels){
			Matcher m = hostNamePattern.matcher(label);
			if(!m.matches()){
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns the uppercase hex digest of the UTF-8 bytes, or null if encoding or digesting fails.
	 */
	private String hashString(String stringToBeHashed) {

		try {
			return digestHex(stringToBeHashed.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
		}
		return null;
	}

	/**
	 * Hashes "Response:salt:nonce:challenge"; the challenge is the nonce for header checks or the
	 * body digest for body checks.
	 */
	private String hashResponse(String challenge) {

		StringBuilder sb = new StringBuilder();
		sb.append("Response");
		sb.append(":");
		sb.append(salt);
		sb.append(":");
		sb.append(nonce);
		sb.append(":");
		sb.append(challenge);

		return hashString(sb.toString());
	}

	/**
	 * Same as readAllBytes, but an IOException is logged and turned into null.
	 */
	static byte[] readStreamOrNull(InputStream inStream) {
		try {
			return readAllBytes(inStream);
		} catch (IOException e) {
			KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
		}
		return null;

	}

	//////////////////////////////// INSTANCE
	////////////////////////////////////

	private String algorithm = null;
	private String salt = null;
	private String headerName = null;
	private boolean validateResponse = false;
	private ArrayList<String> hostNames = new ArrayList<String>(10);

	/**
	 * Replaced by each create call and read by both verify methods.
	 */
	private String nonce = null;
	/**
	 * 0 before any verification, then 1 for a match and 2 for a mismatch or a null hash.
	 */
	private int validationResult = 0;

	/**
	 * Copies algorithm, salt, header name, flag and a shallow clone of the host list. nonce and
	 * validationResult start fresh, so requests don't share them.
	 */
	static HttpIntegrityValidator copy() {

		HttpIntegrityValidator instance_ = null;

		if (instance != null) {

			instance_ = new HttpIntegrityValidator();

			instance_.algorithm = new String(instance.algorithm);
			instance_.salt = new String(instance.salt);
			instance_.headerName = new String(instance.headerName);
			instance_.validateResponse = instance.validateResponse;
			instance_.hostNames = (ArrayList<String>) instance.hostNames.clone();

		}

		return instance_;
	}

	public static void reset() {
		instance = null;
	}

	private static String generateRandomId() {

		Random r = new SecureRandom();

		// nextInt(9) gives 0 to 8, so the ID is 8 to 16 characters long. A UUID string has 32 hex
		// digits, enough to fill every slot.
		int len = r.nextInt(9)+8;

		char[] ID = new char[len];

		String rand = UUID.randomUUID().toString().toUpperCase();

		int uuidLen = rand.length();

		int index = 0;

		for (int i = 0; index < len && i < uuidLen; i++) {

			char ch = rand.charAt(i);

			Matcher matcher = uuidCharPattern.matcher("" + ch);

			if (matcher.matches()) {
				ID[index++] = ch;
			}
		}

		return new String(ID);

	}

	static String getEmptyBodyMarker() {

		return EMPTY_BODY_MARKER;
	}

	/**
	 * The "Request" prefix makes request and response hashes differ for the same salt, nonce and
	 * data.
	 */
	private String hashRequest(String nonce, String hashOfBody) {
		StringBuilder sb = new StringBuilder();
		sb.append("Request");
		sb.append(":");
		sb.append(salt);
		sb.append(":");
		sb.append(nonce);
		sb.append(":");
		sb.append(hashOfBody);
		String hashToBeSent = hashString(sb.toString());

		return hashToBeSent;
	}

	/**
	 * A null host is never allowed. An entry like "*.example.com" matches "example.com" and
	 * "api.example.com" case-insensitively, but not "badexample.com", because the suffix includes
	 * the dot. Other entries need an exact case-insensitive match.
	 */
	final boolean isHostAllowed(String targetHost) {

		if (targetHost == null) {
			return false;
		}
		if (hostNames == null || hostNames.size() == 0) {
			return true;
		}

		for (String candidate : hostNames) {

			if (candidate.startsWith("*.")) {

				String ext = candidate.substring(2).toLowerCase();

				targetHost = targetHost.toLowerCase();

				if (targetHost.endsWith("." + ext) || targetHost.equals(ext)) {
					return true;
				}

			} else if (candidate.equalsIgnoreCase(targetHost)) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Overwrites any earlier nonce, so only the latest request hash can be verified.
	 */
	final String createRequestHash(String requestBody) {

		nonce = generateRandomId();

		return hashRequest(nonce, requestBody);
	}

	final String createDefaultRequestHash() {
		nonce = generateRandomId();
		// Without a body, the nonce itself takes the place of the body string.
		return hashRequest(nonce, nonce);
	}

	/**
	 * A null server hash counts as a mismatch. Otherwise it is compared case-insensitively with
	 * the expected hash of the stored nonce.
	 */
	final int verifyResponseHash(String requestHash) {
		if(requestHash == null) {
			validationResult = 2;
			return validationResult;
		}
		String hashOfNonceThatIThinkServerSent = hashResponse(nonce);

		if (hashOfNonceThatIThinkServerSent.equalsIgnoreCase(requestHash)) {
			validationResult = 1;
		} else {
			validationResult = 2;
		}

		return validationResult;

	}

	final int verifyResponseBody(String requestHash, byte[] responseBody) {

		if(requestHash == null) {
            validationResult = 2;
            return validationResult;
        }
		
		String hashOfBody = EMPTY_BODY_MARKER;

		// A null or zero-length body hashes the marker instead, for example
		// "Response:salt:nonce:EMPTY_BODY".
		if (responseBody != null && responseBody.length != 0) {
			hashOfBody = digestHex(responseBody);
		}

		String hashOfBodyThatIThinkServerSent = hashResponse(hashOfBody);

		if (hashOfBodyThatIThinkServerSent.equalsIgnoreCase(requestHash)) {
			validationResult = 1;
		} else {
			validationResult = 2;
		}

		return validationResult;

	}

	final String getHeaderName() {

		return headerName;
	}

	final String getNonce() {
		return nonce;
	}

	final boolean isValidateResponse() {

		return validateResponse;
	}

	final int getValidationResult() {

		return validationResult;
	}
	
	final String digestHex(byte[] data) {
		try {
            MessageDigest digest = MessageDigest.getInstance(this.algorithm);

            digest.update(data);

            byte[] bytes = digest.digest();

            final char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {

                // Masking turns a signed byte into 0 to 255 so both indexes stay inside the table.
                // For example, byte -1 becomes 255: 255>>>4 is 15 and 255&0x0F is 15, giving "FF".
                int value = bytes[j] & 0xFF;
                hexChars[j*2] = HEX_DIGITS[value >>> 4];
                hexChars[j*2+1] = HEX_DIGITS[value & 0x0F];
            }

            return new String(hexChars);
        }
        catch (NoSuchAlgorithmException e) {

			KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(e));
        }

        return null;
        
	}
}
