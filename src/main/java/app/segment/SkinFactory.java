package app.segment;

import com.solvavo.api.ui.DrawableSource;
import com.solvavo.vm.LuaTable;

/** Skins from script values (the keys of a skin table: DrawableSource(LuaTable)). */
public final class SkinFactory {

	/** The skin of a property value: a skin as it is, a table as createSkin makes it, else null. */
	public static DrawableSource getSkin(Object value) {
		if (value instanceof DrawableSource) {
			return (DrawableSource) value;
		}
		return createSkin(value);
	}

	public static DrawableSource createSkin(Object value) {
		return value instanceof LuaTable ? new DrawableSource((LuaTable) value) : null;
	}
}
