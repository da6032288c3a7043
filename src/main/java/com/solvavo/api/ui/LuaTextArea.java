package com.solvavo.api.ui;

import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

/** The TextArea widget (script name kony.ui.TextArea): a TextBox of several lines. */
public final class LuaTextArea extends LuaTextBox {
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.TextArea", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new LuaTextArea(props);
		}
	};

	public LuaTextArea(LuaTable props) {
		super(props, true);
	}
}
