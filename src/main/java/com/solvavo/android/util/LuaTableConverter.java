package com.solvavo.android.util;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Script tables as request bodies: a table becomes its JSON text. */
public final class LuaTableConverter {

	/** {a: 1, b: [true]} gives {"a":1,"b":[true]}; a table with only a list part gives an array. */
	public static Object convert(LuaTable table) {
		return toJson(table).toString();
	}

	private static Object toJson(Object value) {
		if (!(value instanceof LuaTable)) {
			return value == null || value == LuaNil.nil ? JSONObject.NULL : value;
		}
		LuaTable table = (LuaTable) value;
		try {
			if (table.map.isEmpty() && !table.list.isEmpty()) {
				JSONArray array = new JSONArray();
				for (Object item : table.list) {
					array.put(toJson(item));
				}
				return array;
			}
			JSONObject object = new JSONObject();
			int index = 1;
			for (Object item : table.list) {
				object.put(String.valueOf(index++), toJson(item));
			}
			for (Object key : table.map.keySet()) {
				object.put(String.valueOf(key), toJson(table.map.get(key)));
			}
			return object;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
