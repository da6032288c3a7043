package com.solvavo.js.api;

/** JSON text that the VM hands to the script as the parsed object. */
public final class KonyJSONString {
	public final String json;
	public Object parsed;

	public KonyJSONString(String json, Object parsed) {
		this.json = json;
		this.parsed = parsed;
	}

	@Override
	public String toString() {
		return json;
	}
}
