package com.wellato.binarydatamanager.util;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class TemplateUtil {

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	/**
	 * Replaces each ${key} of the JSON text with the value of key, escaped for a JSON string, and
	 * returns it under "processedTemplate". Placeholders without a value (such as ${fileContent})
	 * are kept.
	 */
	public static HashMap<String, String> populateJSONTemplate(String json, HashMap<String, Object> values) {
		Matcher matcher = PLACEHOLDER.matcher(json);
		StringBuffer processed = new StringBuffer();
		while (matcher.find()) {
			Object value = values == null ? null : values.get(matcher.group(1));
			String text = matcher.group();
			if (value != null) {
				text = JSONObject.quote(value.toString());
				text = text.substring(1, text.length() - 1);
			}
			matcher.appendReplacement(processed, Matcher.quoteReplacement(text));
		}
		matcher.appendTail(processed);
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("processedTemplate", processed.toString());
		return result;
	}
}
