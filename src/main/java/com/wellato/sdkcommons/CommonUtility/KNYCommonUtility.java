package com.wellato.sdkcommons.CommonUtility;

public class KNYCommonUtility {

    /**
     * True for a String holding more than white space; null and other types are not valid.
     */
    public static boolean isValidString(Object value) {
        return value instanceof String && ((String) value).trim().length() > 0;
    }
}
