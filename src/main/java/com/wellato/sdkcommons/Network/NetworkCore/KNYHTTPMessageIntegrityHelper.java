/*
 * Computes and checks salted hash checksums for HTTP message integrity, driven by a property map
 * with the keys algo, salt and headerName, plus optional validateResp and hostNamesList.
 * validateHTTPMessageIntegrityProperties checks that map first and throws NetworkException 2042 at
 * the first bad entry. For a request, generateRequestHeaderForIntegrity draws a random token,
 * hashes the body, then hashes "Request:salt:token:bodyHash" and returns "token;checksum".
 * generateCheckSumForData with a Response exchange type builds the same kind of value from a
 * received header token. isIntegrityCheckRequiredForURL decides which hosts the scheme covers, by
 * exact name or by "*." wildcard suffix.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class KNYHTTPMessageIntegrityHelper {
    /**
     * Uppercase hex digits indexed by a 4-bit nibble value, so every checksum produced by
     * bytesToHex is uppercase hex.
     */
    final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Matches a single character, letting getUniqueRandomString keep uppercase letters and digits
     * from the uppercased UUID while skipping its hyphens.
     */
    private static Pattern randomStringPattern = Pattern.compile("[A-Z0-9]");
    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();

    /**
     * Algorithm names accepted for "algo". The contains check uses equals, so matching is exact
     * and case-sensitive, and the accepted string is later passed unchanged to
     * MessageDigest.getInstance in getHash.
     */
    private static ArrayList supportedAlgoList = new ArrayList() {
                {
                    add("MD5");
                    add("SHA1");
                    add("SHA224");
                    add("SHA256");
                    add("SHA384");
                    add("SHA512");
                }
            };


    /**
     * Checks run in a fixed order and stop at the first failure: algo present and a valid string,
     * algo in supportedAlgoList, salt, headerName, validateResp as a Boolean if present, then
     * hostNamesList as an ArrayList of valid strings if present. Each failure logs its own
     * detailed message but throws the same generic NetworkException 2042, so only the log shows
     * which key failed. The method either returns true or throws; it never returns false.
     */
    public static boolean validateHTTPMessageIntegrityProperties(HashMap<String, Object> messageIntegrityProperties) throws Exception {

        Object object = null;
        if (!messageIntegrityProperties.containsKey("algo") || !KNYCommonUtility.isValidString(messageIntegrityProperties.get("algo"))) {
            String errMsg = "Properties sent for setting HTTP message integrity is invalid." + "Properties sent should contain the key 'algo' with a valid string as the value.";
            loggerUtility.logError(errMsg);
            throw new NetworkException(2042, "SDKCommonsDomain",
                    "Properties sent for setting HTTP message integrity is invalid.", null);
        } else if (!supportedAlgoList.contains(messageIntegrityProperties.get("algo"))) {
            String errMsg = "Properties sent for setting HTTP message integrity is invalid." + "Algorithm sent is not a valid.";
            loggerUtility.logError(errMsg);
            throw new NetworkException(2042, "SDKCommonsDomain",
                    "Properties sent for setting HTTP message integrity is invalid.", null);
        } else if (!messageIntegrityProperties.containsKey("salt") || !KNYCommonUtility.isValidString(messageIntegrityProperties.get("salt"))) {
            String errMsg = "Properties sent for setting HTTP message integrity is invalid." + "Properties sent should contain the key 'salt' with a valid string as the value.";
            loggerUtility.logError(errMsg);
            throw new NetworkException(2042, "SDKCommonsDomain",
                    "Properties sent for setting HTTP message integrity is invalid.", null);
        } else if (!messageIntegrityProperties.containsKey("headerName") || !KNYCommonUtility.isValidString(messageIntegrityProperties.get("headerName"))) {
            String errMsg = "Properties sent for setting HTTP message integrity is invalid." + "Properties sent should contain the key 'headerName' with a valid string as the value.";
            loggerUtility.logError(errMsg);
            throw new NetworkException(2042, "SDKCommonsDomain",
                    "Properties sent for setting HTTP message integrity is invalid.", null);
        } else if (messageIntegrityProperties.containsKey("validateResp") && !(messageIntegrityProperties.get("validateResp") instanceof Boolean)) {
            String errMsg = "Properties sent for setting HTTP message integrity is invalid." +
                    "Validate response flag 'validateResp' should be a valid Boolean data type.";
            loggerUtility.logError(errMsg);
            throw new NetworkException(2042, "SDKCommonsDomain",
                    "Properties sent for setting HTTP message integrity is invalid.", null);
        } else {
            // hostNamesList is optional, and an empty list passes here;
            // isIntegrityCheckRequiredForURL later treats a missing or empty list as covering
            // every host.
            if (messageIntegrityProperties.containsKey("hostNamesList")) {
                object = messageIntegrityProperties.get("hostNamesList");

                if (!(object instanceof ArrayList)) {
                    String errMsg = "Properties sent for setting HTTP message integrity is invalid." +
                            "Host name list sent in the message integrity properties should be of type ArrayList.";
                    loggerUtility.logError(errMsg);
                    throw new NetworkException(2042, "SDKCommonsDomain",
                            "Properties sent for setting HTTP message integrity is invalid.", null);
                }

                // Every entry must pass isValidString; the first entry that fails aborts
                // validation with the same 2042 error.
                ListIterator iterator = ((ArrayList) object).listIterator();
                while (iterator.hasNext()) {
                    if (!KNYCommonUtility.isValidString(iterator.next())) {
                        String errMsg = "Properties sent for setting HTTP message integrity is invalid." +
                                "Host names sent in host name list of the message integrity properties should be of type String.";
                        loggerUtility.logError(errMsg);
                        throw new NetworkException(2042, "SDKCommonsDomain",
                                "Properties sent for setting HTTP message integrity is invalid.", null);
                    }
                }
            }
        }
        loggerUtility.logInfo("Properties sent for HTTP Message Integrity is valid.");
        return true;
    }

    /**
     * The random token goes both into the checksum input and into the returned value, so the
     * receiver can rebuild the same input. With a 10-character token and SHA256, the result is
     * those 10 characters, a semicolon, and 64 hex digits from the 32-byte digest.
     */
    public static String generateRequestHeaderForIntegrity(byte[] httpBody, Map messageIntegrityProperties) {
        String uniqueRandomString = getUniqueRandomString();
        String checksum = generateCheckSumForData(httpBody, uniqueRandomString, KNYNetworkExchangeType.Request, messageIntegrityProperties);
        return new String(uniqueRandomString + ";" + checksum);
    }

    public static String generateCheckSumForData(byte[] httpMessageBody, String messageHeader, KNYNetworkExchangeType networkExchangeType, Map messageIntegrityProperties) {
        String hashOfHttpMessageBody;
        // A null or zero-length body is represented by the literal EMPTY_BODY instead of a hash,
        // so both sides must use the same placeholder for the checksums to agree.
        if (httpMessageBody == null || httpMessageBody.length == 0) {
            hashOfHttpMessageBody = "EMPTY_BODY";
        } else {
            hashOfHttpMessageBody = getHash(httpMessageBody, messageIntegrityProperties.get("algo").toString());
        }

        String inputToCheckSumFunction;
        // The direction prefix gives a request and a response with the same salt, token and body
        // different hash inputs.
        if (networkExchangeType == KNYNetworkExchangeType.Request)
            inputToCheckSumFunction = new String("Request:" + messageIntegrityProperties.get("salt") + ":" + messageHeader + ":" + hashOfHttpMessageBody);
        else
            inputToCheckSumFunction = new String("Response:" + messageIntegrityProperties.get("salt") + ":" + messageHeader + ":" + hashOfHttpMessageBody);

        // UTF-8 is a charset every Java runtime must support, so the catch is not expected to run.
        // checkSum stays null only if getHash returns null because the algorithm is unknown.
        String checkSum = null;
        try {
            checkSum = getHash(inputToCheckSumFunction.getBytes("UTF-8"), messageIntegrityProperties.get("algo").toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return checkSum;
    }

    /**
     * Returns false for a null URL string or null properties, and true when no host list or an
     * empty one is configured. The string is compared as a whole, so for the entry "*.example.com"
     * both "example.com" and "API.Example.com" match after lowercasing, while "badexample.com"
     * does not, because the suffix check needs the leading dot.
     */
    public static boolean isIntegrityCheckRequiredForURL(String urlString, HashMap messageIntegrityProperties) {
        if (urlString == null) {
            return false;
        }

        if (messageIntegrityProperties == null) {
            return false;
        }

        // Validation requires hostNamesList to be an ArrayList of strings, which the casts here
        // and in the loop rely on.
        ArrayList hostNameList = (ArrayList) messageIntegrityProperties.get("hostNamesList");
        if (hostNameList == null || hostNameList.size() == 0) {
            return true;
        }

        Iterator iterator = hostNameList.iterator();
        while (iterator.hasNext()) {
            String hostName = (String) iterator.next();
            if (hostName.startsWith("*.")) {
                String stripedHostName = hostName.substring("*.".length()).toLowerCase();
                urlString = urlString.toLowerCase();
                if (urlString.equals(stripedHostName) || urlString.endsWith("." + stripedHostName)) {
                    return true;
                }
            } else {
                if (hostName.equalsIgnoreCase(urlString)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * nextInt(9) yields 0 to 8, so the length is 8 to 16. An uppercased UUID string holds 32 hex
     * digits besides its 4 hyphens, so there are always enough matching characters to fill the
     * array, and the token consists only of 0-9 and A-F.
     */
    private static String getUniqueRandomString() {
        // length between 8 and 16 characters
        int length = new SecureRandom().nextInt(9) + 8;
        int i = 0;
        int index = 0;

        char[] output = new char[length];

        String randomStringGen = UUID.randomUUID().toString();
        randomStringGen = randomStringGen.toUpperCase();

        int len = randomStringGen.length();
        while (i < length && index < len) {
            char foundChar = randomStringGen.charAt(index);
            Matcher isMatch = randomStringPattern.matcher(foundChar + "");
            if (isMatch.matches()) {
                output[i++] = foundChar;
            }
            index++;
        }

        return new String(output);
    }

    /**
     * Digests the bytes in one pass and returns uppercase hex. On NoSuchAlgorithmException it
     * prints the stack trace and returns null.
     */
    private static String getHash(byte[] bytes, String algorithm) {
        String value = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(bytes);
            byte[] byteHash = digest.digest();
            value = bytesToHex(byteHash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Each byte becomes two characters, high nibble first. Masking with 0xFF turns a negative byte
     * such as -1 into 255, giving "FF", and 0x3C (60) gives '3' then 'C'.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}
