package com.solvavo.api.ui;

/** A widget that behaves otherwise inside a segment's row template (told through ATTR_IN_TEMPLATE). */
public interface TemplateChildWidget {
	String ATTR_IN_TEMPLATE = "inTemplate";
}
