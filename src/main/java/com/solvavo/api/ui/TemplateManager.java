package com.solvavo.api.ui;

/**
 * Ties templates (widgets built from a sub-view to show as part of another widget, as a toast's
 * content) to the widget that shows them: an attached template's parent is that widget, so the
 * template's widgets find it up their parent chain, until it is detached.
 */
public final class TemplateManager {

	public void attach(LuaWidget owner, LuaWidget template) {
		if (template != null) {
			template.setParent(owner);
		}
	}

	public void detach(LuaWidget owner, LuaWidget template) {
		if (template != null && template.getParent() == owner) {
			template.setParent(null);
		}
	}
}
