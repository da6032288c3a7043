/*
 * Provides string helpers for building query URLs and $filter expressions. Both append helpers
 * start a query with "?" or extend an existing one with "&". Neither helper URL-encodes keys or
 * values.
 */
package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import java.util.Map;
import java.util.Set;

public class QueryParamUtils{

	
	/**
	 * Any "?" anywhere in the URL counts as an existing query, so the pair is joined with "&".
	 */
	public static String appendKeyValuePairToUrl(String url, String key, String value){
		if(url.contains("?")){
			url = url + "&" + key + "=" + value;
		}
		else{
			url = url + "?" + key + "=" + value;
		}
	
		return url;
	}
	
	public static String appendSuffixToUrl(String url, String value){
		if(url.contains("?")){
			url = url + "&" + value;
		}
		else{
			url = url + "?" + value;
		}
	
		return url;
	}
	
	/**
	 * Null values are skipped, and a null or all-null map yields "". Example: {file_name=O'Neil,
	 * type=null} gives "file_name eq 'O''Neil'". Terms are joined with " and " in the map's key
	 * iteration order.
	 */
	public  static String generateFilterString(Map<String,Object> conditions){
		String filter = "";
		if(conditions!=null){
			Set<String> keys = conditions.keySet();
			for(String key:keys){
				if(conditions.get(key)!=null){
					if(filter.length()!=0){
						filter = filter + " and ";
					}
					// single quotes inside a string literal are doubled
					filter = filter + key + " eq " + "'" + conditions.get(key).toString().replace("'", "''") + "'";
				}
			}
		}
		
		return filter;
	}
	
	
	
}
