package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import java.util.HashMap;
import java.util.Map;

public class ConversionUtils {

	/**
	 * A copy with every value turned into a String; null for a null map.
	 */
	public static HashMap<String, String> getStringHashMapFromMap(Map map) {
		if (map == null) {
			return null;
		}
		HashMap<String, String> result = new HashMap<String, String>();
		for (Object key : map.keySet()) {
			result.put(String.valueOf(key), String.valueOf(map.get(key)));
		}
		return result;
	}

	/**
	 * A HashMap copy; null for a null map.
	 */
	public static HashMap<String, Object> getHashMapFromMap(Map map) {
		return map == null ? null : new HashMap<String, Object>(map);
	}

	/**
	 * Copies the entries whose value is not null.
	 */
	public static void copyDataToOtherMapWithNullValueCleanup(Map<String, Object> source, Map<String, Object> destination) {
		if (source == null) {
			return;
		}
		for (Map.Entry<String, Object> entry : source.entrySet()) {
			if (entry.getValue() != null) {
				destination.put(entry.getKey(), entry.getValue());
			}
		}
	}
}
