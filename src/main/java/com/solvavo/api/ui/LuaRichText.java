/*
 * Shows script-supplied HTML in a TextView that is built on the first getWidget call, which then
 * replays every stored property through apply. setTable stores the value and applies it only once
 * the view exists. cleanup drops the view, so the next getWidget rebuilds it from the stored map.
 */
package com.solvavo.api.ui;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import app.segment.SkinFactory;

/**
 * The RichText widget (script name kony.ui.RichText): text given as HTML (bold, italics, links the
 * user can follow...) in a TextView. Properties: id, text, skin, isVisible.
 */
public final class LuaRichText extends LuaWidget {
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.RichText", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new LuaRichText(props);
		}
	};

	private TextView view;

	public LuaRichText(LuaTable props) {
		super(props, null);
	}

	@Override
	public View getWidget() {
		if (view == null) {
			view = new TextView(KonyMain.getActivityContext());
			// LinkMovementMethod lets taps on links in the parsed HTML be followed; without it the
			// links would show but not respond.
			view.setMovementMethod(LinkMovementMethod.getInstance());
			for (Object key : map.keySet().toArray()) {
				apply(key, map.get(key));
			}
			widgetState = KONY_WIDGET_RESTORE;
		}
		return view;
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (view != null) {
			apply(key, value);
		}
	}

	private void apply(Object key, Object value) {
		if ("text".equals(key)) {
			// Any non-String text, nil included, is parsed as an empty string, which clears the
			// view.
			view.setText(Html.fromHtml(value instanceof String ? (String) value : "", Html.FROM_HTML_MODE_LEGACY));
		} else if (ATTR_WIDGET_SKIN.equals(key)) {
			DrawableSource skin = SkinFactory.getSkin(value);
			// A null skin changes nothing; otherwise its text styling is applied first and then
			// its background is set.
			if (skin != null) {
				skin.applyTo(view);
				view.setBackground(skin.createBackground());
			}
		} else if (ATTR_WIDGET_ISVISIBLE.equals(key)) {
			view.setVisibility(Boolean.FALSE.equals(value) ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public String getWidgetDefaultProperty() {
		return "text";
	}

	@Override
	public void cleanup() {
		super.cleanup();
		view = null;
	}
}
